/*
 * Tests the collection screens for the account "xiaoming": collected dishes grouped by shop, the
 * nearby map and list, and favourite shops ordered by newest and by distance. Each test logs in,
 * places the device where its ordering depends on it, builds the screen, waits for server data to
 * appear, and then checks the shown text or the intent a tap started.
 */
package com.baidu.shenbian.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.FavoriteShopActivity;
import com.baidu.shenbian.activity.FavoriteShopTabActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.MyCollectActivity;
import com.baidu.shenbian.activity.MyCollectTabActivity;
import com.baidu.shenbian.activity.ShopInfoActivity;

/** My collected dishes (list and nearby map) and my favourite shops. */
public class CollectTest extends AccountTestCase {

	@Test
	public void collectionsTabListsMyCollectedDishesByShop() {
		login("xiaoming", "123456");
		locateApp(39.987, 116.327);
		App.getPreference().setVersionCode(25);
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// The tab views exist only once the app's first start has completed, which clears
		// sIsFirst.
		waitFor("home", () -> !App.sIsFirst && main.findViewById(R.id.tab2) != null);
		click(main, R.id.tab2);
		waitFor("collections", () -> shows(main, "王府井小吃街"));
		// The count line is the resource format filled with 2, the number of dishes collected at
		// that shop.
		assertTrue(shows(main, String.format(main.getString(R.string.collects_food_count), 2)));

		View near = view(main.getWindow().getDecorView(), R.id.near_food_count_image_view);
		// The tapped view lives in a MyCollectActivity page hosted by main; giving that page main
		// as its parent routes the start through main, which is why main's started intent is
		// checked next.
		shadowOf((MyCollectActivity) near.getContext()).setParent(main);
		near.performClick();
		assertEquals(MyCollectTabActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyCollectionsShowOnTheMapAndInTheList() {
		login("xiaoming", "123456");
		locateApp(39.987, 116.327);
		MyCollectTabActivity a = Robolectric.buildActivity(MyCollectTabActivity.class).setup().get();
		// Only one collection lies near the set location, so the map label carries 1.
		waitFor("map", () -> shows(a, String.format(a.getString(R.string.collect_map_near), 1)));
		((android.view.ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
		// The list page of the second tab needs the group as its parent before it can load.
		page(a);
		waitFor("nearby list", () -> shows(a, "转角咖啡"));
		assertFalse(shows(a, "王府井小吃街"));
	}

	@Test
	public void favouriteShopsNewestAndNearest() {
		login("xiaoming", "123456");
		FavoriteShopTabActivity tabs = Robolectric.buildActivity(FavoriteShopTabActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		// The near tab is the last one added, so once its spec exists all three tabs are present.
		waitFor("tabs", () -> shadowOf(host).getSpecByTag(tabs.getString(R.string.favor_near)) != null);
		assertTrue(shows(tabs, tabs.getString(R.string.favor_my)));
		// The tab contents are taken as intents and built directly, rather than by switching tabs.
		Intent newest = shadowOf(shadowOf(host).getSpecByTag(tabs.getString(R.string.favor_new))).getContentAsIntent();
		Intent nearest = shadowOf(shadowOf(host).getSpecByTag(tabs.getString(R.string.favor_near))).getContentAsIntent();

		FavoriteShopActivity a = Robolectric.buildActivity(FavoriteShopActivity.class, newest).setup().get();
		waitFor("newest", () -> shows(a, "转角咖啡") && shows(a, "老北京涮肉坊"));
		// screen() lists views in layout order, so a smaller index means higher up the list.
		assertTrue(screen(a).indexOf("转角咖啡") < screen(a).indexOf("老北京涮肉坊"));
		tap(find(a.getWindow().getDecorView(), "老北京涮肉坊"));
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s2002", shop.getStringExtra("shopId"));

		// Moving the device before building the nearest list reverses the order seen in the newest
		// list.
		locateApp(39.94, 116.42);
		FavoriteShopActivity b = Robolectric.buildActivity(FavoriteShopActivity.class, nearest).setup().get();
		waitFor("nearest", () -> shows(b, "转角咖啡") && shows(b, "老北京涮肉坊"));
		assertTrue(screen(b).indexOf("老北京涮肉坊") < screen(b).indexOf("转角咖啡"));
	}
}
