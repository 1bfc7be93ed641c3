/*
 * Exercises pages reached from the home screen against the test server that StartTestCase supplies
 * through baseUrl. These are More, the update check, city change, feedback, About, the law page,
 * developer settings and relocation. Pages open one another through intents, results coming back
 * are fed in with receiveResult, and slow replies are polled with waitFor. What the app posted is
 * read back from the server's /stub/records list through records and sent, so feedback, crash
 * reports and behaviour logs are checked by content. The crash test kills the process, clears its
 * state and runs App.onCreate again as the next start.
 */
package com.baidu.shenbian.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.AboutActivity;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.CityChangeActivity;
import com.baidu.shenbian.activity.FeedbackActivity;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.MoreActivity;
import com.baidu.shenbian.activity.SelectCityFromProvinceActivity;
import com.baidu.shenbian.activity.SettingsActivity;
import com.baidu.shenbian.activity.StaticWebActivity;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.start.StartTestCase;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** More, version check, city, feedback/about/web pages, developer settings, location, statistics. */
public class HomeJobsTest extends StartTestCase {

	/** More, from the Discover page, shows the city and logs the user in and out. */
	@Test
	public void moreShowsTheCityAndLogsInAndOut() {
		hosted(home()).findViewById(R.id.more).performClick();
		MoreActivity more = open(MoreActivity.class);
		// The default city's name fills the change-city line.
		assertTrue(shows(more, more.getString(R.string.change_city_format, "北京")));
		// While logged out, the logged-in block is hidden.
		assertEquals(View.GONE, more.findViewById(R.id.has_login_layout).getVisibility());

		more.findViewById(R.id.login).performClick();
		LoginActivity login = open(LoginActivity.class);
		((TextView) login.findViewById(R.id.login_username)).setText("xiaoming");
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("the login", login::isFinishing);
		// The login result is handed to More by hand, since these separately built activities
		// don't pass results to each other by themselves.
		shadowOf(more).receiveResult(new Intent(more, LoginActivity.class), Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, more.findViewById(R.id.has_login_layout).getVisibility());

		// Now logged in, the same button logs out at once, so the toast is checked without
		// waiting.
		more.findViewById(R.id.login).performClick();
		assertFalse(PassportHelper.getPassportHelper().isLogin());
		assertEquals(more.getString(R.string.loginout_success), ShadowToast.getTextOfLatestToast());
		// The button's text is back to the login label.
		assertTrue(shows(more, "@login \"" + more.getString(R.string.login) + "\""));
	}

	/** The server's latest version is this one (3.0.0): "check update" says so, with no dialog. */
	@Test
	public void checkUpdateFindsThisIsTheLatestVersion() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.check_update).performClick();
		String latest = more.getString(R.string.latest_version);
		// The version reply arrives asynchronously, so the toast is polled.
		waitFor("the version reply", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
		// Being on the latest version, no update dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** More → city page → province → city: the city is stored and the home opens on tab 0. */
	@Test
	public void changeCityThroughItsProvince() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.switch_city).performClick();
		CityChangeActivity change = open(CityChangeActivity.class);
		row(change, R.id.provinces, "广东省").performClick();
		SelectCityFromProvinceActivity select = open(SelectCityFromProvinceActivity.class);
		row(select, R.id.content, "深圳市").performClick();
		// Picking a city stores its code and name and closes the city list.
		assertTrue(select.isFinishing());
		assertEquals("340", App.getPreference().getLastCityCode());
		assertEquals("深圳市", App.getPreference().getLastCityName());

		// Passing the list's result to the city page makes it start the home and finish.
		shadowOf(change).receiveResult(new Intent(change, SelectCityFromProvinceActivity.class), Activity.RESULT_OK, null);
		Intent home = shadowOf(change).getNextStartedActivity();
		assertEquals(MainIndexActivity.class.getName(), home.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from tab 0.
		assertEquals(0, home.getIntExtra("tab", -1));
		assertTrue(change.isFinishing());
	}

	/** Feedback with its e-mail check reaches the server; About shows the version; the law page loads. */
	@Test
	public void feedbackAboutAndLawPage() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		((TextView) feedback.findViewById(R.id.fb_email_content)).setText("希望增加夜宵分类");
		((TextView) feedback.findViewById(R.id.fb_email_adr)).setText("xiaoming@");
		feedback.findViewById(R.id.fb_button).performClick();
		// An address without a domain is refused locally, before anything is sent.
		assertEquals(feedback.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.fb_email_adr)).setText("xiaoming@example.com");
		feedback.findViewById(R.id.fb_button).performClick();
		waitFor("the feedback reply", feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// The newest feedback is the last entry, since records keeps the server's order.
		JSONObject sent = records("feedback").get(records("feedback").size() - 1).getJSONObject("params");
		assertEquals("希望增加夜宵分类", sent.getString("content"));
		assertEquals("xiaoming@example.com", sent.getString("email"));

		more.findViewById(R.id.about_us).performClick();
		assertTrue(shows(open(AboutActivity.class), "@about_info_version \"3.0.0\""));
		more.findViewById(R.id.law).performClick();
		StaticWebActivity law = open(StaticWebActivity.class);
		WebView web = (WebView) law.findViewById(R.id.subject_webview);
		// The law page loads its HTML from the test server's /web/law.html.
		assertEquals(baseUrl() + "/web/law.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(shows(law, "@base_title_tv \"" + law.getString(R.string.law) + "\""));
	}

	/**
	 * In a test build the Discover page offers the developer settings; a faked position there
	 * replaces the device's when the Nearby page locates again.
	 */
	@Test
	public void developerSettingsFakeThePosition() {
		// Setting the test flag makes the Discover page show the environment entry.
		App.IS_TEST = true;
		Activity discovery = hosted(home());
		View environment = discovery.findViewById(R.id.environment);
		assertEquals(View.VISIBLE, environment.getVisibility());
		environment.performClick();
		SettingsActivity settings = open(SettingsActivity.class);
		((TextView) settings.findViewById(R.id.latitude)).setText("31.23");
		((TextView) settings.findViewById(R.id.longitude)).setText("121.474");
		// Saves the faked coordinates.
		settings.findViewById(R.id.en).performClick();

		Activity nearby = relocateOnNearby(discovery);
		// Relocating uses the faked coordinates, so waiting for this city code shows the server
		// answered for them.
		waitFor("the faked position", () -> "289".equals(LocationHelper.getLocationHelper().getCityCode()));
		assertTrue(screen(nearby), shows(nearby, "@address \"上海市"));
	}

	/** After the device moved, locating again gives the server's city and address for it. */
	@Test
	public void locatingAgainAsksTheServerWhereTheDeviceIs() {
		Activity discovery = hosted(home());
		// Moves the device to new coordinates before relocating.
		locate(22.543, 114.058);
		Activity nearby = relocateOnNearby(discovery);
		waitFor("the new position", () -> "340".equals(LocationHelper.getLocationHelper().getCityCode()));
		assertEquals("深圳市", LocationHelper.getLocationHelper().getCityName());
		assertTrue(screen(nearby), shows(nearby, "@address \"深圳市"));
	}

	/**
	 * A crash is stored by the crash report and sent on the next start (a look at About in
	 * between keeps it); the behaviour of the session that was closed is posted 10 s after the next
	 * start.
	 */
	@Test
	public void crashAndLastSessionAreSentOnTheNextStart() throws Exception {
		// Counts the stat records first, so the first record past this index belongs to the next
		// start.
		int stats = records("stat").size();
		MainIndexActivity main = home();
		String boom = "boom " + System.nanoTime();
		// Thrown on its own thread, the exception goes uncaught and reaches the crash report; join
		// waits until that has happened.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(boom);
		});
		thread.start();
		thread.join();
		// Opening About between the crash and the exit checks that the stored crash survives it.
		Robolectric.buildActivity(AboutActivity.class).setup();
		// Back on the home asks to quit. The positive button confirms, and idling the looper runs
		// the exit that kills the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Clearing process state and calling App.onCreate again acts as a fresh start of the app.
		forgetProcessState();
		((App) RuntimeEnvironment.getApplication()).onCreate();
		Robolectric.buildActivity(MainIndexActivity.class).setup();
		// The crash record's content starts with the app version, a separator and the exception
		// with its unique message.
		waitFor("the crash report", () -> sent("crash", "3.0.0______java.lang.IllegalStateException: " + boom));
		waitFor("the behaviour log", () -> records("stat").size() > stats);
		// The log parameter is URL-encoded JSON whose actions array lists the closed session's
		// events by c_act.
		String log = URLDecoder.decode(records("stat").get(stats).getJSONObject("params").getString("log"), "UTF-8");
		JSONArray actions = new JSONObject(log).getJSONArray("actions");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < actions.length(); i++) {
			names.add(actions.getJSONObject(i).getString("c_act"));
		}
		assertTrue(names.toString(), names.contains("tags_into") && names.contains("close"));
	}

	/**
	 * Switches Discover to the nearest tab, takes the activity hosted there, selects its
	 * relocation menu item and returns that activity.
	 */
	private static Activity relocateOnNearby(Activity discovery) {
		topTab(discovery, discovery.getString(R.string.nearest));
		Activity nearby = hosted(discovery);
		nearby.onMenuItemSelected(0, new RoboMenuItem(R.id.relocation));
		return nearby;
	}

	/** The row with this text in a list layout. */
	private static View row(Activity activity, int list, String text) {
		// Only direct children that are TextViews with exactly this text match; with no match the
		// test fails, naming the text.
		ViewGroup rows = (ViewGroup) activity.findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** What the app posted to the server (feedback, crash, stat ...), oldest first. */
	private static List<JSONObject> records(String kind) {
		// Each call fetches the whole records list again and keeps one kind's entries in server
		// order. Any I/O or JSON failure becomes an AssertionError, failing the test.
		try (InputStream in = new URL(baseUrl() + "/stub/records").openStream()) {
			JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("records");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("kind").equals(kind)) {
					out.add(all.getJSONObject(i));
				}
			}
			return out;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean sent(String kind, String contentStart) {
		for (JSONObject r : records(kind)) {
			// A prefix match, so whatever follows the given start, such as a stack trace, doesn't
			// matter.
			if (r.optJSONObject("params").optString("content").startsWith(contentStart)) {
				return true;
			}
		}
		return false;
	}
}
