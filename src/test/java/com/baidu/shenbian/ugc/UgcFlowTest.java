/*
 * Follows a share from the home button through the camera or album, the filter editor, and the
 * grade, class, shop and commodity steps to the submit screen. It then runs UploadPictureService
 * as UploadPictureHelper starts it, and checks the notifications, the upload queue kept by
 * UploadPictureControler and what the server stores. The share passes between screens as a
 * TakePhotoDataIntentModel under take_photo_model, which model() reads back. photo() writes a
 * gradient JPEG so decoding and filters have distinct pixels to compare. Upload results are
 * reached through notified(), which finds the notification whose tap starts the success screen or
 * a retry of the service.
 */
package com.baidu.shenbian.ugc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.ShareDetailActivity;
import com.baidu.shenbian.activity.UgcEditPhotoActivity;
import com.baidu.shenbian.activity.UgcSelectCommodityActivity;
import com.baidu.shenbian.activity.UgcSelectGradeActivity;
import com.baidu.shenbian.activity.UgcSelectPoiActivity;
import com.baidu.shenbian.activity.UgcSubmitActivity;
import com.baidu.shenbian.activity.UploadSuccessActivity;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;
import com.baidu.shenbian.uploadpicture.UploadPictureService;
import com.baidu.shenbian.util.UploadPictureControler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starting a share, the photo, the wizard, the submit and the upload in the background. */
public class UgcFlowTest extends UgcTestCase {

	/** A picture as a camera would leave it: a colour gradient, 240 by 180. */
	private static File photo(File file) throws Exception {
		// Color.rgb(x, y, 120) gives every pixel its own colour, for example (80, 90, 120) at x
		// 80, y 90; x and y stay under 256, so no channel overflows.
		Bitmap b = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 180; y++) {
				b.setPixel(x, y, Color.rgb(x, y, 120));
			}
		}
		// Parent folders are created, since camera and album paths may point into folders not yet
		// made.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 shifts colours slightly, which is why later comparisons allow a
			// margin.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	private static TakePhotoDataIntentModel model(Intent i) {
		return (TakePhotoDataIntentModel) i.getSerializableExtra("take_photo_model");
	}

	@Test
	public void startsAShareFromTheHomeButton() throws Exception {
		login("xiaoming", "123456");
		locate(39.915, 116.404);
		App.getPreference().setVersionCode(25);
		MainIndexActivity home = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		waitFor("home", () -> home.findViewById(R.id.rotateView) != null);
		View menu = home.findViewById(R.id.ugc_click_zone_layout);

		// The rotating button opens the share menu and starts an animation.
		home.findViewById(R.id.rotateView).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(home.findViewById(R.id.rotateView).getAnimation());
		home.findViewById(R.id.text3).performClick();
		// Each menu choice hides the menu again; text3 starts the text-only path at the grade step
		// with photoFrom 3.
		assertEquals(View.GONE, menu.getVisibility());
		Intent words = shadowOf(home).getNextStartedActivity();
		assertEquals(UgcSelectGradeActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(3, model(words).photoFrom);

		scanCameraFilesIntoTheMediaStore();
		home.findViewById(R.id.rotateView).performClick();
		home.findViewById(R.id.text1).performClick();
		// text1 asks the camera for a photo, naming the file it must write in EXTRA_OUTPUT.
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()));
		// The camera answers with no data at all, so the home screen must go by the file it named;
		// photoFrom 1 marks a camera photo.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(UgcEditPhotoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(output.getPath(), model(edit).imagePath);
		assertEquals(1, model(edit).photoFrom);

		home.findViewById(R.id.rotateView).performClick();
		home.findViewById(R.id.text2).performClick();
		ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album/picked.jpg"));
		// The album's answer carries the picked file's Uri, and photoFrom 2 marks an album photo.
		shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		edit = shadowOf(home).getNextStartedActivity();
		assertEquals(UgcEditPhotoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(picked.getPath(), model(edit).imagePath);
		assertEquals(2, model(edit).photoFrom);
		// The signed-in user's id is set on the model before editing starts.
		assertNotNull(model(edit).userId);
	}

	private static int shownPixel(UgcEditPhotoActivity edit) {
		Bitmap b = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.photo)).getDrawable()).getBitmap();
		// Samples the shown bitmap at a third of its width and half its height, x 80 and y 90 for
		// a 240 by 180 picture.
		return b.getPixel(b.getWidth() / 3, b.getHeight() / 2);
	}

	private static int filter(UgcEditPhotoActivity edit, int index, int before) {
		ViewGroup bar = (ViewGroup) edit.findViewById(R.id.llayout);
		// Filter buttons are the children of the bar in order and are picked by index.
		bar.getChildAt(index).findViewById(R.id.pic_btn).performClick();
		// The wait ends only once the sampled pixel differs from before, so each call must change
		// it.
		waitFor("filter " + index, () -> shownPixel(edit) != before);
		return shownPixel(edit);
	}

	@Test
	public void filtersAlwaysWorkOnTheOriginalPhoto() throws Exception {
		TakePhotoDataIntentModel taken = new TakePhotoDataIntentModel();
		taken.imagePath = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.jpg")).getPath();
		UgcEditPhotoActivity edit = Robolectric.buildActivity(UgcEditPhotoActivity.class,
				new Intent().putExtra("take_photo_model", taken)).setup().get();
		int original = shownPixel(edit);
		int gray = filter(edit, 14, original);
		// Filter 14 turns the sample gray, with red equal to green.
		assertEquals(Color.red(gray), Color.green(gray));
		// Filter 1 changes the gray sample again, to a colour other than the original.
		int purple = filter(edit, 1, gray);
		assertTrue(purple != original);
		// black and white again: of the original, not of the purple picture
		assertEquals(gray, filter(edit, 14, purple));
		// Filter 14 after filter 1 gives back the very same gray, and filter 0 restores the
		// original pixel, so each filter starts from the original photo rather than the last
		// result.
		assertEquals(original, filter(edit, 0, gray));

		// The right title button writes the edited picture and starts the next step with its path.
		edit.findViewById(R.id.rightTBV).performClick();
		TakePhotoDataIntentModel passed = model(shadowOf(edit).getNextStartedActivity());
		Bitmap written = BitmapFactory.decodeFile(passed.imagePath);
		assertEquals(240, written.getWidth());
		int px = written.getPixel(80, 90);
		// Red and green must lie within 8 of the original sample, the JPEG loss allowed; blue is
		// not checked.
		assertTrue(Math.abs(Color.red(px) - Color.red(original)) < 8 && Math.abs(Color.green(px) - Color.green(original)) < 8);
	}

	@Test
	public void picksClassShopNearThePhotoAndCommodity() throws Exception {
		login("xiaoming", "123456");
		locate(39.915, 116.404);
		TakePhotoDataIntentModel picked = new TakePhotoDataIntentModel();
		picked.photoFrom = 2;
		picked.imagePath = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wizard.jpg")).getPath();
		// taken next to 蜀香园川菜馆, far from the device
		picked.latitude = "39.9833";
		// The photo's own coordinates differ from the device location set above, so the shops must
		// be sought near the photo.
		picked.longitude = "116.3161";
		UgcSelectGradeActivity grade = Robolectric.buildActivity(UgcSelectGradeActivity.class,
				new Intent().putExtra("take_photo_model", picked)).setup().get();
		waitFor("grades", () -> shows(grade, "\"吃\"") && shows(grade, "\"咖啡\""));
		((View) viewWithText(grade, "吃").getParent()).findViewById(R.id.background).performClick();
		waitFor("classes of 吃", () -> shows(grade, "晒美食") && shows(grade, "排队"));
		// A class of another grade must not be offered.
		assertTrue(!shows(grade, "发型师作品"));
		clickText(grade, "晒美食");

		UgcSelectPoiActivity poi = next(grade, UgcSelectPoiActivity.class);
		// The album hint shows because photoFrom is 2.
		assertTrue(shows(poi, poi.getString(R.string.take_photo_select_shop_form_album)));
		waitFor("shops near the photo", () -> rowsShow(poi, "蜀香园川菜馆"));
		// The wanted shop is expected at row index 1.
		assertEquals("蜀香园川菜馆", rowText(listIn(poi), 1, R.id.name));
		clickRow(listIn(poi), 1);

		UgcSelectCommodityActivity commodity = next(poi, UgcSelectCommodityActivity.class);
		waitFor("commodities of the shop", () -> rowsShow(commodity, "水煮鱼") && rowsShow(commodity, "宫保鸡丁"));
		// Besides the shop's dishes, the list offers an environment picture entry.
		assertTrue(rowsShow(commodity, commodity.getString(R.string.environment_picture)));
		clickRow(listIn(commodity), 1);

		UgcSubmitActivity submit = next(commodity, UgcSubmitActivity.class);
		TakePhotoDataIntentModel filled = model(submit.getIntent());
		assertEquals("s2001", filled.shopId);
		assertEquals("蜀香园川菜馆", filled.shopName);
		assertEquals("c3001", filled.commodityId);
		assertEquals("水煮鱼", filled.commondity);
		// classId 150 and gradeId 100 are the ids of the class and grade chosen above.
		assertEquals(150, filled.classId);
		assertEquals(100, filled.gradeId);
		assertEquals(picked.imagePath, filled.imagePath);
		assertTrue(shows(submit, "蜀香园川菜馆"));

		// a big picture shared by another app, whose stream reports no bytes available, is scaled to 600 wide
		Bitmap noise = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Random noise keeps the JPEG from shrinking much; seed 1 makes it the same on every run,
		// and the OR sets alpha to fully opaque.
		Random random = new Random(1);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				noise.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		noise.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		Uri shared = Uri.parse("content://gallery/noise.jpg");
		// The stream reports 0 bytes available while still holding the whole JPEG, so the screen
		// must not size its read by available.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared,
				() -> new ByteArrayInputStream(jpeg.toByteArray()) {
					public int available() {
						return 0;
					}
				});
		UgcSelectPoiActivity sharing = Robolectric.buildActivity(UgcSelectPoiActivity.class,
				new Intent().putExtra(Intent.EXTRA_STREAM, shared)).setup().get();
		// The screen keeps the model in a private field, read here by reflection.
		TakePhotoDataIntentModel sharedModel = ReflectionHelpers.getField(sharing, "takePhotoDataIntentModel");
		// The written copy of the 400-wide picture is 600 wide.
		assertEquals(600, BitmapFactory.decodeFile(sharedModel.imagePath).getWidth());
	}

	/** The share as the commodity step hands it to the submit screen. */
	private static TakePhotoDataIntentModel filledIn(String content) throws Exception {
		TakePhotoDataIntentModel m = new TakePhotoDataIntentModel();
		// System.nanoTime in the name gives every share its own file, and the upload queue is
		// looked up by that path.
		m.imagePath = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share" + System.nanoTime() + ".jpg")).getPath();
		m.userId = App.USER_ID;
		m.gradeId = 100;
		m.poiGradeId = 20001;
		m.classId = 150;
		// The price attribute of type number is what the submit screen labels 单价 and fills from
		// correct_et.
		m.englishName = "price";
		m.chineseName = "单价";
		m.type = "number";
		m.shopId = "s2001";
		m.shopName = "蜀香园川菜馆";
		m.commondity = "水煮鱼";
		m.commodityId = "c3001";
		m.content = content;
		return m;
	}

	@Test
	public void submitsTheShareToTheUploadAndClosesTheWizard() throws Exception {
		login("xiaoming", "123456");
		Activity commodityStep = Robolectric.buildActivity(UgcSelectCommodityActivity.class,
				new Intent().putExtra("take_photo_model", filledIn(null))).setup().get();
		waitFor("the commodities", () -> rowsShow(commodityStep, commodityStep.getString(R.string.environment_picture)));
		clickRow(listIn(commodityStep), 1);
		// peek leaves the started intent in place, so next can still pick it up, and its request
		// is kept to answer later.
		waitFor("the commodity step", () -> shadowOf(commodityStep).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(commodityStep).peekNextStartedActivityForResult();
		UgcSubmitActivity submit = next(commodityStep, UgcSubmitActivity.class);
		assertTrue(shows(submit, "单价"));
		EditText text = (EditText) submit.findViewById(R.id.et_content);
		text.setText("麻辣鲜香");
		// Three taps on the like button leave the share liked; the taps never touch the typed
		// text, and the like string is only put in front of it when the share is sent.
		submit.findViewById(R.id.mark_like).performClick();
		submit.findViewById(R.id.mark_like).performClick();
		assertEquals("麻辣鲜香", text.getText().toString());
		submit.findViewById(R.id.mark_like).performClick();
		((EditText) submit.findViewById(R.id.correct_et)).setText("58");
		submit.findViewById(R.id.login_and_share_button).performClick();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadPictureService.class.getName(), service.getComponent().getClassName());
		TakePhotoDataIntentModel sent = (TakePhotoDataIntentModel) service.getSerializableExtra(UploadPictureHelper.MODEL_NAME);
		assertEquals(submit.getString(R.string.woxihuan) + "麻辣鲜香", sent.content);
		assertTrue(sent.iLike);
		// The number typed into correct_et goes out as englishValue.
		assertEquals("58", sent.englishValue);
		assertEquals("c3001", sent.commodityId);
		assertTrue(submit.isFinishing());
		// The submit screen closes with result code 200.
		assertEquals(200, shadowOf(submit).getResultCode());
		// the code 200 unwinds the wizard's earlier steps
		shadowOf(commodityStep).receiveResult(started.intent, 200, null);
		// Handing 200 back to the commodity step closes it too, so one submit unwinds the wizard.
		assertTrue(commodityStep.isFinishing());
	}

	@Test
	public void offersTheTagOfTheCommoditysShares() throws Exception {
		login("xiaoming", "123456");
		// filledIn names commodity c3001, and the screen must offer the tag carried by that
		// commodity's one share.
		UgcSubmitActivity submit = Robolectric.buildActivity(UgcSubmitActivity.class,
				new Intent().putExtra("take_photo_model", filledIn(null))).setup().get();
		// the one share of 水煮鱼 carries the tag 下饭菜
		waitFor("the commodity's tag", () -> shows(submit, "\"下饭菜\""));
	}

	@Test
	public void refusesATextOnlyShareWithoutText() {
		login("dawei", "654321");
		TakePhotoDataIntentModel words = new TakePhotoDataIntentModel();
		words.photoFrom = 3;
		words.gradeId = 106;
		words.classId = 153;
		words.shopId = "s2003";
		words.shopName = "转角咖啡";
		UgcSubmitActivity submit = Robolectric.buildActivity(UgcSubmitActivity.class,
				new Intent().putExtra("take_photo_model", words)).setup().get();
		// photoFrom 3 shows the text box used when there is no picture.
		assertEquals(View.VISIBLE, submit.findViewById(R.id.et_with_no_pic_layout).getVisibility());
		submit.findViewById(R.id.login_and_share_button).performClick();
		// Submitting with that box empty shows a toast, starts no upload and keeps the screen
		// open.
		assertEquals(submit.getString(R.string.content_can_not_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(submit.isFinishing());

		((EditText) submit.findViewById(R.id.et_content_no_pic)).setText("靠窗的位置还空着");
		submit.findViewById(R.id.login_and_share_button).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("靠窗的位置还空着", ((TakePhotoDataIntentModel) service.getSerializableExtra(UploadPictureHelper.MODEL_NAME)).content);
	}

	@Test
	public void sharesRightAfterTheLoginItAsksFor() throws Exception {
		PassportHelper.getPassportHelper().doLogout();
		UgcSubmitActivity submit = Robolectric.buildActivity(UgcSubmitActivity.class,
				new Intent().putExtra("take_photo_model", filledIn(null))).setup().get();
		// Signed out, the button reads login and share.
		assertTrue(shows(submit, submit.getString(R.string.login_and_share)));
		((EditText) submit.findViewById(R.id.et_content)).setText("先登录再分享");
		submit.findViewById(R.id.login_and_share_button).performClick();
		// The first click asks for a login instead of starting the upload.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		ShadowActivity.IntentForResult asked = shadowOf(submit).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("xiaoming");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("login", login::isFinishing);
		// The login screen's result code and intent are passed back to the submit screen, which
		// then starts the upload itself and closes.
		shadowOf(submit).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("先登录再分享", ((TakePhotoDataIntentModel) service.getSerializableExtra(UploadPictureHelper.MODEL_NAME)).content);
		assertTrue(submit.isFinishing());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the upload service as UploadPictureHelper starts it. */
	private static void upload(TakePhotoDataIntentModel m) {
		// The helper only starts the service and Robolectric does not run it, so runService builds
		// it with the started intent and calls onStartCommand with flags 0 and start id 1.
		new UploadPictureHelper(RuntimeEnvironment.getApplication()).upload(m);
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static void runService(Intent start) {
		Robolectric.buildService(UploadPictureService.class, start).create().startCommand(0, 1);
	}

	/** The intent of the shown notification whose tap starts the given component. */
	private static Intent notified(Class<?> target) {
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// Notifications without a tap intent are skipped; the first whose intent targets the
			// class wins, and null comes back if none does.
			Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
				return i;
			}
		}
		return null;
	}

	private static String notificationText(Notification n) {
		// The custom layout is inflated so its text view can be read.
		View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		return ((TextView) v.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void uploadsThePictureAndTheShareInTheBackground() throws Exception {
		login("xiaoming", "123456");
		// The nano time makes the text unique, so the share found later can only be this one.
		String said = "水煮鱼又来了" + System.nanoTime();
		TakePhotoDataIntentModel m = filledIn(said);
		upload(m);
		String uploading = null;
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// The uploading notification is told apart by its ticker text; if several match, the
			// last one read is used.
			if (RuntimeEnvironment.getApplication().getString(R.string.start_share).equals(String.valueOf(n.tickerText))) {
				uploading = notificationText(n);
			}
		}
		assertTrue(uploading, uploading.contains("水煮鱼"));
		waitFor("success notification", () -> notified(UploadSuccessActivity.class) != null);
		// Once done, the queue marks the image path as uploaded.
		assertTrue(new UploadPictureControler(RuntimeEnvironment.getApplication()).isUploadByPath(m.imagePath));

		Intent success = notified(UploadSuccessActivity.class);
		UploadSuccessActivity done = Robolectric.buildActivity(UploadSuccessActivity.class, success).setup().get();
		assertTrue(shows(done, done.getString(R.string.success_upload)));
		// the server keeps the picture as it was uploaded
		JSONObject share = new JSONObject(success.getStringExtra(UploadPictureHelper.MODEL_DATA)).getJSONObject("Share");
		// MODEL_DATA holds the server's JSON, with the stored share under Share.
		assertEquals(said, share.getString("content"));
		try (InputStream in = new URL(share.getString("picUrl")).openStream()) {
			// The bytes served at picUrl must equal the local file's, so the picture reaches the
			// server unchanged.
			assertArrayEquals(Files.readAllBytes(new File(m.imagePath).toPath()), in.readAllBytes());
		}
		// the commodity's shares now start with the new one
		ShareDetailActivity shares = Robolectric.buildActivity(ShareDetailActivity.class, new Intent()
				.putExtra("shopId", "s2001").putExtra("commodityId", "c3001").putExtra("hasMoreShares", true)).setup().get();
		// hasMoreShares lets the page go on to older shares; the newest share comes first, so
		// previous starts disabled.
		waitFor("the new share first", () -> shows(shares, said));
		assertFalse(shares.findViewById(R.id.previous_imageview).isEnabled());
		shares.findViewById(R.id.next_imageview).performClick();
		waitFor("an older share", () -> !shows(shares, said) && shows(shares, "蜀香园川菜馆"));
		shares.findViewById(R.id.previous_imageview).performClick();
		waitFor("the new share again", () -> shows(shares, said));
	}

	@Test
	public void keepsAFailedUploadQueuedUntilItsRetrySucceeds() throws Exception {
		login("lili", "123456");
		TakePhotoDataIntentModel failed = filledIn("再来一份" + System.nanoTime());
		// Signing out after the model is built makes this upload fail, which posts a notification
		// whose tap retries the service.
		PassportHelper.getPassportHelper().doLogout();
		upload(failed);
		waitFor("retry notification", () -> notified(UploadPictureService.class) != null);
		Intent retry = notified(UploadPictureService.class);
		UploadPictureControler queue = new UploadPictureControler(RuntimeEnvironment.getApplication());
		assertFalse(queue.isUploadByPath(failed.imagePath));

		login("lili", "123456");
		TakePhotoDataIntentModel other = filledIn("又一份" + System.nanoTime());
		upload(other);
		waitFor("the other upload", () -> queue.isUploadByPath(other.imagePath));
		// A later upload succeeding leaves the failed one unmarked.
		assertFalse(queue.isUploadByPath(failed.imagePath));
		// The queue's row count before the retry must not grow: the retry updates the failed entry
		// instead of adding one.
		int rows = queue.getCount();

		runService(retry);
		waitFor("the retried upload", () -> queue.isUploadByPath(failed.imagePath));
		assertEquals(rows, queue.getCount());
	}

	@Test
	public void marksATextOnlyShareUploadedOnceItsRetrySucceeds() {
		TakePhotoDataIntentModel words = new TakePhotoDataIntentModel();
		words.gradeId = 106;
		words.classId = 153;
		words.shopId = "s2003";
		words.shopName = "转角咖啡";
		words.content = "只说一句" + System.nanoTime();
		// With no image path and no login in this test, the upload ends in a retry notification.
		upload(words);
		waitFor("retry notification", () -> notified(UploadPictureService.class) != null);
		UploadPictureControler queue = new UploadPictureControler(RuntimeEnvironment.getApplication());
		int rows = queue.getCount();

		login("lili", "123456");
		runService(notified(UploadPictureService.class));
		// Without an image path, the queue entry is found by the model's modelId.
		waitFor("the retried share", () -> queue.isUploadByPath(words.modelId));
		assertEquals(rows, queue.getCount());
	}
}
