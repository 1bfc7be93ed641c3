/*
 * Opens share sh4005, checks its text, comment rows, tag and counts, then praises, collects and
 * comments on it. A second instance of the same share must then show the praise count raised to
 * 16, the new comment and the collected state, so the changes must have reached the server.
 * Tapping the tag text must then start TagDetailActivity with that tag's id.
 */
package com.baidu.shenbian.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.ShareDetailActivity;
import com.baidu.shenbian.activity.TagDetailActivity;
import com.baidu.shenbian.view.AnimationButtonView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** One share with its tags, comments, praise and the collect button. */
public class ShareDetailTest extends UgcTestCase {

	private static ShareDetailActivity share(String id) {
		return Robolectric.buildActivity(ShareDetailActivity.class, new Intent().putExtra("shareId", id)).setup().get();
	}

	@Test
	public void showsAShareAndTakesPraiseCollectAndComments() {
		login("xiaofang", "abc123");
		ShareDetailActivity a = share("sh4005");
		// rowsShow builds each list row itself, because rows below the screen are not laid out and
		// a plain view search would miss them.
		waitFor("share sh4005", () -> shows(a, "羊肉鲜嫩不膻，冬天必吃。") && rowsShow(a, "馋了。") && shows(a, "老北京涮肉坊"));
		assertTrue(shows(a, "赞（15）"));
		assertTrue(shows(a, "回复（1）"));

		a.findViewById(R.id.zan).performClick();
		waitFor("praise", () -> shows(a, "已赞"));
		AnimationButtonView collect = (AnimationButtonView) a.findViewById(R.id.collect_layout);
		collect.performClick();
		waitFor("collected", collect::getState);

		String said = "看着就暖和" + System.nanoTime();
		((EditText) a.findViewById(R.id.share_comment_edit_text)).setText(said);
		a.findViewById(R.id.share_comment_text_view).performClick();
		waitFor("the comment in the list", () -> rowsShow(a, said) && shows(a, "回复（2）"));

		ShareDetailActivity again = share("sh4005");
		waitFor("the server's counts", () -> shows(again, "赞（16）") && rowsShow(again, said));
		assertTrue(((AnimationButtonView) again.findViewById(R.id.collect_layout)).getState());

		// clickText needs an exact text match, so this finds the tag label and not the shop name
		// 老北京涮肉坊.
		clickText(again, "老北京");
		Intent tag = shadowOf(again).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("t6004", tag.getStringExtra("tagId"));
	}
}
