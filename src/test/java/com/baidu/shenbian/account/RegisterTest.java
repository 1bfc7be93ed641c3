/*
 * Walks through phone registration. The first step sends the phone number and asks for an SMS
 * code; the second takes that code and a password. Checks cover the phone-number format, a bound
 * number being sent to the login page with the number carried along, and the second step's local
 * password checks. They also cover the server refusing a wrong code. After a full registration,
 * the test confirms the new profile through an asynchronous get_user_information action and logs
 * in again with the new password.
 */
package com.baidu.shenbian.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.RegisterGetVcodeActivity;
import com.baidu.shenbian.activity.RegisterSetPasswordActivity;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.UserInfoModel;
import com.baidu.shenbian.passport.PassportHelper;

/** Registering a new account by mobile phone. */
public class RegisterTest extends AccountTestCase {

	@Test
	public void registersByPhoneAndTheNewUserLogsIn() throws Exception {
		PassportHelper.getPassportHelper().doLogout();
		String phone = newPhone();
		// substring(7) keeps the characters from index 7 on, four for an eleven-digit number, so
		// each run's nickname is tied to its fresh phone.
		String nickname = "新人" + phone.substring(7);
		// register returns the password step's page so the test can hand it the last step's
		// result.
		RegisterSetPasswordActivity second = register(phone, "secret88", nickname);
		assertTrue(PassportHelper.getPassportHelper().isLogin());
		assertEquals(phone, App.getPreference().getUsrName());
		// the last step's result closes the password step, which tells the first step registration ended
		shadowOf(second).receiveResult(new Intent(second, com.baidu.shenbian.activity.RegisterInfoActivity.class),
				Activity.RESULT_OK, null);
		assertTrue(second.isFinishing());
		// The password step passes 100 back to the first step as its result code.
		assertEquals(100, shadowOf(second).getResultCode());

		// The callback may run off the test thread, so the model is handed over in an
		// AtomicReference that waitFor polls.
		AtomicReference<BaseModel> info = new AtomicReference<>();
		BaseAction action = ActionFactory.getAction("get_user_information");
		action.addModelCallBack(new ModelCallBack() {
			@Override
			public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
				info.set(model);
			}
		});
		ActionController.asyncConnect(action);
		waitFor("user info", () -> info.get() != null);
		assertEquals(nickname, ((UserInfoModel) info.get()).getUserName());

		login(phone, "secret88");
		assertTrue(PassportHelper.getPassportHelper().isLogin());
		assertEquals(phone, App.getPreference().getPhoneNo());
		// The new account's id is none of the fixed accounts u1001 to u1004.
		assertFalse(App.USER_ID.matches("u100[1-4]"));
	}

	@Test
	public void aBoundPhoneIsSentToTheLoginPage() {
		RegisterGetVcodeActivity a = Robolectric.buildActivity(RegisterGetVcodeActivity.class).setup().get();
		// Seven digits fail the phone check, which shows its toast during the click, before any
		// request.
		type(a, R.id.user_phone_numble, "1380000");
		click(a, R.id.get_vcode_btn);
		assertEquals(a.getString(R.string.please_enter_correct_phonenum), ShadowToast.getTextOfLatestToast());

		type(a, R.id.user_phone_numble, "13800000002");
		click(a, R.id.get_vcode_btn);
		waitFor("bound-phone dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.phone_is_bind), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's work is posted to the main looper; running it here records the login
		// page's start before it is read.
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the bound number in the "tel_no" extra.
		assertEquals("13800000002", login.getStringExtra("tel_no"));
	}

	@Test
	public void theSecondStepChecksTheCodeAndPasswords() throws Exception {
		String phone = newPhone();
		RegisterGetVcodeActivity first = Robolectric.buildActivity(RegisterGetVcodeActivity.class).setup().get();
		type(first, R.id.user_phone_numble, phone);
		click(first, R.id.get_vcode_btn);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// take it and start the second step with the same extras.
		waitFor("SMS code", () -> shadowOf(first).peekNextStartedActivity() != null);
		RegisterSetPasswordActivity a = Robolectric
				.buildActivity(RegisterSetPasswordActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		// The second step shows the phone number passed on from the first.
		assertTrue(shows(a, phone));

		type(a, R.id.input_vcode, smsCode(phone));
		type(a, R.id.reg_password, "abc12345");
		type(a, R.id.reg_repassword, "abc12346");
		click(a, R.id.start_button);
		// Passwords that differ are refused locally, before any request.
		assertEquals(a.getString(R.string.password_not_the_same), ShadowToast.getTextOfLatestToast());
		type(a, R.id.reg_password, "abc12");
		type(a, R.id.reg_repassword, "abc12");
		click(a, R.id.start_button);
		// Five characters fall short of the six-character minimum.
		assertEquals(a.getString(R.string.password_at_last_six), ShadowToast.getTextOfLatestToast());

		// Picks a six-digit code sure to differ from the one sent: if the real code is 000000, the
		// test uses 111111.
		String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
		type(a, R.id.input_vcode, wrong);
		type(a, R.id.reg_password, "abc12345");
		type(a, R.id.reg_repassword, "abc12345");
		click(a, R.id.start_button);
		// The refusal toast joins the local failure prefix and the server's message.
		waitFor("refusal", () -> (a.getString(R.string.register_failed) + "验证码输入错误")
				.equals(ShadowToast.getTextOfLatestToast()));
		// A refused code starts no next page.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
