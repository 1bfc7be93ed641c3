/*
 * Checks the new-message notification with id 252 and the in-site mail list. In the first test one
 * user unfollows, follows and unfollows another through posted actions, which leaves the second
 * user an unread message. After that user logs in, a notification appears whose intent opens
 * MsgTabActivity with the count. App's getSystemMsg, called by reflection with the clock moved to
 * noon, posts the same count again. The mail tests open the mail tab by hand, delete one mail from
 * its page and another by long press, and reopen the list to see that the deletion was kept.
 */
package com.baidu.shenbian.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.MailDetailActivity;
import com.baidu.shenbian.activity.MailListActivity;
import com.baidu.shenbian.activity.MsgTabActivity;
import com.baidu.shenbian.model.BaseModel;

/** The new-message notification after login and on App's timer, in-site mail read and deleted. */
public class MessagesTest extends PeopleTestCase {

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/** The count of new messages notification 252 tells of, checked against the screen it opens. */
	private static int notifiedCount() {
		// Cross-checks the notification text against the count extra of the intent it opens: the
		// text must be the format string filled with that extra, so any other number fails.
		Notification n = notifications().getNotification(252);
		String text = shadowOf(n).getContentText().toString();
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MsgTabActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("IsSystemMsgShow", false));
		assertEquals(String.format("您有%s条新消息，点击查看", open.getStringExtra("SystemMsgTotle")), text);
		// parseInt throws if the extra is not a decimal number.
		return Integer.parseInt(open.getStringExtra("SystemMsgTotle"));
	}

	@Test
	public void newMessagesAreNotifiedAfterLoginAndOnAppsTimer() {
		// dawei starts following xiaofang anew, which leaves her an unread message, and stops again
		login("dawei", "654321");
		// Removing first makes the follow a new one whatever the earlier state was; the final
		// removal leaves things as they were.
		String[] steps = {"delAttention", "addAttention", "delAttention"};
		boolean[] done = new boolean[steps.length];
		for (int i = 0; i < steps.length; i++) {
			// A final copy of i, because the callback and the wait lambda cannot capture the
			// changing loop variable.
			final int n = i;
			BaseAction follow = ActionFactory.getAction(steps[i]);
			follow.setActionHttpPost();
			follow.addPostParams("u_fcrid", "u1004");
			follow.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
					// Only a reply that isRightModel sets the flag; a failed reply leaves it false
					// and the wait fails.
					done[n] = model.isRightModel();
				}
			});
			// Each request is awaited before the next is sent, so the three steps reach the server
			// in order.
			ActionController.asyncConnect(follow);
			waitFor(steps[i], () -> done[n]);
		}

		// Clears any earlier notification, so the wait below sees only the one posted after this
		// login.
		manager().cancel(252);
		login("xiaofang", "abc123");
		waitFor("notification after login", () -> notifications().getNotification(252) != null);
		int unread = notifiedCount();
		// At least one unread message, because other unread mail may already exist.
		assertTrue(unread >= 1);

		// App asks again every half hour between 9:00 and 21:00: let it be noon and run its check
		manager().cancel(252);
		TimeZone zone = TimeZone.getDefault();
		// The current UTC hour comes from epoch milliseconds; GMT offset 12 minus that hour puts
		// local time in hour 12. For example, UTC hour 3 gives GMT+9 and UTC hour 20 gives GMT-8.
		int utcHour = (int) (System.currentTimeMillis() / 3_600_000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
		try {
			// Calls App's getSystemMsg by name through reflection, instead of waiting half an hour
			// for its timer.
			ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "getSystemMsg");
			waitFor("notification on the timer", () -> notifications().getNotification(252) != null);
		} finally {
			// Restores the time zone even when the wait fails, so later tests see the real zone.
			TimeZone.setDefault(zone);
		}
		// The timer's check must report the same count as the login did.
		assertEquals(unread, notifiedCount());
	}

	/** The mail tab of the message centre, as its TabHost starts it. */
	private static MailListActivity mailTab(MsgTabActivity centre) {
		// The tab is started through the centre's LocalActivityManager, and its decor view is
		// added to tabcontent so that its views count as shown.
		Window page = centre.getLocalActivityManager().startActivity("mail",
				new Intent(centre, MailListActivity.class));
		((ViewGroup) centre.findViewById(android.R.id.tabcontent)).addView(page.getDecorView());
		MailListActivity mail = (MailListActivity) centre.getLocalActivityManager().getActivity("mail");
		// Sets the centre as parent, so screens the tab starts are recorded on the centre's
		// shadow.
		shadowOf(mail).setParent(centre);
		return mail;
	}

	private static ListView list(View v) {
		// Depth-first search for the first ListView under v; returns null when there is none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void mailIsOpenedReadAndDeletedFromItsPage() {
		login("lili", "123456");
		MsgTabActivity centre = start(MsgTabActivity.class, new Intent());
		MailListActivity mails = mailTab(centre);
		waitFor("mail list", () -> shows(mails, "谢谢关注"));
		assertTrue(shows(mails, "小明"));
		assertTrue(visible(mails, R.id.noread));

		ListView rows = list(mails.getWindow().getDecorView());
		// Clicks position 1, the second row.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// The detail is started for a result through the centre, its parent, so the centre's
		// shadow records it.
		Intent open = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("m8203", open.getStringExtra("mail_mid"));
		MailDetailActivity detail = start(MailDetailActivity.class, open);
		waitFor("mail page", () -> shows(detail, "谢谢关注"));
		assertTrue(shows(detail, "小明"));

		click(detail.findViewById(R.id.rightTBV));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.is_delete_letter), shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("deleted", detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The centre receives the result by hand, which lets the list drop the deleted mail.
		shadowOf(centre).receiveResult(open, Activity.RESULT_OK, null);
		waitFor("mail gone from the list", () -> !shows(mails, "谢谢关注"));

		// A fresh message centre shows the empty-list text, so the deletion was kept.
		MailListActivity later = mailTab(start(MsgTabActivity.class, new Intent()));
		waitFor("empty mail list", () -> shows(later, later.getString(R.string.no_result_for_mail)));
	}

	@Test
	public void longPressDeletesAnyMailOfTheList() {
		login("xiaoming", "123456");
		MailListActivity mails = mailTab(start(MsgTabActivity.class, new Intent()));
		waitFor("mail list", () -> shows(mails, "周末聚餐") && shows(mails, "咖啡店推荐"));
		String screen = screen(mails);
		// The coffee mail must be listed above the dinner mail.
		assertTrue(screen.indexOf("咖啡店推荐") < screen.indexOf("周末聚餐"));

		// the last row
		ListView rows = list(mails.getWindow().getDecorView());
		// Calls the long-click listener directly for position 2, the last of the three rows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no delete dialog for the last mail", confirm);
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("deleted", () -> !shows(mails, "周末聚餐"));
		assertTrue(shows(mails, "咖啡店推荐"));

		MailListActivity later = mailTab(start(MsgTabActivity.class, new Intent()));
		waitFor("mail list again", () -> shows(later, "咖啡店推荐"));
		assertFalse(shows(later, "周末聚餐"));
	}
}
