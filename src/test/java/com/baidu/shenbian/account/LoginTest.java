/*
 * Drives the login page, the More page and the login placeholder through Robolectric against the
 * test server, then checks the session state. That state lives in PassportHelper, App.USER_ID, the
 * app preferences and the shared login preference. Each test first sets up a logged-in or
 * logged-out state with AccountTestCase helpers, then types, clicks and polls with waitFor for
 * replies that arrive asynchronously. The verify-code test reads the code out of the server's
 * picture with readCode, so no fixed code is needed. The error-message test calls the
 * PassportErrCode lookup directly.
 */
package com.baidu.shenbian.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.BaiduLoginActivity;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.MoreActivity;
import com.baidu.shenbian.activity.RegisterGetVcodeActivity;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportErrCode;
import com.baidu.shenbian.passport.PassportHelper;

/** Logging in and out with an account, the verify code after wrong passwords, shared login. */
public class LoginTest extends AccountTestCase {

	/**
	 * Reads "bduss" from the private "loginshare" preferences and gives null when none is stored;
	 * the logout test relies on that null.
	 */
	private static String sharedBduss() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginshare", Context.MODE_PRIVATE)
				.getString("bduss", null);
	}

	@Test
	public void logsInWithTheRightPasswordOnly() {
		// by phone number first: the next login page takes a plain account name again
		login("13800000002", "123456");
		assertEquals("u1002", App.USER_ID);
		PassportHelper.getPassportHelper().doLogout();
		// setup() takes the new page through create, start and resume, so its views exist before
		// anything is typed.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_username, "xiaoming");
		type(a, R.id.login_password, "12345");
		click(a, R.id.login_button);
		// The wrong password is reported by a toast only after the server replies, so the test
		// polls for it instead of asserting at once.
		waitFor("wrong password", () -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PassportHelper.getPassportHelper().isLogin());
		// A failed login leaves the page open.
		assertFalse(a.isFinishing());

		type(a, R.id.login_password, "123456");
		click(a, R.id.login_button);
		waitFor("login", a::isFinishing);
		assertTrue(PassportHelper.getPassportHelper().isLogin());
		// The second login replaces the user id with that of the account just used.
		assertEquals("u1001", App.USER_ID);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("xiaoming", App.getPreference().getUsrName());
		assertEquals("13800000001", App.getPreference().getPhoneNo());
		// the sign-in is shared with other apps through the login-share service
		assertEquals(PassportHelper.getBduss(), sharedBduss());
	}

	@Test
	public void asksForTheVerifyCodeAfterThreeWrongPasswords() throws Exception {
		String phone = newPhone();
		register(phone, "pass1234", "验证码" + phone.substring(7));
		PassportHelper.getPassportHelper().doLogout();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View vcode = a.findViewById(R.id.login_vcode);
		type(a, R.id.login_username, phone);
		// Three wrong passwords in a row bring up the verify-code field. Each round waits until
		// the login button is visible again before typing the next password.
		for (int i = 1; i <= 3; i++) {
			type(a, R.id.login_password, "wrong" + i);
			click(a, R.id.login_button);
			waitFor("wrong password " + i, () -> a.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
		}
		assertEquals(View.VISIBLE, vcode.getVisibility());
		assertTrue(AndroidPassport.getPassport().getVerifyCodeImageUrl().startsWith(baseUrl() + "/passport/genimage?"));

		type(a, R.id.login_password, "pass1234");
		click(a, R.id.login_button);
		// Asserted without waiting: with the code field empty, this toast appears during the click
		// itself.
		assertEquals(a.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());

		type(a, R.id.login_vcode_test, "x");
		click(a, R.id.login_button);
		waitFor("wrong code", () -> "验证码不匹配，请重新输入验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PassportHelper.getPassportHelper().isLogin());

		// The picture URL is read again after the rejected code, so readCode decodes the picture
		// offered now.
		type(a, R.id.login_vcode_test, readCode(AndroidPassport.getPassport().getVerifyCodeImageUrl()));
		click(a, R.id.login_button);
		waitFor("login with the code", a::isFinishing);
		assertTrue(PassportHelper.getPassportHelper().isLogin());
	}

	@Test
	public void logoutFromMoreClearsTheBduss() {
		login("lili", "123456");
		assertFalse(PassportHelper.getBduss().isEmpty());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.id.login);
		assertFalse(PassportHelper.getPassportHelper().isLogin());
		// After logout the bduss reads as an empty string in both places, while the user id and
		// the shared value are null.
		assertEquals("", PassportHelper.getBduss());
		assertEquals("", App.getPreference().getBDuss());
		assertNull(App.USER_ID);
		assertNull(sharedBduss());
		// logged out, the same button opens the login page
		click(more, R.id.login);
		// Logged out, the same button now starts the login page instead of logging out.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginPlaceholderOpensTheLoginAndRegisterPages() {
		PassportHelper.getPassportHelper().doLogout();
		BaiduLoginActivity a = Robolectric.buildActivity(BaiduLoginActivity.class).setup().get();
		click(a, R.id.baidu_login_button);
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// register page's intent.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		click(a, R.id.leftTBV);
		assertEquals(RegisterGetVcodeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passportCodesGiveTheMessagesTheScreensShow() {
		assertEquals("登录成功", PassportErrCode.getErrCodeMsg(PassportErrCode.LOGIN_RESULT_OK));
		assertEquals("登录密码错误", PassportErrCode.getErrCodeMsg(4));
		assertEquals("请输入验证码", PassportErrCode.getErrCodeMsg(257));
		assertEquals("手机号已被绑定", PassportErrCode.getErrCodeMsg(130020));
		assertEquals("验证码输入错误", PassportErrCode.getErrCodeMsg(130003));
		// A code with no message of its own, such as 424242, falls back to the generic retry text.
		assertEquals(App.getContext().getString(R.string.operation_failed_and_retry),
				PassportErrCode.getErrCodeMsg(424242));
	}

	/** Reads the digits of the stand-in server's seven-segment verify-code picture. */
	private static String readCode(String url) throws Exception {
		// The picture is fetched straight from the URL the passport reports.
		BufferedImage img = ImageIO.read(new URL(url));
		// Index i holds the letters of the segments lit for digit i, so indexOf on a letter string
		// gives the digit.
		String[] digits = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
		// Offsets of the seven sampling points, for segments a to g in order, from a cell's left
		// edge and from six pixels below the top.
		int[][] probes = {{11, 1}, {20, 7}, {20, 22}, {11, 28}, {1, 22}, {1, 7}, {11, 15}};
		StringBuilder code = new StringBuilder();
		// Cells start at x = 8 and repeat every 28 pixels while a whole 22-pixel cell fits. A
		// 120-pixel-wide picture gives cells at 8, 36, 64 and 92, so four digits.
		for (int x = 8; x + 22 <= img.getWidth(); x += 28) {
			StringBuilder seg = new StringBuilder();
			for (int s = 0; s < 7; s++) {
				// The low byte of the RGB value is the blue channel; below 0x80 the pixel counts
				// as dark and its segment as lit.
				if ((img.getRGB(x + probes[s][0], 6 + probes[s][1]) & 0xff) < 0x80) {
					seg.append((char) ('a' + s));
				}
			}
			// If only b and c are lit, seg is "bc" and indexOf gives 1; a pattern missing from the
			// table appends -1.
			code.append(java.util.Arrays.asList(digits).indexOf(seg.toString()));
		}
		return code.toString();
	}
}
