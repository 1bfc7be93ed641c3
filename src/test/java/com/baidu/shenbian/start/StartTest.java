package com.baidu.shenbian.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.CityChangeActivity;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.SearchNearIndexActivity;
import com.baidu.shenbian.activity.TagsActivity;
import com.baidu.shenbian.location.LocationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

/** Launch, splash, first-run guide, the tab home and the Discover sub-tabs. */
public class StartTest extends StartTestCase {

	/**
	 * A later start from the launcher: App has started, after the splash comes the home with the
	 * Discover page (Hot, Nearby); its Nearby tab lists the server's shops nearest the
	 * device and the address the server gave for the device's position.
	 */
	@Test
	public void startsFromLauncherThroughAppToHomeWithNearbyShops() {
		App app = (App) RuntimeEnvironment.getApplication();
		// NET_CONTEXT is set only by App.onCreate, so this shows Robolectric created App.
		assertNotNull("App.onCreate ran", App.NET_CONTEXT);
		// the code asks for no runtime permission and gives no notification channel or PendingIntent mutability
		assertEquals(22, app.getApplicationInfo().targetSdkVersion);
		// The version code and a chosen city make the start skip the guide and the city page.
		App.getPreference().setVersionCode(25);
		App.setLastCity("北京", "131");
		locate(39.915, 116.404);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher intent must resolve to MainIndexActivity.
		assertEquals(MainIndexActivity.class.getName(), launch.getComponent().getClassName());
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class, launch).setup().get();

		waitFor("the home", () -> hosted(main) instanceof DiscoveryMainIndexActivity);
		Activity discovery = hosted(main);
		// The Discover page opens on Hot before Nearby is chosen.
		assertTrue(hosted(discovery) instanceof TagsActivity);
		topTab(discovery, "附近");
		assertTrue(hosted(discovery) instanceof SearchNearIndexActivity);
		waitFor("nearby shops", () -> shows(main, "王府井小吃街"));
		assertTrue(screen(main), shows(main, "@address \"北京市东城区王府井\""));
	}

	/** A first start shows the four-page guide; swiping past its last page opens the home. */
	@Test
	public void firstStartShowsGuideAndSwipingPastItReachesHome() {
		locate(39.915, 116.404);
		// With no version code stored, this counts as a first start and shows the guide.
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		ViewFlow guide = (ViewFlow) main.findViewById(R.id.guide_view_flow);
		assertEquals(4, guide.getChildCount());
		waitFor("the location", () -> LocationHelper.getLocationHelper().isGetLocationOk());

		// Each of these three swipes moves one page, so the selected position equals the loop
		// count.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(guide);
			assertEquals(page, guide.getSelectedItemPosition());
		}
		// On the last page the enter button is visible and no home is hosted yet.
		assertEquals(View.VISIBLE, guide.getChildAt(3).findViewById(R.id.enter_shenbian_button).getVisibility());
		assertTrue(hosted(main) == null);
		swipeLeft(guide);

		assertTrue(hosted(main) instanceof DiscoveryMainIndexActivity);
		// Passing through the guide stores Beijing's city code and the version code.
		assertEquals("131", App.getPreference().getLastCityCode());
		assertEquals(25, App.getPreference().getVersionCode().intValue());
	}

	/**
	 * With no location and no city chosen, the start asks for the city; backing out of the city
	 * page chooses Beijing and goes home.
	 */
	@Test
	public void withoutLocationTheStartAsksForTheCityAndBackMeansBeijing() {
		// The guide counts as seen, but with no position and no city the start shows location_err
		// and opens the city page.
		App.getPreference().setVersionCode(25);
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		waitFor("the city page", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(main.getString(R.string.location_err), ShadowToast.getTextOfLatestToast());
		CityChangeActivity city = open(CityChangeActivity.class);

		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("131", App.getPreference().getLastCityCode());
		assertEquals("北京", App.getPreference().getLastCityName());
		Intent home = shadowOf(city).getNextStartedActivity();
		assertEquals(MainIndexActivity.class.getName(), home.getComponent().getClassName());
		// Backing out restarts the home on tab 0.
		assertEquals(0, home.getIntExtra("tab", -1));
	}
}
