/*
 * Tests a shop's comment list, the detail pager that steps through its comments, and writing and
 * then editing one's own comment on the server. Each screen is built from the intent the previous
 * one started. The write screen's result is handed back to the list by hand, and the list
 * refreshes only after that. Comment texts get a nanoTime suffix, so the server checks find this
 * run's comment and not one from an earlier run.
 */
package com.baidu.shenbian.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.CommentDetailActivity;
import com.baidu.shenbian.activity.ShopCommentActivity;
import com.baidu.shenbian.activity.ShopInfoCommentListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A shop's comments, one comment at a time, and writing or editing one's own. */
public class CommentsTest extends UgcTestCase {

	/**
	 * The list reads the shop from "shop_id" and its status from "shop_status", here "1".
	 */
	private static ShopInfoCommentListActivity commentList(String shopId) {
		Intent i = new Intent().putExtra("shop_id", shopId).putExtra("shop_status", "1");
		return Robolectric.buildActivity(ShopInfoCommentListActivity.class, i).setup().get();
	}

	@Test
	public void readsAShopsCommentsAndStepsThroughThemOneByOne() {
		login("xiaoming", "123456");
		ShopInfoCommentListActivity list = commentList("s2002");
		// the server puts the reader's own comment first
		waitFor("comments of s2002", () -> shows(list, "老北京的味道，值得一去。") && shows(list, "排队太久。"));
		// The second row's text is kept to compare with the detail page after stepping right once.
		String second = rowText(listIn(list), 2, R.id.comment_content);

		clickRow(listIn(list), 1);
		CommentDetailActivity detail = next(list, CommentDetailActivity.class);
		assertTrue(shows(detail, "老北京的味道，值得一去。"));
		assertTrue(shows(detail, "小明"));
		assertTrue(shows(detail, "修改点评"));
		// The pager starts at page 1 of the list's total, and with no earlier comment the left
		// button is disabled.
		assertEquals("1", text(detail, R.id.cmt_cur_page));
		assertEquals(String.valueOf(list.mTotal), text(detail, R.id.cmt_total));
		assertFalse(detail.findViewById(R.id.left).isEnabled());

		detail.findViewById(R.id.right).performClick();
		assertEquals(second, text(detail, R.id.comment_list_item_comment_content));
		assertEquals("2", text(detail, R.id.cmt_cur_page));
		// Only one's own comment offers editing, so the second, another user's, does not.
		assertFalse(shows(detail, "修改点评"));
		detail.findViewById(R.id.left).performClick();
		assertTrue(shows(detail, "老北京的味道，值得一去。"));
	}

	/**
	 * Reads a view's text; it throws if the id is not a TextView on this screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void writesACommentFromTheListAndEditsIt() {
		login("xiaofang", "abc123");
		String said = "水煮鱼真不错" + System.nanoTime();
		ShopInfoCommentListActivity list = commentList("s2001");
		waitFor("comments of s2001", () -> shows(list, "菜量足") && shows(list, "写点评"));

		list.findViewById(R.id.rightTBV).performClick();
		// Peeking leaves the intent queued for next() and keeps it for the receiveResult below.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		ShopCommentActivity write = next(list, ShopCommentActivity.class);
		// A rating is required; without one the screen refuses to send (see the last test).
		write.findViewById(R.id.select_recommend).performClick();
		((EditText) write.findViewById(R.id.write_shop_comment)).setText(said);
		((EditText) write.findViewById(R.id.consumption_count)).setText("66");
		write.findViewById(R.id.write_shop_comment_button).performClick();
		waitFor("comment sent", () -> later(write::isFinishing));
		// Only after the result arrives does the list reload and put the new comment first with
		// its edit button.
		shadowOf(list).receiveResult(started, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		waitFor("my comment first in the list", () -> shows(list, said) && shows(list, "修改点评"));

		// With a comment of one's own, the same title button opens the editor filled with that
		// comment's text.
		list.findViewById(R.id.rightTBV).performClick();
		started = shadowOf(list).peekNextStartedActivityForResult().intent;
		ShopCommentActivity edit = next(list, ShopCommentActivity.class);
		EditText text = (EditText) edit.findViewById(R.id.write_shop_comment);
		assertEquals(said, text.getText().toString());
		text.setText("改一下：" + said);
		edit.findViewById(R.id.write_shop_comment_button).performClick();
		waitFor("comment edited", () -> later(edit::isFinishing));
		shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("改一下：" + said, rowText(listIn(list), 1, R.id.comment_content));

		ShopInfoCommentListActivity again = commentList("s2001");
		waitFor("the edit kept by the server", () -> shows(again, "改一下：" + said));
		// The quotes match only the whole old text, so the edited text, which contains it, does
		// not count.
		assertFalse(screen(again).contains("\"" + said + "\""));
	}

	@Test
	public void refusesACommentWithoutRatingOrText() {
		login("lili", "123456");
		ShopCommentActivity write = Robolectric.buildActivity(ShopCommentActivity.class,
				new Intent().putExtra("shop_id", "s2003")).setup().get();
		((EditText) write.findViewById(R.id.write_shop_comment)).setText("还行");
		// With text but no rating the screen stops before sending and asks for a rating.
		write.findViewById(R.id.write_shop_comment_button).performClick();
		assertEquals(write.getString(R.string.choose_recommend), ShadowToast.getTextOfLatestToast());

		((EditText) write.findViewById(R.id.write_shop_comment)).setText("");
		write.findViewById(R.id.select_general).performClick();
		write.findViewById(R.id.write_shop_comment_button).performClick();
		// With a rating but no text the toast asks for content, and the screen stays open.
		waitFor("the server's refusal", () -> write.getString(R.string.write_comment_content).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
	}
}
