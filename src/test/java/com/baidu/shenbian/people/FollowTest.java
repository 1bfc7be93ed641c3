/*
 * Checks following features against the server: the attention feed before and after login, and
 * following from a user's page and from the fans and following lists. It also covers paging of the
 * following list and the list of shares the user was included in. Each check of a change reopens a
 * screen, so it reads what the server now returns rather than the state the clicked screen set for
 * itself. userPage opens another user's page with flag 0 and returns once its history text shows.
 */
package com.baidu.shenbian.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.BeIncludeActivity;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity;
import com.baidu.shenbian.activity.FansOrAttentionListActivity;
import com.baidu.shenbian.activity.FansOrAttentionTabActivity;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.NewAttentionActivity;
import com.baidu.shenbian.activity.PersonCenterActivity;
import com.baidu.shenbian.activity.TagDetailActivity;
import com.baidu.shenbian.passport.PassportHelper;

/** The attention feed, a user's page with follow, the fans and following lists, "included in". */
public class FollowTest extends PeopleTestCase {

	private static PersonCenterActivity userPage(String userId) {
		PersonCenterActivity page = start(PersonCenterActivity.class,
				new Intent().putExtra("flag", "0").putExtra("user_id", userId));
		waitFor("user page", () -> visible(page, R.id.person_history_text));
		return page;
	}

	@Test
	public void feedShowsTheSharesOfFollowedUsersAfterLogin() {
		// Logging out first makes the feed open in its signed-out state, whatever earlier tests
		// left.
		PassportHelper.getPassportHelper().doLogout();
		DiscoveryMainIndexActivity discover = Robolectric.buildActivity(DiscoveryMainIndexActivity.class).setup().get();
		// The feed is hosted inside the discovery screen, so its login link starts an activity
		// from discover.
		NewAttentionActivity out = page(NewAttentionActivity.class, discover, new Intent());
		assertTrue(visible(out, R.id.no_login_layout));
		click(out.findViewById(R.id.login));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(discover).getNextStartedActivity().getComponent().getClassName());

		// xiaoming follows lili and xiaofang, not dawei: the feed holds their shares and comments,
		// newest first
		login("xiaoming", "123456");
		NewAttentionActivity feed = page(NewAttentionActivity.class, discover, new Intent());
		// Any author name at all means the feed has loaded.
		waitFor("feed", () -> !texts(feed.getWindow().getDecorView(), R.id.username, new ArrayList<>()).isEmpty());
		assertFalse(visible(feed, R.id.no_login_layout));
		View rows = feed.getWindow().getDecorView();
		for (String author : texts(rows, R.id.username, new ArrayList<>())) {
			// Every author must be a followed user; shares of unfollowed accounts must not appear.
			assertTrue(author, author.equals("莉莉") || author.equals("小芳"));
		}
		List<String> times = texts(rows, R.id.time, new ArrayList<>());
		List<String> sorted = new ArrayList<>(times);
		// Times are compared as strings in reverse order, which matches newest first only while
		// all times share one format.
		sorted.sort(Collections.reverseOrder());
		assertEquals(sorted, times);
	}

	/** The texts of the visible views with this id under root, in screen order. */
	private static List<String> texts(View root, int id, List<String> into) {
		// A view that is not visible is skipped along with all its children; the walk is depth
		// first in child order and adds to the shared list.
		if (root.getVisibility() == View.VISIBLE) {
			if (root.getId() == id && root instanceof TextView) {
				into.add(((TextView) root).getText().toString());
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					texts(((ViewGroup) root).getChildAt(i), id, into);
				}
			}
		}
		return into;
	}

	@Test
	public void followingFromAUsersPageShowsInTheServersLaterReplies() {
		login("dawei", "654321");
		PersonCenterActivity page = userPage("u1004");
		assertEquals("小芳", ((TextView) page.findViewById(R.id.base_title_tv)).getText().toString());
		assertTrue(shows(page, "金币：210"));
		assertTrue(shows(page, "Ta于"));
		// Exactly one of follow and unfollow is shown; the start state depends on what earlier
		// tests left on the server, so the loop toggles from whichever it finds.
		boolean following = visible(page, R.id.cancel_attention_btn);
		assertNotEquals(following, visible(page, R.id.add_attention_btn));

		// Two toggles bring the follow state back to where it started.
		for (int i = 0; i < 2; i++) {
			click(page.findViewById(following ? R.id.cancel_attention_btn : R.id.add_attention_btn));
			boolean now = !following;
			waitFor("follow " + now, () -> visible(page, R.id.cancel_attention_btn) == now);
			// A freshly opened page reads the state from the server, not from the screen that
			// clicked.
			PersonCenterActivity again = userPage("u1004");
			assertEquals(now, visible(again, R.id.cancel_attention_btn));
			assertEquals(!now, visible(again, R.id.add_attention_btn));
			following = now;
		}
	}

	@Test
	public void fansAndFollowingListsFollowAndUnfollowInline() {
		login("dawei", "654321");
		// Flag 1 opens the signed-in user's own page, which offers no follow button.
		PersonCenterActivity mine = start(PersonCenterActivity.class, new Intent().putExtra("flag", "1"));
		waitFor("my page", () -> visible(mine, R.id.person_history_text));
		assertTrue(shows(mine, "你于"));
		assertFalse(visible(mine, R.id.add_attention_btn) || visible(mine, R.id.cancel_attention_btn));
		click(mine.findViewById(R.id.person_fan_attention));
		FansOrAttentionTabActivity tabs = next(mine, FansOrAttentionTabActivity.class);
		Intent extras = tabs.getIntent();
		// The tab screen gets the user id, and tabIntent copies it with the flag into each list.
		assertEquals("u1003", extras.getStringExtra("u_fcrid"));

		// dawei's fan lili isn't followed back: the fans tab offers to follow her
		FansOrAttentionListActivity fans = start(FansOrAttentionListActivity.class, tabIntent(extras, 98));
		// Type 98 is the fans list; the follow button is found by its label, and the label changes
		// once the server accepts.
		waitFor("fans", () -> shows(fans, "莉莉"));
		click(text(fans, "＋关注"));
		waitFor("followed", () -> text(fans, "已关注") != null);

		// the following tab now lists her, and unfollowing her there sticks on the server
		FansOrAttentionListActivity following = start(FansOrAttentionListActivity.class, tabIntent(extras, 99));
		// Type 99 is the following list, which now includes the user just followed.
		waitFor("following", () -> shows(following, "莉莉") && shows(following, "小明"));
		View lili = text(following, "莉莉");
		// The button is sought under the parent of the name's parent, so the one clicked is in
		// that user's row.
		click(text((View) lili.getParent().getParent(), "－取消关注"));
		waitFor("unfollowed", () -> text(following, "未关注") != null);
		FansOrAttentionListActivity later = start(FansOrAttentionListActivity.class, tabIntent(extras, 99));
		waitFor("following again", () -> shows(later, "小明"));
		assertFalse(shows(later, "莉莉"));
	}

	@Test
	public void followingListLoadsItsNextPageAtTheBottom() throws Exception {
		// a new account follows 51 new accounts, one more than a page of 50
		List<String> follows = new ArrayList<String>();
		String follower = null;
		// Registers 52 accounts, i from 0 to 51: the first is the follower and the other 51 are
		// followed, one more than a page of 50. Phones run from 13700001000 to 13700001051.
		for (int i = 0; i <= 51; i++) {
			String phone = "1370000" + (1000 + i);
			get(baseUrl() + "/passport/applyregcode?phonenum=" + phone, null);
			// The SMS code is read back from the server's sms endpoint and then used to verify the
			// registration.
			String code = get(baseUrl() + "/passport/sms?phonenum=" + phone, null);
			String bduss = new JSONObject(get(baseUrl() + "/passport/phoneregverify?phonenum=" + phone + "&smscode=" + code
					+ "&username=page" + i + "&password=abc123", null)).getString("bduss");
			get(baseUrl() + "/app/activate?bduss=" + bduss, null);
			String id = new JSONObject(get(baseUrl() + "/app/getUserId?bduss=" + bduss, null)).getString("u_fcrid");
			if (follower == null) {
				follower = bduss;
			} else {
				follows.add(id);
			}
		}
		get(baseUrl() + "/app/addAttentionBatch?bduss=" + follower + "&u_fcrids=" + String.join(",", follows), null);
		String followerId = new JSONObject(get(baseUrl() + "/app/getUserId?bduss=" + follower, null)).getString("u_fcrid");

		FansOrAttentionListActivity following = start(FansOrAttentionListActivity.class,
				new Intent().putExtra("type", 99).putExtra("flag", "0").putExtra("u_fcrid", followerId));
		ListView list = (ListView) following.findViewById(R.id.main);
		// The list has header or footer views, so data rows are counted on the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor("first page", () -> rows.getCount() == 50);
		// Robolectric does not scroll on its own: the list is moved to its last row and its items
		// are laid out. Its private scroll listener is then told the scroll has stopped, which is
		// what asks for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(list).populateItems();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", () -> rows.getCount() == 51);
	}

	/** The intent FansOrAttentionTabActivity gives the list of one of its tabs. */
	private static Intent tabIntent(Intent tabExtras, int type) {
		// Copies flag and u_fcrid from the tab screen's extras and sets the tab's type, 98 or 99
		// in these tests.
		return new Intent().putExtra("type", type).putExtra("flag", tabExtras.getStringExtra("flag"))
				.putExtra("u_fcrid", tabExtras.getStringExtra("u_fcrid"));
	}

	@Test
	public void includedInListsTheUsersSharesWithTheirTags() {
		login("xiaoming", "123456");
		PersonCenterActivity page = userPage("u1003");
		click(page.findViewById(R.id.person_include));
		BeIncludeActivity included = next(page, BeIncludeActivity.class);
		assertEquals("u1003", included.getIntent().getStringExtra("userId"));
		waitFor("shares", () -> shows(included, "早茶的虾饺一口一个。"));
		assertTrue(shows(included, "被收录（2）"));
		// The screen dump is the failure message when the tag is missing.
		assertTrue(screen(included), shows(included, "老字号"));
		click(text(included, "老字号"));
		// Tapping a tag starts TagDetailActivity with the tag's id in tagId.
		Intent tag = shadowOf(included).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("t6005", tag.getStringExtra("tagId"));
	}
}
