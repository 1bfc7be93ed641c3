/*
 * Drives the profile edit screen, the Sina binding web flow, the cover upload from the user's own
 * page and the sync settings switch against the test server. Each test logs in first, acts on the
 * screens and then checks both the screen state and what the server returns. Flows that cross
 * screens are followed by taking each started intent and feeding its result back through
 * Robolectric's shadow activities, so the steps must run in the order a user would take them. The
 * profile() helper is called again after an action to show the change was stored on the server,
 * not only in memory.
 */
package com.baidu.shenbian.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.net.HttpTaskScheduler;
import com.baidu.net.ISchedulerListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.AccountAuthActivity;
import com.baidu.shenbian.activity.AccountBindActivity;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.ModifyPersonInfoActivity;
import com.baidu.shenbian.activity.PersonCenterActivity;
import com.baidu.shenbian.activity.PersonChangeCoverDialogActivity;
import com.baidu.shenbian.activity.SyncSettingsActivity;
import com.baidu.shenbian.util.PathConfig;

/** Binding a Sina Weibo account through its web pages, editing my profile. */
public class ProfileTest extends PeopleTestCase {

	/**
	 * Starts a fresh edit screen and returns it only once the save button is visible and the phone
	 * field holds text. The phone number arrives in the server's reply, so a non-empty field means
	 * the profile has loaded and later assertions won't race the request.
	 */
	private static ModifyPersonInfoActivity profile() {
		ModifyPersonInfoActivity page = start(ModifyPersonInfoActivity.class, new Intent());
		waitFor("profile", () -> visible(page, R.id.reg_complete_btn)
				&& ((TextView) page.findViewById(R.id.reg_tel)).length() > 0);
		return page;
	}

	@Test
	public void bindingASinaAccountThroughItsPagesSwitchesSyncOn() throws Exception {
		login("xiaofang", "abc123");
		ModifyPersonInfoActivity page = profile();
		CheckBox sina = (CheckBox) page.findViewById(R.id.btn_sina_settings);
		assertFalse(sina.isChecked());
		// not bound yet: ticking the box opens the sign-in of Sina instead
		sina.performClick();
		// The box stays unchecked after the tap, so it can only turn on through the binding that
		// follows.
		assertFalse(sina.isChecked());
		AccountAuthActivity auth = next(page, AccountAuthActivity.class);
		WebView web = (WebView) auth.findViewById(R.id.webview);
		assertEquals(baseUrl() + "/phoenix/account/startlogin?type=2&tpl=lo&u=no&display=mobile&memlogin=1",
				shadowOf(web).getLastLoadedUrl());
		String form = browse(web);
		// The form must post to afterauth with an os_username field, the same path and parameter
		// that the redirect faked below uses.
		assertTrue(form, form.contains("action=\"afterauth\"") && form.contains("name=\"os_username\""));

		// the user authorises a Sina account nobody has bound; the page's result opens the binding
		String account = "小芳微博" + System.nanoTime();
		// Calling the WebViewClient directly plays the page's redirect. The nanoTime suffix makes
		// the account unique on every run, and the name is URL-encoded because it holds non-ASCII
		// characters.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				baseUrl() + "/phoenix/account/afterauth?type=2&os_username=" + URLEncoder.encode(account, "UTF-8"));
		browse(web);
		// peek leaves the intent queued for next() below. It is kept because receiveResult must
		// later be handed the very intent the auth screen started for result.
		Intent bindIntent = shadowOf(auth).peekNextStartedActivityForResult().intent;
		AccountBindActivity bind = next(auth, AccountBindActivity.class);
		WebView bindWeb = (WebView) bind.findViewById(R.id.bind_webview);
		// The bind screen sets its URL after it starts, so the test waits before reading it.
		waitFor("bind page", () -> shadowOf(bindWeb).getLastLoadedUrl() != null);
		assertTrue(shadowOf(bindWeb).getLastLoadedUrl().startsWith(baseUrl() + "/phoenix/account/finishbind?mkey="));
		// The finish-bind reply is XML, which the app parses through the ShadowXml parser under
		// test.
		assertTrue(browse(bindWeb).contains("<err_no>0</err_no>"));
		// Finishing the screen and switching sync on both happen after the reply is handled, so
		// they are polled together rather than asserted at once.
		waitFor("bound", () -> bind.isFinishing() && App.isSinaSync());
		assertTrue(App.isSinaBind());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Robolectric doesn't pass results between screens by itself, so the bind result is
		// delivered to the auth screen by hand, and an OK result must make it finish.
		shadowOf(auth).receiveResult(bindIntent, Activity.RESULT_OK, null);
		assertTrue(auth.isFinishing());

		// the server now has the account bound and syncing
		assertTrue(((CheckBox) profile().findViewById(R.id.btn_sina_settings)).isChecked());
	}

	@Test
	public void editedProfileShowsInLaterRepliesAndLogsInOnce() {
		login("dawei", "654321");
		ModifyPersonInfoActivity page = profile();
		// Both fields are filled from the server's copy of the account.
		assertEquals("大伟", ((TextView) page.findViewById(R.id.reg_pet_name)).getText().toString());
		assertEquals("13800000003", ((TextView) page.findViewById(R.id.reg_tel)).getText().toString());
		// The suffix comes from nanoTime, so a nanoTime ending in 417 gives "南京东路417号". The later
		// check then can't pass on an address saved by an earlier run.
		String address = "上海市黄浦区南京东路" + System.nanoTime() % 1000 + "号";
		((TextView) page.findViewById(R.id.reg_address)).setText(address);

		// after saving, the app logs in again with the stored account
		Set<RequestAdapter> logins = ConcurrentHashMap.newKeySet();
		// The listener runs on every change to the running list. One login request can stay
		// running across several updates, so a concurrent set keeps one entry per adapter and the
		// count isn't inflated by repeats.
		HttpTaskScheduler scheduler = App.NET_CONTEXT.getTaskScheduler();
		scheduler.addSchedulerListener(new ISchedulerListener() {
			@Override
			public void onRunningListUpdate() {
				for (RequestAdapter r : scheduler.getRunningRequestAdapters()) {
					// Only requests whose URL ends in the login path are counted. The cast
					// requires each running adapter to be a BaseAction.
					if (((BaseAction) r).getUrl().endsWith("/passport/v2/login")) {
						logins.add(r);
					}
				}
			}

			@Override
			public void onWaitingListUpdate() {
			}
		});
		click(page.findViewById(R.id.reg_complete_btn));
		waitFor("saved", page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// Once the first login shows up, the test idles until now + 1500 ms so that a second login
		// would still be caught. Exactly one must be seen.
		waitFor("login again", () -> logins.size() >= 1);
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertEquals(1, logins.size());

		// A new screen loads the profile from the server again. Seeing the new address there
		// proves it was saved, and the nickname must be unchanged.
		ModifyPersonInfoActivity later = profile();
		assertEquals(address, ((TextView) later.findViewById(R.id.reg_address)).getText().toString());
		assertEquals("大伟", ((TextView) later.findViewById(R.id.reg_pet_name)).getText().toString());
	}

	@Test
	public void coverIsCroppedFiveByTwoAndUploadedFromMyPage() throws Exception {
		// The storage state is set before anything starts, so the screens read external storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("lili", "123456");
		PersonCenterActivity mine = start(PersonCenterActivity.class, new Intent().putExtra("flag", "1"));
		waitFor("my page", () -> shows(mine, "莉莉"));
		click(mine.findViewById(R.id.person_cover));
		// Tapping the cover opens a chooser. Its item 0 starts a GET_CONTENT picker, whose result
		// is fed back with a fixed media URI.
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

		// The crop request must keep the picked URI and ask for a 5:2 frame at 480×200. The bitmap
		// handed back has exactly that size, so the server's image can be checked against it.
		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(5, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(2, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(480, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		Bitmap cropped = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
		shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Upload success shows only as a toast, so the test polls for the toast's text.
		waitFor("upload", () -> ShadowToast.showedToast(mine.getString(R.string.success_upload)));

		// the server serves the new cover on lili's profile
		JSONObject user = new JSONObject(get(baseUrl() + "/openapi/v1/user/u1002", null)).getJSONObject("User");
		// The coverUrl is read from the server's user record and decoded with ImageIO, so the size
		// check covers the stored image and not the app's copy.
		BufferedImage cover = ImageIO.read(new URL(user.getString("coverUrl")));
		assertEquals(480, cover.getWidth());
		assertEquals(200, cover.getHeight());

		// the cover dialog screen (nobody starts it) crops the same way into the cover file
		PersonChangeCoverDialogActivity dialog = start(PersonChangeCoverDialogActivity.class, new Intent());
		click(dialog.findViewById(R.id.btn_upload_from_album));
		pick = shadowOf(dialog).getNextStartedActivityForResult();
		shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop = shadowOf(dialog).getNextStartedActivityForResult();
		assertEquals(5, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(480, crop.intent.getIntExtra("outputX", 0));
		// This screen's crop request names an output file, which must be the cover path.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(PathConfig.getCoverPicPath(), out.getPath());
		// The test writes the cropped JPEG to the output path itself, as a crop app would, before
		// delivering the result. The screen then returns that path as cover_image_path.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 75, file);
		}
		shadowOf(dialog).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(PathConfig.getCoverPicPath(), shadowOf(dialog).getResultIntent().getStringExtra("cover_image_path"));
	}

	@Test
	public void syncSwitchTurnsSinaSyncOverOnTheServer() {
		// xiaoming's Sina account is bound, his Renren account isn't
		login("xiaoming", "123456");
		// The account's binding state comes from the server at login.
		assertTrue(App.isSinaBind());
		SyncSettingsActivity sync = start(SyncSettingsActivity.class, new Intent());
		assertTrue(visible(sync, R.id.sina_sync_check));
		assertTrue(visible(sync, R.id.btn_renren_settings));
		boolean was = App.isSinaSync();
		// The loop flips sync away from its current value and then back: starting from true it
		// clicks to false, then to true. The server ends where it started, and each step is
		// checked on a freshly loaded profile.
		for (boolean on : new boolean[] {!was, was}) {
			click(sync.findViewById(R.id.sina_sync_check));
			// The lambda captures on, which is effectively final within each pass of the loop.
			waitFor("sync " + on, () -> App.isSinaSync() == on);
			assertEquals(on, ((CheckBox) profile().findViewById(R.id.btn_sina_settings)).isChecked());
		}
	}
}
