/*
 * Follows a signed-in user from the badge count on the person centre to the badge grid, into one
 * badge's page, and uses its promotion through a confirm dialog. A second page built from the same
 * intent must still show the badge as used and disabled. A badge without a promotion has no use
 * button in its layout.
 */
package com.baidu.shenbian.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.BadgeDetailActivity;
import com.baidu.shenbian.activity.BadgeListActivity;
import com.baidu.shenbian.activity.PersonCenterActivity;

/** A user's badge wall, a badge's page, using a badge's promotion once. */
public class BadgesTest extends PeopleTestCase {

	private static BadgeDetailActivity badge(Intent intent) {
		BadgeDetailActivity page = start(BadgeDetailActivity.class, intent);
		// Returns only once the detail text view is shown, which happens after the badge has
		// loaded.
		waitFor("badge page", () -> visible(page, R.id.tv_detail));
		return page;
	}

	@Test
	public void badgeWallOpensABadgeWhosePromotionIsUsedOnce() {
		login("xiaoming", "123456");
		PersonCenterActivity mine = start(PersonCenterActivity.class, new Intent().putExtra("flag", "1"));
		waitFor("my page", () -> shows(mine, "徽章 3"));
		click(mine.findViewById(R.id.person_badge));
		BadgeListActivity wall = next(mine, BadgeListActivity.class);
		assertEquals("u1001", wall.getIntent().getStringExtra("user_id"));
		GridView grid = (GridView) wall.findViewById(R.id.gridview);
		// The grid fills asynchronously, so the test polls until all three cells exist.
		waitFor("badges", () -> grid.getChildCount() == 3);

		// the third badge is b4, 夜猫子, with a promotion not used yet
		click(grid.getChildAt(2));
		// The tapped cell's badge id travels as the "badgeId" extra.
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals("b4", open.getStringExtra("badgeId"));
		BadgeDetailActivity page = badge(open);
		assertTrue(shows(page, "夜猫子"));
		assertTrue(shows(page, "凭此徽章到指定酒吧可获赠饮品一杯。"));
		Button use = (Button) page.findViewById(R.id.use_badge);
		assertEquals("使用（还可用1次）", use.getText().toString());

		click(use);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The button is disabled only after the confirmed use succeeds, hence the poll.
		waitFor("used", () -> !use.isEnabled());
		assertEquals(page.getString(R.string.badge_used), use.getText().toString());

		// A fresh page from the same intent shows whether the used state outlives the first page.
		BadgeDetailActivity later = badge(open);
		Button again = (Button) later.findViewById(R.id.use_badge);
		assertEquals(page.getString(R.string.badge_used), again.getText().toString());
		assertFalse(again.isEnabled());

		// a badge without a promotion has no use button
		BadgeDetailActivity plain = badge(new Intent().putExtra("badgeId", "b1"));
		assertTrue(shows(plain, "新人报到"));
		// A null lookup means the view is absent from the layout, not merely hidden.
		assertNull(plain.findViewById(R.id.use_badge));
	}
}
