/*
 * Tests keyword search with suggestions, searches handed in through a cloudResource extra, the
 * ten-entry search history, browsing by category and by area, paging and sorting on the result
 * screen. The static helpers at the top find a text in a view tree, tap the nearest clickable
 * ancestor, count the shop rows and read the result total. NearbyTest imports several of them.
 * Result screens are built from the intent that the entry screen or tab host started, and
 * results() waits until either a total or a sorry message shows.
 */
package com.baidu.shenbian.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.ExpandableListViewActivity;
import com.baidu.shenbian.activity.SearchEntryActivity;
import com.baidu.shenbian.activity.SearchResultActivity;
import com.baidu.shenbian.activity.SearchTabEntryActivity;

/** Search by keyword, browse by category or area, the result list. */
public class SearchTest extends AppTestCase {

	/** The first view under root that shows exactly this text. */
	static TextView text(View root, String text) {
		// The search is depth-first and stops at the first exact, whole-text match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = text(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static TextView text(Activity a, String s) {
		TextView t = text(a.getWindow().getDecorView(), s);
		// On failure the message carries a dump of the whole screen, to show what was there
		// instead.
		assertNotNull("no \"" + s + "\" on\n" + screen(a), t);
		return t;
	}

	/** Taps the text as a finger would: the click goes to the nearest view that listens for it. */
	static void tap(Activity a, String s) {
		View v = text(a, s);
		// The loop climbs parents until one has a click listener, so some ancestor of the text
		// must listen for clicks.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static SearchTabEntryActivity tabs() {
		return Robolectric.buildActivity(SearchTabEntryActivity.class).setup().get();
	}

	private static SearchResultActivity results(Intent i) {
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		// "共" appears in the total line and "抱歉" appears when nothing matched, so either one ends
		// the wait.
		waitFor("results", () -> shows(r, "共") || shows(r, "抱歉"));
		return r;
	}

	/** Rows of shops a list shows, its header and footer apart. */
	static int rows(ListView list) {
		// For example, 12 adapter items with one header and one footer count as 10 shops.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list of a result page (a list screen's "main" holds it). */
	static ListView list(Activity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.main)).getChildAt(0);
	}

	/** The number of shops the result page says the server found. */
	private static int total(Activity a) {
		String s = ((TextView) a.findViewById(R.id.total_text_view)).getText().toString();
		// The regex keeps the digits between 共 and 家, so "附近的火锅共1家" gives 1. Text without that
		// pattern stays whole, and parseInt then throws.
		return Integer.parseInt(s.replaceAll(".*共(\\d+)家.*", "$1"));
	}

	/** Whether any row of the list, on screen or not, shows the text. */
	static boolean listShows(ListView list, String s) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView builds every row, including those not laid out on screen.
			if (text(list.getAdapter().getView(i, null, list), s) != null) {
				return true;
			}
		}
		return false;
	}

	/** The name on the first shop row of a list. */
	static String firstShop(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows without a search_foodname view are passed over.
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.search_foodname);
			if (name != null) {
				return name.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void searchByKeywordWithSuggestions() {
		SearchTabEntryActivity tab = tabs();
		SearchEntryActivity entry = (SearchEntryActivity) tab.getLocalActivityManager().getCurrentActivity();
		EditText find = entry.findViewById(R.id.search_entry_find);
		find.setText("水煮");
		waitFor("shop suggestions", () -> shows(entry, "\"水煮鱼\""));
		tap(entry, "水煮鱼");
		assertEquals("水煮鱼", find.getText().toString());
		EditText at = entry.findViewById(R.id.search_entry_at);
		// The 在 field is focused before typing so that its own suggestions show.
		at.requestFocus();
		at.setText("中关");
		waitFor("area suggestions", () -> shows(entry, "\"中关村\""));
		tap(entry, "中关村");

		entry.findViewById(R.id.search_entry_button).performClick();
		// The tab host starts the result screen, and the intent must carry both the keyword and
		// the area.
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals("水煮鱼", next.getStringExtra("what"));
		assertEquals("中关村", next.getStringExtra("where"));
		SearchResultActivity r = results(next);
		assertTrue(screen(r), shows(r, "蜀香园川菜馆") && shows(r, "共1家"));
		// History is one string with "###" after each entry, newest last.
		assertTrue(App.getPreference().getSarchZhaoInput().endsWith("水煮鱼###"));
		assertTrue(App.getPreference().getSarchZaiInput().endsWith("中关村###"));
	}

	@Test
	public void searchHandedInFromOutside() {
		SearchResultActivity r = results(new Intent(App.getApp(), SearchResultActivity.class)
				.putExtra("cloudResource", "city_code=289&text=咖啡 "));
		// The city code from the extra is stored as the last city before the search runs.
		assertEquals("289", App.getPreference().getLastCityCode());
		assertTrue(screen(r), shows(r, "转角咖啡") && shows(r, "新天地咖啡馆") && shows(r, "共2家"));
		// plain text is the query itself
		SearchResultActivity plain = results(new Intent(App.getApp(), SearchResultActivity.class)
				.putExtra("cloudResource", "涮肉"));
		assertTrue(screen(plain), shows(plain, "老北京涮肉坊") && shows(plain, "共1家"));
	}

	@Test
	public void searchHistoryKeepsTheLastTenNewestFirst() {
		// Builds "k0###…k9###", a full history of ten entries with the oldest first. The list
		// shows the newest first, so row 0 is k9.
		StringBuilder old = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			old.append("k").append(i).append("###");
		}
		App.getPreference().setSarchZhaoInput(old.toString());
		SearchTabEntryActivity tab = tabs();
		SearchEntryActivity entry = (SearchEntryActivity) tab.getLocalActivityManager().getCurrentActivity();
		ListView list = entry.findViewById(R.id.search_entry_list);
		assertEquals("k9", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText());

		EditText find = entry.findViewById(R.id.search_entry_find);
		// a repeated search moves to the newest place and pushes nothing out
		find.setText("k3");
		entry.findViewById(R.id.search_entry_button).performClick();
		// k3 is taken from its slot and appended, so the count stays at ten.
		assertEquals("k0###k1###k2###k4###k5###k6###k7###k8###k9###k3###", App.getPreference().getSarchZhaoInput());
		// a new one pushes out the oldest
		find.setText("涮肉");
		entry.findViewById(R.id.search_entry_button).performClick();
		// Appending 涮肉 makes eleven, and the oldest entry, k0, is dropped.
		assertEquals("k1###k2###k4###k5###k6###k7###k8###k9###k3###涮肉###", App.getPreference().getSarchZhaoInput());
		// the empty 在 field of these searches left no entry
		assertEquals("", App.getPreference().getSarchZaiInput());

		// the clear button, labelled as such, empties the focused field's history
		find.setText("");
		// With the 找 field empty and focused, the button is labelled as clearing the history.
		find.requestFocus();
		assertEquals(entry.getString(R.string.clear_history), ((TextView) entry.findViewById(R.id.clear_btn)).getText());
		entry.findViewById(R.id.clear_btn).performClick();
		assertEquals("", App.getPreference().getSarchZhaoInput());
		// After clearing, only the footer is left in the adapter.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void browseByCategoryAndByArea() {
		SearchTabEntryActivity tab = tabs();
		text(tab, "分类").performClick();
		ExpandableListViewActivity cats = (ExpandableListViewActivity) tab.getLocalActivityManager().getCurrentActivity();
		waitFor("categories", () -> shows(cats, "\"美食\""));
		((ExpandableListView) cats.findViewById(R.id.main)).expandGroup(0);
		waitFor("sub-categories", () -> shows(cats, "\"火锅\""));
		// Tapping a sub-category makes the tab host start a result screen for it.
		tap(cats, "火锅");
		Intent next = shadowOf(tab).getNextStartedActivity();
		SearchResultActivity r = results(next);
		assertTrue(screen(r), shows(r, "老北京涮肉坊") && shows(r, "附近的火锅共1家"));

		// The same tab host switches its current activity to the area list.
		text(tab, "区域").performClick();
		ExpandableListViewActivity areas = (ExpandableListViewActivity) tab.getLocalActivityManager().getCurrentActivity();
		waitFor("districts", () -> shows(areas, "\"海淀区\""));
		text(areas, "海淀区").performClick();
		SearchResultActivity r2 = results(shadowOf(tab).getNextStartedActivity());
		assertTrue(screen(r2), shows(r2, "蜀香园川菜馆") && shows(r2, "转角咖啡") && !shows(r2, "老北京涮肉坊"));
	}

	@Test
	public void resultsPageOnToTheNextTen() {
		SearchResultActivity r = results(new Intent(App.getApp(), SearchResultActivity.class).putExtra("chid", "0"));
		ListView list = list(r);
		waitFor("first page", () -> rows(list) == 10);
		// Selecting the last item scrolls the list to its end, which loads the next page of
		// results.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("second page", () -> rows(list) > 10);
		// Two pages hold at most 20 shops, or fewer if the server found fewer: a total of 14 gives
		// 14.
		assertEquals(screen(r), Math.min(total(r), 20), rows(list));
	}

	@Test
	public void keywordResultsNearestFirstFromThePositionEveryRequestCarries() {
		locate(39.914, 116.411);
		SearchResultActivity r = results(new Intent(App.getApp(), SearchResultActivity.class).putExtra("what", "美食"));
		waitFor("location", () -> shows(r, "北京市"));
		// Tapping 默认 reorders the results by distance from the located position.
		text(r, "默认").performClick();
		waitFor("nearest first", () -> "王府井小吃街".equals(firstShop(list(r))));
		// A distance in metres shows the request carried the position.
		assertTrue(screen(r), screen(r).matches("(?s).*@search_distance \"\\d+m\".*"));
	}

	@Test
	public void sortTabAndAreaFilterNarrowTheResults() {
		locate(39.915, 116.404);
		SearchResultActivity r = results(new Intent(App.getApp(), SearchResultActivity.class).putExtra("chid", "0"));
		waitFor("location", () -> shows(r, "北京市"));
		// the located city's shops with coupons
		text(r, "优惠").performClick();
		waitFor("coupon shops", () -> shows(r, "共5家"));
		assertFalse(listShows(list(r), "王府井小吃街"));

		r.findViewById(R.id.left_btn).performClick();
		// The area picker is started for result by the result screen itself, so its result is fed
		// back there.
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		ExpandableListViewActivity areas = Robolectric.buildActivity(ExpandableListViewActivity.class, pick).setup().get();
		text(areas, "朝阳区").performClick();
		assertTrue(areas.isFinishing());
		shadowOf(r).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		// The district narrows the coupon results from 5 shops to 2, so the coupon filter still
		// applies alongside the area.
		waitFor("coupon shops in the district", () -> shows(r, "共2家"));
		assertTrue(screen(r), listShows(list(r), "三里屯时尚广场") && listShows(list(r), "静雅美发沙龙") && shows(r, "\"朝阳区\""));
	}
}
