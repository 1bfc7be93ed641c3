/*
 * Opens screens of the older version one at a time under Robolectric, each with the intent extras
 * its callers pass. Each test follows its screen through clicks, dialogs, activity results, web
 * view callbacks and started services against the server at baseUrl(). login and inBeijing set up
 * the session and city before a screen is built. waitFor polls until data loaded in the background
 * appears, and next picks up the screen that the previous one started. Several tests end on a
 * second screen that reads back from the server what the first one sent, such as a posted comment
 * or a share reply.
 */
package com.baidu.shenbian.legacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.AdvertisementActivity;
import com.baidu.shenbian.activity.BonusActivity;
import com.baidu.shenbian.activity.CommodityDetailActivity;
import com.baidu.shenbian.activity.FloatActivity;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.PictureCommentsActivity;
import com.baidu.shenbian.activity.PicturesListForShopActivity;
import com.baidu.shenbian.activity.PicturesListForUserActivity;
import com.baidu.shenbian.activity.RecommendationActivity;
import com.baidu.shenbian.activity.RegisterActivity;
import com.baidu.shenbian.activity.SearchIndexActivity;
import com.baidu.shenbian.activity.SearchResultActivity;
import com.baidu.shenbian.activity.ShareCommentActivity;
import com.baidu.shenbian.activity.ShareDetailActivity;
import com.baidu.shenbian.activity.TakePhotoMainActivity;
import com.baidu.shenbian.activity.TakePhotoSelectCommodityActivity;
import com.baidu.shenbian.activity.TakePhotoSelectShopActivity;
import com.baidu.shenbian.activity.TakePhotoSubmitActivity;
import com.baidu.shenbian.activity.WanZhuanShenBianActivity;
import com.baidu.shenbian.model.PicCommentModel;
import com.baidu.shenbian.model.PicCommentsListModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.screens.ScreenTestCase;
import com.baidu.shenbian.status.RecommentOrPictureStatus;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;

/** The screens of the older version still in the tree, each opened with the extras its starters give. */
public class LegacyScreensTest extends ScreenTestCase {

	@Test
	public void findListOpensACommodityPictureToComment() {
		// Signed in first so the comment later in the test can be posted.
		login("xiaoming", "123456");
		inBeijing();
		RecommendationActivity find = Robolectric.buildActivity(RecommendationActivity.class).setup().get();
		// Each row's texts are joined with " | ", here dish, shop and comment; the wait is needed
		// because the list loads in the background.
		waitFor("find list", () -> rows(find).contains("炸酱面 | 王府井小吃街 | 炸酱面酱香浓郁。"));
		assertTrue(rows(find).contains("拿铁 | 转角咖啡 | 下午来一杯拿铁，阳光正好。"));
		clickRow(find, "炸酱面");
		CommodityDetailActivity detail = next(find, CommodityDetailActivity.class);
		waitFor("picture", () -> shows(detail, "面条很筋道。"));
		// The quoted form pins the text to the view with that id name, shop_name here.
		assertTrue(shows(detail, "user_comment \"炸酱面酱香浓郁。\""));
		assertTrue(shows(detail, "shop_name \"王府井小吃街\""));
		// a comment on the picture goes to the server and joins the picture's comments
		detail.findViewById(R.id.comment_frame).performClick();
		// The comment box is a dialog, so it is found as the latest dialog rather than among the
		// activity's views.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment)).setText("我也爱吃这家的面。");
		dialog.findViewById(R.id.ok).performClick();
		// The toast marks the server's acceptance; only then is the new comment expected in the
		// picture's list.
		waitFor("comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(detail, "我也爱吃这家的面。"));
	}

	@Test
	public void pictureCommentsPageLoadsThePicturesComments() {
		// An empty list with a total of 3 tells the page it was handed fewer comments than exist,
		// so it must fetch those of p5001 itself.
		PicCommentsListModel shown = new PicCommentsListModel();
		shown.setComments(new ArrayList<PicCommentModel>());
		shown.setTotalOfComments(3);
		PictureCommentsActivity comments = Robolectric.buildActivity(PictureCommentsActivity.class,
				new Intent().putExtra("p_fcrid", "p5001").putExtra("pic_owner", "u1001").putExtra("comments", shown))
				.setup().get();
		waitFor("comments", () -> rows(comments).contains("看着就好吃！"));
		assertTrue(rows(comments).contains("周末一起去吧。"));
		// A comment on another picture must not show up.
		assertFalse(rows(comments).contains("面条很筋道。"));
	}

	@Test
	public void pictureCommentsPageShowsTheCommentsItWasGivenWhenThatIsAll() {
		// the picture's only comment came along from the picture detail: nothing more to fetch
		PicCommentModel only = new PicCommentModel();
		only.setCmtid("5104");
		only.setUserId("u1001");
		only.setUserName("小明");
		only.setComment("这家店环境不错。");
		only.setTimeStamp("1334480000");
		PicCommentsListModel shown = new PicCommentsListModel();
		ArrayList<PicCommentModel> given = new ArrayList<PicCommentModel>();
		given.add(only);
		shown.setComments(given);
		// The total equals the one comment given, so the page shows that comment without asking
		// the server for more.
		shown.setTotalOfComments(1);
		PictureCommentsActivity comments = Robolectric.buildActivity(PictureCommentsActivity.class,
				new Intent().putExtra("p_fcrid", "p5003").putExtra("pic_owner", "u1004").putExtra("comments", shown))
				.setup().get();
		waitFor("comments", () -> comments.findViewById(R.id.main).isShown()
				&& rows(comments).contains("这家店环境不错。"));
	}

	@Test
	public void usersPicturesOpenInThePictureDetail() {
		// The status extra PICTURE asks for the user's pictures, titled with the userName extra.
		PicturesListForUserActivity pictures = Robolectric.buildActivity(PicturesListForUserActivity.class,
				new Intent().putExtra("user_id", "u1004").putExtra("userName", "小芳")
						.putExtra("status", RecommentOrPictureStatus.PICTURE)).setup().get();
		waitFor("pictures", () -> rows(pictures).contains("提拉米苏配拿铁刚刚好。"));
		assertTrue(shows(pictures, "小芳的图片"));
		assertFalse(rows(pictures).contains("水煮鱼"));
		clickRow(pictures, "下午来一杯拿铁");
		CommodityDetailActivity detail = next(pictures, CommodityDetailActivity.class);
		waitFor("picture", () -> shows(detail, "这家店环境不错。"));
		assertTrue(shows(detail, "shop_name \"转角咖啡\""));
	}

	@Test
	public void shopAlbumAndCouponPagesShowTheShopsOwn() {
		// the early-tea house has one shared picture
		PicturesListForShopActivity album = Robolectric.buildActivity(PicturesListForShopActivity.class,
				new Intent().putExtra("s_fcrid", "s2010").putExtra("shop_name", "陶陶居")).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.pic_grid);
		waitFor("album", () -> grid.isShown());
		// The grid's adapter count gives the number of pictures: exactly one for this shop.
		assertEquals(1, grid.getAdapter().getCount());
		// A click at position 0 with no view and id 0 is enough to open the picture.
		grid.performItemClick(null, 0, 0);
		CommodityDetailActivity picture = next(album, CommodityDetailActivity.class);
		waitFor("picture", () -> shows(picture, "早茶的虾饺一口一个。") && shows(picture, "shop_name \"陶陶居\""));
		// The coupon page lists only the coupons of the shop in its s_fcrid extra.
		BonusActivity coupons = Robolectric.buildActivity(BonusActivity.class,
				new Intent().putExtra("s_fcrid", "s2001").putExtra("s_name", "蜀香园川菜馆")).setup().get();
		waitFor("coupons", () -> shows(coupons, "【蜀香园满100减20】"));
		assertTrue(shows(coupons, "【蜀香园4人套餐】"));
		assertFalse(shows(coupons, "转角咖啡"));
	}

	@Test
	public void searchIndexOffersTheCitysDistricts() {
		inBeijing();
		SearchIndexActivity search = Robolectric.buildActivity(SearchIndexActivity.class).setup().get();
		// Both the district list and the address of the current location must have loaded before a
		// district is tapped.
		waitFor("districts", () -> shows(search, "朝阳区") && shows(search, "address \"北京市东城区王府井\""));
		withText(search.getWindow().getDecorView(), "朝阳区").performClick();
		// Tapping a district starts SearchResultActivity with that district's id in the arid
		// extra, 131003 for this one.
		Intent result = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("131003", result.getStringExtra("arid"));
	}

	@Test
	public void takePhotoStepsOfferThePictureShopsAndCommodities() throws Exception {
		inBeijing();
		login("xiaofang", "abc123");
		// The overlay's start button is the way into TakePhotoMainActivity.
		FloatActivity overlay = Robolectric.buildActivity(FloatActivity.class).setup().get();
		overlay.findViewById(R.id.start_float).performClick();
		TakePhotoMainActivity main = next(overlay, TakePhotoMainActivity.class);
		// the album hands back a picture, which the screen then shows for editing
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		// A real JPEG is written so the screen can decode what the album hands back.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		main.findViewById(R.id.btn_upload_from_album).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The pick result comes back with the file's Uri as the intent's data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The edit-picture text shows that the picked image was accepted.
		assertTrue(shows(main, main.getString(R.string.edit_pictrue)));
		// the shop step lists the shops near by; a name asks for the shops that match
		TakePhotoSelectShopActivity shops = Robolectric.buildActivity(TakePhotoSelectShopActivity.class).setup().get();
		// With no name typed, the shop step lists shops near the set location.
		waitFor("near shops", () -> rows(shops).contains("王府井小吃街"));
		((EditText) shops.findViewById(R.id.shop_name_input)).setText("咖啡");
		// Typing a name replaces the near list with matches, so the near shop must drop out.
		waitFor("matching shops", () -> rows(shops).contains("转角咖啡") && !rows(shops).contains("王府井小吃街"));
		// the commodity step lists the chosen shop's commodities
		TakePhotoDataIntentModel model = new TakePhotoDataIntentModel();
		model.shopId = "s2003";
		model.shopName = "转角咖啡";
		TakePhotoSelectCommodityActivity commodities = Robolectric.buildActivity(TakePhotoSelectCommodityActivity.class,
				new Intent().putExtra("take_photo_model", model)).setup().get();
		waitFor("commodities", () -> rows(commodities).contains("提拉米苏"));
		// the last step hands the share to the upload service
		model.commondity = "拿铁";
		// The chosen shop and commodity travel to the submit screen in the same take_photo_model
		// extra.
		TakePhotoSubmitActivity submit = Robolectric.buildActivity(TakePhotoSubmitActivity.class,
				new Intent().putExtra("take_photo_model", model)).setup().get();
		assertTrue(shows(submit, "转角咖啡"));
		((EditText) submit.findViewById(R.id.et_content)).setText("拿铁拉花很漂亮。");
		submit.findViewById(R.id.btn_submit).performClick();
		// Submitting starts the upload as a service of the application, and its intent carries the
		// model under MODEL_NAME.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		TakePhotoDataIntentModel sent = (TakePhotoDataIntentModel) upload.getSerializableExtra(UploadPictureHelper.MODEL_NAME);
		assertEquals("s2003", sent.shopId);
		assertEquals("拿铁拉花很漂亮。", sent.content);
	}

	@Test
	public void takePhotoKeepsTheCameraFileWhenNoThumbnailComesBack() throws Exception {
		inBeijing();
		login("xiaofang", "abc123");
		scanCameraFilesIntoTheMediaStore();
		FloatActivity overlay = Robolectric.buildActivity(FloatActivity.class).setup().get();
		overlay.findViewById(R.id.start_float).performClick();
		TakePhotoMainActivity main = next(overlay, TakePhotoMainActivity.class);
		main.findViewById(R.id.btn_upload_from_photo).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		// the camera writes the picture to the file it was given and answers with an intent without extras
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The path is taken from EXTRA_OUTPUT of the camera intent, and its folders may not exist
		// yet.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The empty result intent holds no thumbnail, so the screen has to fall back to the file
		// it gave the camera.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(shows(main, main.getString(R.string.edit_pictrue)));
	}

	@Test
	public void registerFormLeadsToLogin() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertTrue(shows(register, "regiter_button"));
		// The right title button leads to the login screen and closes the register form behind it.
		register.findViewById(R.id.rightTBV).performClick();
		next(register, LoginActivity.class);
		assertTrue(register.isFinishing());
	}

	@Test
	public void activityPageSignsUpWithAPhoneNumber() {
		login("dawei", "654321");
		AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class,
				new Intent().putExtra("url_path", baseUrl() + "/web/activity.html?id=bn1").putExtra("act_id", "bn1")
						.putExtra("act_type", 3)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// the page's sign-up link asks for a phone number, which goes to the server
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shenbian://enroll");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.phone_num)).setText("13800000003");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the server takes the number, the screen sets the page's button state to 2 by
		// loading a javascript URL.
		waitFor("signed up", () -> "javascript:showButton(2)".equals(shadowOf(web).getLastLoadedUrl()));
		// the server now knows: a new load of the page shows the signed-up state
		shadowOf(web).getWebViewClient().onPageFinished(web, baseUrl() + "/web/activity.html?id=bn1");
		// A fresh page load first sets button state 1; the status then fetched from the server
		// switches it to 2.
		assertEquals("javascript:showButton(1)", shadowOf(web).getLastLoadedUrl());
		waitFor("status", () -> "javascript:showButton(2)".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void guideFlipsThroughItsPictures() {
		WanZhuanShenBianActivity guide = Robolectric.buildActivity(WanZhuanShenBianActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) guide.findViewById(R.id.image_flipper);
		assertEquals(4, flipper.getChildCount());
		// A swipe right on the first picture stays there; two swipes left then reach index 2.
		fling(flipper, 50);
		assertEquals(0, flipper.getDisplayedChild());
		fling(flipper, -50);
		fling(flipper, -50);
		assertEquals(2, flipper.getDisplayedChild());
	}

	/**
	 * Sends down, move and up events 10 ms apart along the x axis. With dx -50 the touch goes
	 * through x 200, 175 and 150, a swipe to the left; a positive dx swipes right.
	 */
	private static void fling(android.view.View v, int dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	@Test
	public void shareReplyReachesTheShare() {
		login("lili", "123456");
		ShareCommentActivity reply = Robolectric.buildActivity(ShareCommentActivity.class,
				new Intent().putExtra("shareId", "sh4003")).setup().get();
		((EditText) reply.findViewById(R.id.share_comment_edit_text)).setText("下次带我一起去。");
		reply.findViewById(R.id.share_comment_left_btn).performClick();
		// Sending the reply closes the reply screen.
		assertTrue(reply.isFinishing());
		// A new detail page of the same share fetches it again, so the reply must have reached the
		// server.
		ShareDetailActivity share = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("shareId", "sh4003")).setup().get();
		waitFor("reply", () -> rows(share).contains("下次带我一起去。"));
	}
}
