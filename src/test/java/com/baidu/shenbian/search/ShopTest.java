/*
 * Exercises the shop screens under Robolectric against the server's fixed data: a shop's page with
 * its phones, map and commodities, favouriting, adding a shop that a search did not find, and the
 * recently viewed list. Each step builds the next activity from the intent the screen under test
 * started, so the intents pass from one activity to the next. Pickers opened for a result must
 * also get their result handed back with receiveResult before the calling screen shows the choice.
 * The shop helpers return only once the page has loaded, so assertions do not race the network.
 */
package com.baidu.shenbian.search;

import static com.baidu.shenbian.search.SearchTest.list;
import static com.baidu.shenbian.search.SearchTest.listShows;
import static com.baidu.shenbian.search.SearchTest.rows;
import static com.baidu.shenbian.search.SearchTest.tap;
import static com.baidu.shenbian.search.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.AddShopIndexActivity;
import com.baidu.shenbian.activity.AddShopSelectActivity;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.HistoryActivity;
import com.baidu.shenbian.activity.SearchResultActivity;
import com.baidu.shenbian.activity.ShareDetailActivity;
import com.baidu.shenbian.activity.ShopInfoActivity;
import com.baidu.shenbian.activity.ShopInfoCommodityListActivity;
import com.baidu.shenbian.activity.ShopMapLocationAcitivity;
import com.baidu.shenbian.dbcontroller.ShopHistoryController;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;

/** Shop detail, its commodities, add a shop, recently viewed shops. */
public class ShopTest extends AppTestCase {

	/**
	 * Builds and sets up the page, then blocks until the shop name is filled and the share list
	 * has no footer (its loading row), so callers see the fully loaded page.
	 */
	static ShopInfoActivity shop(Intent i) {
		ShopInfoActivity a = Robolectric.buildActivity(ShopInfoActivity.class, i).setup().get();
		// loaded once the shop has a name and the share list its last page (no loading row)
		waitFor("shop and its shares", () -> ((TextView) a.findViewById(R.id.shop_name_tv)).getText().length() > 0
				&& list(a).getFooterViewsCount() == 0);
		return a;
	}

	/**
	 * The shop page reads the id from the "shopId" extra.
	 */
	static ShopInfoActivity shop(String id) {
		return shop(new Intent(App.getApp(), ShopInfoActivity.class).putExtra("shopId", id));
	}

	/** Taps the row of a list that shows the text, as a finger on the list would. */
	static void tapRow(ListView list, String s) {
		// Only laid-out children are searched, so a row scrolled out of view is not found and the
		// test fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row, s) != null) {
				// Child index plus the first visible position gives the adapter position, e.g.
				// child 2 with first visible 5 clicks position 7.
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		fail("no row " + s);
	}

	/** Finishes a picker started for a result and hands its result back to the caller. */
	private static void pick(Activity caller, Class<? extends Activity> picker, String row) {
		// Takes the next activity started for a result and checks that it is the expected picker
		// before building it from that same intent.
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), i.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, i).setup().get();
		ListView list = p.findViewById(R.id.list);
		waitFor(row, () -> text(list, row) != null);
		tapRow(list, row);
		// A tap must make the picker set its result and finish; that result is then delivered to
		// the caller as Android would.
		assertTrue(p.isFinishing());
		shadowOf(caller).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void shopDetailShowsInfoPhonesSharesAndMap() {
		ShopInfoActivity a = shop("s2002");
		// The counts in the titles come from the server's data for s2002: 3 dishes, 2 comments, 2
		// shares.
		assertTrue(screen(a), shows(a, "老北京涮肉坊") && shows(a, "东城区东直门内大街158号") && shows(a, "菜品（3）")
				&& shows(a, "点评（2）") && shows(a, "共2条分享"));
		assertTrue(listShows(list(a), "羊肉鲜嫩不膻，冬天必吃。") && listShows(list(a), "晚上七点排到了第二十桌。"));
		// The opening hours appear only after the more-content row is tapped.
		a.findViewById(R.id.more_content_layout).performClick();
		assertTrue(screen(a), shows(a, "11:00-次日02:00"));

		// two numbers: a tap offers both and dials the one chosen
		a.findViewById(R.id.shop_telephone_layout).performClick();
		AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second number, so the dial intent must carry that one.
		shadowOf(phones).clickOnItem(1);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64035678", dial.getData().toString());

		a.findViewById(R.id.shop_address_layout).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopMapLocationAcitivity.class.getName(), map.getComponent().getClassName());
		ShopMapLocationAcitivity m = Robolectric.buildActivity(ShopMapLocationAcitivity.class, map).setup().get();
		assertTrue(screen(m), shows(m, "老北京涮肉坊"));
		m.findViewById(R.id.walk_route).performClick();
		// The walk route hands off a geo URI that starts with the shop's coordinates.
		assertTrue(shadowOf(m).getNextStartedActivity().getData().toString().startsWith("geo:39.9412,116.4231?"));
	}

	@Test
	public void favouriteShopNeedsLoginAndTheServerKeepsIt() {
		// Logged out, the favourite tap stops at a login prompt and sends nothing.
		PassportHelper.getPassportHelper().doLogout();
		shop("s2006").findViewById(R.id.collect_shop_layout).performClick();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		login("xiaofang", "abc123");
		// Clearing the toast makes the following wait see only this tap's answer, not one left
		// from before.
		ShadowToast.reset();
		shop("s2006").findViewById(R.id.collect_shop_layout).performClick();
		waitFor("first answer", () -> ShadowToast.getTextOfLatestToast() != null);
		String first = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		// a new page shows what the server kept: the next tap undoes the first
		shop("s2006").findViewById(R.id.collect_shop_layout).performClick();
		waitFor("second answer", () -> ShadowToast.getTextOfLatestToast() != null);
		String second = ShadowToast.getTextOfLatestToast();
		// Whether the shop was already a favourite is unknown at the start, so either order
		// passes, as long as the second answer reverses the first.
		assertTrue(first + " / " + second, first.equals("收藏成功") ? second.equals("已取消收藏")
				: first.equals("已取消收藏") && second.equals("收藏成功"));
	}

	@Test
	public void commodityListOfTheShop() {
		ShopInfoActivity a = shop("s2002");
		// The dish row opens the commodity list with the shop's intent.
		tap(a, "菜品（3）");
		Intent i = shadowOf(a).getNextStartedActivity();
		ShopInfoCommodityListActivity c = Robolectric.buildActivity(ShopInfoCommodityListActivity.class, i).setup().get();
		ListView list = list(c);
		// Waits for exactly the 3 dishes the title counted.
		waitFor("commodities", () -> rows(list) == 3);
		assertTrue(listShows(list, "手切鲜羊肉") && listShows(list, "麻酱小料") && listShows(list, "糖蒜"));
		tapRow(list, "手切鲜羊肉");
		Intent share = shadowOf(c).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("c3004", share.getStringExtra("commodityId"));
		assertEquals("s2002", share.getStringExtra("shopId"));
		// a dish without pictures asks for one instead
		tapRow(list, "麻酱小料");
		assertNotNull("no dialog", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(c.getString(R.string.no_pic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void addTheShopASearchDidNotFind() {
		login("xiaoming", "123456");
		// a name the server has not seen, also when it outlives a test run
		String name = "鸿运小面馆" + System.currentTimeMillis() % 100000;
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(App.getApp(), SearchResultActivity.class).putExtra("what", name).putExtra("input", name)).setup().get();
		waitFor("no result", () -> shows(r, "抱歉，没有找到您要的商户"));
		// The add button on the empty result opens the add form with the searched name already
		// filled in.
		r.findViewById(R.id.no_result_add_shop).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		AddShopIndexActivity add = Robolectric.buildActivity(AddShopIndexActivity.class, i).setup().get();
		assertEquals(name, ((EditText) add.findViewById(R.id.shopname_et)).getText().toString());

		add.findViewById(R.id.province_et).performClick();
		// Picking the province Beijing also fills the city, so the next pick is the district.
		pick(add, AddShopSelectActivity.class, "北京");
		// Beijing is a city of its own: the district comes next
		assertTrue(screen(add), shows(add, "城市：北京"));
		add.findViewById(R.id.area_et).performClick();
		pick(add, AddShopSelectActivity.class, "朝阳区");
		add.findViewById(R.id.addshop_category).performClick();
		// The category is picked by hand because it takes two taps, a top category and then one of
		// its subcategories.
		Intent cat = shadowOf(add).getNextStartedActivityForResult().intent;
		AddShopSelectActivity p = Robolectric.buildActivity(AddShopSelectActivity.class, cat).setup().get();
		ListView list = p.findViewById(R.id.list);
		waitFor("categories", () -> text(list, "美食") != null);
		tapRow(list, "美食");
		// After the first tap the list shows the subcategories; laying out its rows again lets
		// tapRow find them among the children.
		shadowOf(list).populateItems();
		tapRow(list, "小吃快餐");
		shadowOf(add).receiveResult(cat, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertTrue(screen(add), shows(add, "美食-小吃快餐"));

		add.findViewById(R.id.add_button).performClick();
		// Without an address the form only shows a toast and stays open.
		assertEquals("请填写商户地址", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.detail_address_et)).setText("朝阳区工体北路8号");
		add.findViewById(R.id.add_button).performClick();
		// The form finishes once the server accepts the shop, and it then starts the new shop's
		// page.
		waitFor("the new shop's page", () -> add.isFinishing());
		ShopInfoActivity s = shop(shadowOf(add).getNextStartedActivity());
		assertTrue(screen(s), shows(s, name) && shows(s, "朝阳区工体北路8号"));

		SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(App.getApp(), SearchResultActivity.class).putExtra("what", name)).setup().get();
		// A search by the new name must find exactly this one shop.
		waitFor("the new shop found", () -> shows(found, "共1家") && shows(found, name));
	}

	@Test
	public void recentlyViewedShopsNewestFirst() {
		// Cleared first so the count below holds whatever earlier runs stored.
		new ShopHistoryController(App.getApp()).clearHistory();
		shop("s2001");
		shop("s2003");
		// A second visit moves s2001 to the top instead of adding it again: 2 rows, s2001 above
		// s2003.
		shop("s2001");
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = h.findViewById(R.id.search_result_list);
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(text(list.getChildAt(0), "蜀香园川菜馆"));
		assertNotNull(text(list.getChildAt(1), "转角咖啡"));
		tapRow(list, "转角咖啡");
		assertEquals("s2003", shadowOf(h).getNextStartedActivity().getStringExtra("shopId"));

		h.findViewById(R.id.rightTBV).performClick();
		// Confirming the clear dialog empties the history; the page is checked only after the main
		// looper has run the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen(h), shows(h, "浏览过的商户"));
	}

	@Test
	public void historyKeepsTheFiftyLatestShops() throws InterruptedException {
		ShopHistoryController h = new ShopHistoryController(App.getApp());
		h.clearHistory();
		// Inserts 51 shops, s0 to s50, each 2 ms after the last, so every insert has its own time.
		for (int i = 0; i <= 50; i++) {
			ShopModel shop = new ShopModel();
			shop.id = "s" + i;
			shop.name = "店" + i;
			h.insertHistory(shop);
			Thread.sleep(2);
		}
		// The history keeps 50: the oldest, s0, is dropped, and the last row is the oldest kept,
		// s1.
		assertEquals(50, h.getCount());
		Cursor c = h.getAllHistoryItems();
		c.moveToLast();
		assertEquals("s1", c.getString(c.getColumnIndex("shop_id")));
		c.close();
		// Cleared again so these 50 rows do not reach later tests.
		h.clearHistory();
	}
}
