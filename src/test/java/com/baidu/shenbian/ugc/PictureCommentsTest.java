/*
 * Drives NewPictureCommentsActivity under Robolectric. Each test signs in, opens one picture's
 * comments with the extras the tag page passes, waits for the seeded comments, then sends text
 * through the comment dialog. send() types into the dialog and presses ok, returning the same
 * dialog so a caller can check that it stayed open.
 */
package com.baidu.shenbian.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.NewPictureCommentsActivity;
import com.baidu.shenbian.activity.TagDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments on a share's picture, as the tag page opens them; sending and replying. */
public class PictureCommentsTest extends UgcTestCase {

	private static NewPictureCommentsActivity comments(String pictureId) {
		// p_fcrid carries the picture id, and tag t6001 goes along as the tag page would pass it.
		Intent i = new Intent().putExtra("p_fcrid", pictureId).putExtra(TagDetailActivity.TAG_ID_FIELD, "t6001");
		return Robolectric.buildActivity(NewPictureCommentsActivity.class, i).setup().get();
	}

	/**
	 * append adds to what the field already holds, so a reply dialog's prefix stays in front of
	 * the typed text.
	 */
	private static Dialog send(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.comment)).append(text);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	@Test
	public void listsAPicturesCommentsAndSendsOne() {
		login("lili", "123456");
		NewPictureCommentsActivity a = comments("p5001");
		waitFor("comments of p5001", () -> shows(a, "看着就好吃！") && shows(a, "回复小芳：好呀！"));

		// The nanoTime suffix makes the text unique, so a comment left by an earlier run cannot
		// satisfy the wait.
		String said = "我也想去" + System.nanoTime();
		a.findViewById(R.id.new_comment_frame).performClick();
		send(ShadowDialog.getLatestDialog(), said);
		waitFor("the sent comment in the list", () -> shows(a, said));
		assertEquals(a.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesWithoutSendingThePrefixAndRefusesAnEmptyComment() {
		login("dawei", "654321");
		NewPictureCommentsActivity a = comments("p5003");
		waitFor("comments of p5003", () -> shows(a, "这家店环境不错。"));

		a.findViewById(R.id.new_comment_frame).performClick();
		// Blank text must be refused with a toast while the dialog stays open for another try.
		Dialog empty = send(ShadowDialog.getLatestDialog(), "  ");
		assertEquals(a.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isShowing());
		empty.dismiss();

		// getView builds row 1 off screen, and its repay view opens a reply to that comment's
		// author.
		listIn(a).getAdapter().getView(1, null, listIn(a)).findViewById(R.id.repay).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		assertEquals("回复小明：", ((EditText) reply.findViewById(R.id.comment)).getText().toString());
		String said = "确实" + System.nanoTime();
		send(reply, said);
		// the server shows a reply with its own prefix: a prefix sent along would stand twice
		waitFor("the reply in the list", () -> shows(a, "\"回复小明：" + said + "\""));
	}
}
