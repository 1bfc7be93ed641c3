package com.baidu.shenbian.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.WebControllerHelper;
import com.baidu.shenbian.actioncontroller.action.ActivityAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.TaskDetailActivity;
import com.baidu.shenbian.activity.TaskWebActivity;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.bundle.ActivityBundleModel;
import com.baidu.shenbian.model.model.ActivityModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;

/** Promotion and task web pages. */
public class TaskWebTest extends AppTestCase {

	/**
	 * Reads the title bar text; tests compare it with either a literal or a string resource.
	 */
	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.base_title_tv)).getText().toString();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.color_webview);
	}

	/** The title bar's right button once the task_detial_button reply is in. */
	private static View button(final Activity a, String text) {
		// The view is looked up once and then polled, because it turns visible only after an
		// asynchronous reply; waitFor fails the test if that never happens.
		final View b = a.findViewById(R.id.rightTBV);
		waitFor("the title button", () -> b.getVisibility() == View.VISIBLE);
		assertTrue(screen(a), shows(a, "\"" + text + "\""));
		return b;
	}

	private static TaskWebActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its WebView has already
		// been asked to load its URL when the test reads it.
		return Robolectric.buildActivity(TaskWebActivity.class, intent).setup().get();
	}

	/** A tap on a link of the page: the WebView asks the page's client first. */
	private static boolean tapLink(Activity a, String url) {
		// Calls shouldOverrideUrlLoading as the WebView would on a tap: true means the app handled
		// the URL itself, false lets the page load it in place.
		WebViewClient client = shadowOf(web(a)).getWebViewClient();
		return client.shouldOverrideUrlLoading(web(a), url);
	}

	@Test
	public void bannerOpensItsPageWithTheUploadButton() {
		// Starts signed out, with the stored city code set before the banner request is built.
		PassportHelper.getPassportHelper().doLogout();
		App.getPreference().setLastCityCode("131");
		// the banners of the nearby page, asked as it asks them
		final AtomicReference<BaseModel> reply = new AtomicReference<BaseModel>();
		ActivityAction banners = new ActivityAction();
		banners.addModelCallBack(new ModelCallBack() {
			@Override
			public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter request) {
				reply.set(model);
			}
		});
		// asyncConnect returns at once, so the next line polls until the callback has stored a
		// model.
		ActionController.asyncConnect(banners);
		waitFor("the banners", () -> reply.get() != null);
		// The reply is cast to ActivityBundleModel; a reply of another model type fails here with
		// ClassCastException.
		ActivityModel banner = ((ActivityBundleModel) reply.get()).list.get(0);
		assertEquals("春季美食节", banner.title);

		// The banner travels as the "model" extra with type 100; the next two asserts check that
		// the page takes its title and URL from it.
		TaskWebActivity page = open(new Intent().putExtra("type", 100).putExtra("model", banner));
		assertEquals("春季美食节", title(page));
		assertEquals(baseUrl() + "/web/activity.html?id=bn1", shadowOf(web(page)).getLastLoadedUrl());
		// signed out: the task asks for a picture, and the button offers the ways to share one
		button(page, "上传图片").performClick();
		// The tap opens an AlertDialog whose first item is the camera option.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(page.getString(R.string.upload_from_camera),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void taskListLeadsToTheTaskAndItsAward() throws Exception {
		// Logs in through the real login screen, which finishes itself when the login succeeds.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("xiaoming");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("login", login::isFinishing);

		TaskDetailActivity list = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
		assertEquals(list.getString(R.string.task_list), title(list));
		String listUrl = shadowOf(web(list)).getLastLoadedUrl();
		// The list URL comes from Config.BASE_URL_PATH, so it is fetched below exactly as loaded.
		assertEquals(Config.BASE_URL_PATH + "taskList", listUrl);
		// the page as the WebView gets it; its first task link is tapped
		InputStream in = new URL(listUrl).openStream();
		// Robolectric's WebView renders nothing, so the HTML it would show is fetched with plain
		// java.net.
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		Matcher link = Pattern.compile("href=\"(shenbian://task[^\"]*)\"").matcher(html);
		// On failure the page itself is the message, which shows what the server sent.
		assertTrue(html, link.find());
		assertTrue(tapLink(list, link.group(1).replace("&amp;", "&")));

		// The task link starts the task page; its intent is read back from the list's shadow.
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(WebControllerHelper.TYPE_TASK_DETIAL, detailIntent.getIntExtra("type", 0));
		TaskWebActivity detail = open(detailIntent);
		assertEquals(detail.getString(R.string.task_detail), title(detail));
		assertEquals(baseUrl() + "/web/activity.html?id=bn1", shadowOf(web(detail)).getLastLoadedUrl());
		// xiaoming has shared pictures and not taken this award yet
		button(detail, "领取").performClick();

		// The award screen is started for a result with REQUEST_TO_AWARD, which the shadow records
		// with the intent.
		IntentForResult awardIntent = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(WebControllerHelper.REQUEST_TO_AWARD, awardIntent.requestCode);
		TaskWebActivity award = open(awardIntent.intent);
		assertEquals(award.getString(R.string.award), title(award));
		assertEquals(baseUrl() + "/web/award.html?task=bn1", shadowOf(web(award)).getLastLoadedUrl());
		// The award page must not show the title bar's right button.
		assertFalse(award.findViewById(R.id.rightTBV).getVisibility() == View.VISIBLE);
	}

	@Test
	public void taskLinksOfOtherKinds() {
		// Builds an award page from a type and a "url" extra alone, with no model.
		TaskWebActivity page = open(new Intent().putExtra("type", WebControllerHelper.TYPE_TASK_AWARD)
				.putExtra("url", baseUrl() + "/web/award.html?task=bn1"));
		// an ordinary link opens in the page itself
		assertFalse(tapLink(page, baseUrl() + "/web/law.html"));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		// a task this version can't do asks for a newer one
		assertTrue(tapLink(page, "shenbian://task?ugctype=2&type=1&taskid=bn1&url=x"));
		assertEquals(page.getString(R.string.please_updata_version), ShadowToast.getTextOfLatestToast());
		// and checks: the server's version is this one
		waitFor("the version check", () -> page.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
		// an expired task does nothing; module type 2 closes the page
		assertTrue(tapLink(page, "shenbian://task?ugctype=1&type=0&status=4&taskid=bn1&url=x"));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
		// With type=2 the same kind of link finishes the page.
		assertTrue(tapLink(page, "shenbian://task?ugctype=1&type=2&taskid=bn1&url=x"));
		assertTrue(page.isFinishing());
	}
}
