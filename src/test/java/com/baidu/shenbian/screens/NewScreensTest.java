/*
 * Opens each of these screens the way the app reaches it: from a tab host, a tapped view or row, a
 * helper, or a notification. It checks what the screen shows against the test server's data and
 * then follows the next step. That covers hot tags, tag pictures with collect and praise, the shop
 * map marker, the messages list, photo turning and filtering, and the upload notification. Screens
 * are built with Robolectric's setup() so they run their full start lifecycle, and content from
 * the network is polled with waitFor before it is read. Rows are read with rows(), which renders
 * every adapter row, puts " | " after each text and a newline after each row, so assertions match
 * those exact separators.
 */
package com.baidu.shenbian.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity;
import com.baidu.shenbian.activity.MsgTabActivity;
import com.baidu.shenbian.activity.NewPictureCommentsActivity;
import com.baidu.shenbian.activity.PersonCenterActivity;
import com.baidu.shenbian.activity.ShareDetailActivity;
import com.baidu.shenbian.activity.ShopInfoActivity;
import com.baidu.shenbian.activity.ShopMapLocationAcitivity;
import com.baidu.shenbian.activity.TagDetailActivity;
import com.baidu.shenbian.activity.TagsActivity;
import com.baidu.shenbian.activity.UgcEditPhotoActivity;
import com.baidu.shenbian.activity.UgcSelectGradeActivity;
import com.baidu.shenbian.activity.UploadSuccessActivity;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;
import com.baidu.shenbian.uploadpicture.UploadPictureService;

/**
 * The hot tags, tag pictures, shop map, messages tab, photo editing and upload notification
 * screens, each opened from its real starter.
 */
public class NewScreensTest extends ScreenTestCase {

	@Test
	public void hotTabListsTheCitysTags() {
		// The city code is stored before the tab host is built, so the hot tab's first request
		// asks for that city.
		App.getPreference().setLastCityCode("131");
		DiscoveryMainIndexActivity d = Robolectric.buildActivity(DiscoveryMainIndexActivity.class).setup().get();
		// The hot tab runs inside the discovery tab host and is looked up by its tab label string.
		TagsActivity tags = (TagsActivity) d.getLocalActivityManager().getActivity(d.getString(R.string.cool));
		waitFor("tags", () -> shows(tags, "逛街必去"));
		// Beijing's four tags; the top ones on a cover, the others with their description and shop count
		String rows = rows(tags);
		// "下饭菜 | " followed at once by the row break means that row shows the name alone. "老北京"
		// carries its description and shop count as well.
		assertTrue(rows.contains("下饭菜 | \n"));
		assertTrue(rows.contains("老北京 | 地道的北京味儿。 | 2家店 | \n"));
		assertFalse(rows.contains("老字号"));
	}

	@Test
	public void shareTagOpensTheTagsPicturesToCollectAndComment() {
		login("lili", "123456");
		ShareDetailActivity share = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("shareId", "sh4001")).setup().get();
		// The tag's name appears once the share has loaded, and clicking that text view opens the
		// tag.
		waitFor("share", () -> withText(share.getWindow().getDecorView(), "下饭菜") != null);
		withText(share.getWindow().getDecorView(), "下饭菜").performClick();
		TagDetailActivity tag = next(share, TagDetailActivity.class);
		waitFor("pictures", () -> shows(tag, "炸酱面酱香浓郁。"));
		assertTrue(shows(tag, "base_title_tv \"下饭菜\""));
		assertTrue(shows(tag, "3家店  4个商品"));
		String rows = rows(tag);
		// Each row ends in "收藏（" or "已收藏（" followed by a count. Matching only up to the bracket
		// checks the collected state without fixing the count.
		assertTrue(rows, rows.contains("麻婆豆腐 | 蜀香园川菜馆 | 麻婆豆腐下饭神器。 | 收藏（"));
		// lili has collected the fish already
		assertTrue(rows, rows.contains("水煮鱼 | 蜀香园川菜馆 | 水煮鱼超级入味，辣得过瘾！ | 已收藏（"));
		assertFalse(rows.contains("下午来一杯拿铁"));
		// collecting the picture's commodity
		row(tag, "麻婆豆腐").findViewById(R.id.tag_detail_favor).performClick();
		// The row is rendered again from the adapter, so the wait sees the state change as soon as
		// the adapter's data changes.
		waitFor("collected", () -> rows(tag).contains("麻婆豆腐下饭神器。 | 已收藏（"));
		// the picture's comments, in the tag
		row(tag, "麻婆豆腐").findViewById(R.id.tag_detail_comment).performClick();
		// The comment button's intent must carry the picture id and the tag id.
		Intent comments = shadowOf(tag).getNextStartedActivity();
		assertEquals(NewPictureCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("p5002", comments.getStringExtra("p_fcrid"));
		assertEquals("t6001", comments.getStringExtra("tagId"));
		// the tag's shares follow the pictures; praising one counts on the server, a tap opens it
		waitFor("shares", () -> rows(tag).contains("麻婆豆腐下饭神器。 | 赞（6） | "));
		assertTrue(rows(tag).contains("炸酱面酱香浓郁。 | 赞（8） | "));
		row(tag, "麻婆豆腐下饭神器。 | 赞（").findViewById(R.id.favor).performClick();
		waitFor("praised", () -> rows(tag).contains("麻婆豆腐下饭神器。 | 已赞 | "));
		TagDetailActivity again = Robolectric.buildActivity(TagDetailActivity.class,
				new Intent().putExtra("tagId", "t6001")).setup().get();
		waitFor("the server's count", () -> rows(again).contains("麻婆豆腐下饭神器。 | 赞（7） | "));
		// clickRow taps the share row as a list item, which must open that share's detail.
		clickRow(again, "麻婆豆腐下饭神器。 | 赞（");
		Intent detail = shadowOf(again).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sh4002", detail.getStringExtra("shareId"));
	}

	@Test
	public void shopAddressShowsTheShopOnTheMap() {
		ShopInfoActivity shop = Robolectric.buildActivity(ShopInfoActivity.class,
				new Intent().putExtra("shopId", "s2001")).setup().get();
		waitFor("shop", () -> shows(shop, "海淀区中关村大街27号"));
		shop.findViewById(R.id.shop_address_layout).performClick();
		ShopMapLocationAcitivity map = next(shop, ShopMapLocationAcitivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		View pop = map.findViewById(R.id.map_info);
		// The popup starts out holding the shop's name.
		assertEquals("蜀香园川菜馆", ((TextView) pop).getText().toString());
		// a tap away from the shop hides the name; a tap on its marker (at the shop's y/x) shows it
		Overlay marker = mapView.getOverlays().get(0);
		// A tap at a point other than the shop's hides the name.
		marker.onTap(new GeoPoint(39900000, 116400000), mapView);
		assertFalse(shows(map, "蜀香园川菜馆"));
		// The shop's coordinates are projected to pixels and the tap lands one pixel above that
		// point. onTap must return true for the tap to count as on the marker.
		Point shopPx = mapView.getProjection().toPixels(new GeoPoint(39983200, 116316200), null);
		assertTrue(marker.onTap(mapView.getProjection().fromPixels(shopPx.x, shopPx.y - 1), mapView));
		assertTrue(shows(map, "蜀香园川菜馆"));
	}

	@Test
	public void messagesTabListsTheUsersMessages() {
		login("xiaoming", "123456");
		// the home's Messages tab starts it with no extras
		MsgTabActivity messages = Robolectric.buildActivity(MsgTabActivity.class, new Intent()).setup().get();
		// The list is polled until a follow message appears, and all later reads use the loaded
		// list.
		waitFor("messages", () -> rows(messages).contains("关注了你"));
		String rows = rows(messages);
		assertTrue(rows, rows.contains("恭喜你获得了徽章：美食家"));
		assertFalse(rows, rows.contains("小明收藏了你分享的麻婆豆腐"));
		// a new fan's message opens the fan's page
		clickRow(messages, "大伟关注了你");
		// Tapping a follow message must open the person centre screen for the follower's user id.
		Intent fan = shadowOf(messages).getNextStartedActivity();
		assertEquals(PersonCenterActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals("u1003", fan.getStringExtra("user_id"));
	}

	@Test
	public void editPhotoTurnsAndFiltersThePictureItPassesOn() throws Exception {
		// A 200×150 solid reddish JPEG makes a turn visible as a change of width and the filter
		// visible as equal colour channels.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.jpg");
		Bitmap taken = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.rgb(200, 60, 40));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		TakePhotoDataIntentModel model = new TakePhotoDataIntentModel();
		model.imagePath = photo.getPath();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The app's helper starts the edit screen from a plain host activity, and next() follows
		// that start.
		StartActivityHelper.goToTakePhotoEidt(host, model);
		UgcEditPhotoActivity edit = next(host, UgcEditPhotoActivity.class);
		ImageView shown = (ImageView) edit.findViewById(R.id.photo);
		// a tap turns the picture; the black-and-white filter then works on the turned picture
		shown.performClick();
		// One tap turns the picture a quarter: a width of 200 becomes 150.
		assertEquals(150, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		ViewGroup filters = (ViewGroup) edit.findViewById(R.id.llayout);
		// The filter's button is found through the parent of its label text.
		View bw = withText(filters, "黑白");
		((View) bw.getParent()).findViewById(R.id.pic_btn).performClick();
		// A black-and-white picture has red equal to green. The sample at (75, 100) lies inside
		// the turned 150×200 picture, and the filter is polled because its result isn't there at
		// once.
		waitFor("filter", () -> Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(75, 100))
				== Color.green(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(75, 100)));
		edit.findViewById(R.id.rightTBV).performClick();
		Intent grade = shadowOf(edit).getNextStartedActivity();
		assertEquals(UgcSelectGradeActivity.class.getName(), grade.getComponent().getClassName());
		TakePhotoDataIntentModel passed = (TakePhotoDataIntentModel) grade.getSerializableExtra("take_photo_model");
		assertEquals("黑白", passed.filterName);
		// The saved file is decoded back, and 150×200 shows that the turned picture is what was
		// written. Red within 8 of blue allows for JPEG compression shifting the channels of a
		// gray pixel slightly.
		Bitmap written = BitmapFactory.decodeFile(passed.imagePath);
		assertEquals(150, written.getWidth());
		assertEquals(200, written.getHeight());
		int px = written.getPixel(75, 100);
		assertTrue(Math.abs(Color.red(px) - Color.blue(px)) < 8);
	}

	@Test
	public void uploadNotificationOpensTheNewShare() throws Exception {
		login("lili", "123456");
		TakePhotoDataIntentModel model = new TakePhotoDataIntentModel();
		model.shopId = "s2004";
		model.shopName = "三里屯时尚广场";
		model.classId = 153;
		model.gradeId = 101;
		model.content = "商场新开了一家书店。";
		// The helper only asks for a service start. The test takes that intent and runs the
		// service itself through buildService and startCommand.
		new UploadPictureHelper(RuntimeEnvironment.getApplication()).upload(model);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UploadPictureService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-slot array lets the lambda hand back the intent it finds, because a captured local
		// can't be reassigned.
		Intent[] opened = new Intent[1];
		waitFor("success notification", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// Notifications without a content intent are skipped. Only one whose saved intent
				// targets UploadSuccessActivity ends the wait.
				Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
				if (i != null && i.getComponent() != null
						&& i.getComponent().getClassName().equals(UploadSuccessActivity.class.getName())) {
					opened[0] = i;
					return true;
				}
			}
			return false;
		});
		UploadSuccessActivity done = Robolectric.buildActivity(UploadSuccessActivity.class, opened[0]).setup().get();
		assertTrue(shows(done, "base_title_tv \"" + done.getString(R.string.success_upload) + "\""));
		// The screen's WebView is given the new share's page. Fetching that page directly shows
		// the server stored the share's text.
		String url = shadowOf((WebView) done.findViewById(R.id.upload_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(baseUrl() + "/web/share.html?id="));
		assertTrue(page(url).contains("商场新开了一家书店。"));
	}
}
