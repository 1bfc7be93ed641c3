/*
 * Checks the nearby tab inside the discovery tab host. It covers the shops listed for a faked
 * position, the sort dialog and category picker changing the request, a relocation replacing the
 * list, and the located city's banner. locate() runs before the screens are built, because the
 * list is requested for wherever the device is. The list helpers come from SearchTest.
 */
package com.baidu.shenbian.search;

import static com.baidu.shenbian.search.SearchTest.firstShop;
import static com.baidu.shenbian.search.SearchTest.list;
import static com.baidu.shenbian.search.SearchTest.listShows;
import static com.baidu.shenbian.search.SearchTest.rows;
import static com.baidu.shenbian.search.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity;
import com.baidu.shenbian.activity.ExpandableListViewActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.SearchNearIndexActivity;
import com.baidu.shenbian.activity.TaskWebActivity;
import com.baidu.shenbian.location.LocationHelper;

/** The nearby shops tab with its promotion banner. */
public class NearbyTest extends AppTestCase {

	@Test
	public void nearbyShopsNearestFirstWithSortAndCategory() {
		locate(39.915, 116.404);
		DiscoveryMainIndexActivity d = Robolectric.buildActivity(DiscoveryMainIndexActivity.class).setup().get();
		// The nearby page is the current activity of the discovery tab host.
		SearchNearIndexActivity a = (SearchNearIndexActivity) d.getLocalActivityManager().getCurrentActivity();
		ListView list = list(a);
		waitFor("nearby shops", () -> rows(list) > 0);
		assertEquals("王府井小吃街", firstShop(list));
		assertFalse(listShows(list, "小南国"));

		// the sort chosen reaches the request
		a.findViewById(R.id.right_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("best rated first", () -> "老北京涮肉坊".equals(firstShop(list)));

		// the category picker answers the tab host, which hands the choice on to this page
		a.findViewById(R.id.left_btn).performClick();
		// The picker is started for result by the tab host, not by the page, so its intent is
		// taken from d and its result is fed back to d.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		ExpandableListViewActivity cats = Robolectric.buildActivity(ExpandableListViewActivity.class, pick).setup().get();
		text(cats, "丽人").performClick();
		shadowOf(d).receiveResult(pick, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
		// One row plus the new first shop shows the list was replaced by that category alone, not
		// merged with the earlier shops.
		waitFor("beauty shops", () -> "静雅美发沙龙".equals(firstShop(list)) && rows(list) == 1);
		assertTrue(screen(a), shows(a, "附近的丽人共1家"));
	}

	@Test
	public void relocatingListsTheNewPlacesShopsOnly() {
		locate(31.2385, 121.5015);
		DiscoveryMainIndexActivity d = Robolectric.buildActivity(DiscoveryMainIndexActivity.class).setup().get();
		SearchNearIndexActivity a = (SearchNearIndexActivity) d.getLocalActivityManager().getCurrentActivity();
		ListView list = list(a);
		waitFor("Shanghai shops", () -> listShows(list, "小南国"));

		// The refresh button reads the location again. All of the old place's shops must be gone,
		// not merely pushed down the list.
		locate(23.1322, 113.3262);
		a.findViewById(R.id.address_refresh).performClick();
		waitFor("Guangzhou shops", () -> listShows(list, "陶陶居"));
		assertFalse(screen(a), listShows(list, "小南国") || listShows(list, "新天地咖啡馆"));
	}

	/** Beyond the four cities of the hot tab: the start stores the located city, whose banner opens its page. */
	@Test
	public void bannerOfTheLocatedCityOpensItsPage() {
		locate(30.258, 120.163);
		// The location is fixed before the main screen starts, so the start can store the located
		// city.
		LocationHelper.getLocationHelper().getLocation();
		waitFor("location", () -> LocationHelper.getLocationHelper().isGetLocationOk());
		App.getPreference().setVersionCode(25);
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// The start has ended once sIsFirst is cleared and the tab bar exists.
		waitFor("home", () -> !App.sIsFirst && main.findViewById(R.id.tab1) != null);
		assertEquals("179", App.getPreference().getLastCityCode());
		// The tab hosts are nested: the main screen's current activity is the discovery group, and
		// the group's current activity is the nearby page.
		ActivityGroup d = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		SearchNearIndexActivity a = (SearchNearIndexActivity) d.getLocalActivityManager().getCurrentActivity();
		waitFor("nearby shops", () -> "湖畔面馆".equals(firstShop(list(a))));

		ViewPager banner = a.findViewById(R.id.vp);
		// The banner is filled after its data arrives, so the test waits for it to be visible with
		// at least one page.
		waitFor("banner", () -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		TaskWebActivity page = next(a, TaskWebActivity.class);
		assertTrue(screen(page), shows(page, "\"西湖寻味季\""));
	}
}
