/*
 * Tests the coupon screens: a shop's coupons and shares, the notice about nearby coupon shops, the
 * coupon centre with its brand, coupon and groupon tabs, sending a coupon by SMS or as a mailed
 * picture, and a groupon's web link. Each test builds its screen from an intent carrying an id,
 * waits until the server's data appears, and then checks the shown text, a dialog, a toast, a
 * notification or the intent a tap started. Only the sending test logs in; it logs out first so
 * that it can check the login prompt.
 */
package com.baidu.shenbian.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.ChainCouponListActivity;
import com.baidu.shenbian.activity.CouponInfoActivity;
import com.baidu.shenbian.activity.CouponTabActivity;
import com.baidu.shenbian.activity.CouponsListActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.activity.NewCouponInfoActivity;
import com.baidu.shenbian.activity.SearchResultActivity;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.passport.PassportHelper;

/** Shop coupons, the nearby-coupon notice, the coupon centre and coupon details. */
public class CouponTest extends AccountTestCase {

	/**
	 * Returns the Intent itself so callers can chain further extras, as the brand list does with
	 * its name.
	 */
	private static Intent with(Class<?> screen, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
	}

	@Test
	public void shopListsItsCouponsAndUsersCouponShares() {
		CouponsListActivity a = Robolectric.buildActivity(CouponsListActivity.class,
				with(CouponsListActivity.class, "shopId", "s2004")).setup().get();
		waitFor("coupon shares", () -> shows(a, "周末全场八折，快去抢！"));
		assertTrue(shows(a, "时尚广场购物满300送50"));
		// A tap on the coupon row itself, not on a share, opens the detail screen with that
		// coupon's fcrid.
		tap(find(a.getWindow().getDecorView(), "时尚广场购物满300送50"));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("cp9003", detail.getStringExtra("fcrid"));

		// only shares about coupons are listed, not every share of the shop
		CouponsListActivity b = Robolectric.buildActivity(CouponsListActivity.class,
				with(CouponsListActivity.class, "shopId", "s2001")).setup().get();
		// The total of 0 confirms that this shop has coupons but no coupon shares, so its plain
		// dish share must be absent.
		waitFor("shop coupons", () -> shows(b, "蜀香园满100减20") && shows(b, b.getString(R.string.coupons_total, 0)));
		assertFalse(shows(b, "水煮鱼超级入味"));
	}

	@Test
	public void nearbyCouponShopsAreNotified() {
		locateApp(39.987, 116.327);
		App.getPreference().setVersionCode(25);
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		waitFor("home", () -> !App.sIsFirst && main.findViewById(R.id.tab1) != null);
		// as the location thread does once the device has moved: the next location asks for coupon shops
		ReflectionHelpers.setStaticField(LocationHelper.class, "IS_GET_NEAR_BY_COUPON", true);
		// Asks for a fresh location, which with the flag set also fetches the coupon shops near
		// it.
		main.reLoaction();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is looked up by the id the app posts it under.
		waitFor("coupon notification", () -> shadowOf(nm).getNotification(255) != null);
		Notification n = shadowOf(nm).getNotification(255);
		// The text counts 2 shops with coupons near the set location.
		assertEquals(String.format(main.getString(R.string.coupon_click_format), 2),
				shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("source", 0));
		// the list it opens holds the shops it counted, with their distances
		SearchResultActivity shops = Robolectric.buildActivity(SearchResultActivity.class, open).setup().get();
		waitFor("the counted shops", () -> shows(shops, "共2家"));
		// On failure the assertion message is the screen dump; "km\"" matches a text view whose
		// text ends in a distance in km.
		assertTrue(screen(shops), shows(shops, "蜀香园川菜馆") && shows(shops, "转角咖啡") && shows(shops, "km\""));
	}

	@Test
	public void couponCentreShowsBrandsCouponsAndGroupons() {
		App.getPreference().setLastCityCode("131");
		CouponTabActivity a = Robolectric.buildActivity(CouponTabActivity.class).setup().get();
		waitFor("brands", () -> shows(a, "蜀香园") && shows(a, "静雅"));
		ViewGroup tabs = a.findViewById(R.id.tabs);
		// The centre has three tabs: brands, coupons and groupons.
		assertEquals(3, tabs.getChildCount());
		((View) find(a.getWindow().getDecorView(), "时尚广场").getParent()).findViewById(R.id.brand_logo).performClick();
		Intent brand = shadowOf(a).getNextStartedActivity();
		assertEquals(ChainCouponListActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("br8003", brand.getStringExtra("brand_id"));

		tabs.getChildAt(1).performClick();
		page(a);
		waitFor("coupons", () -> shows(a, "转角咖啡第二杯半价") && shows(a, "2家分店适用"));
		// The coupon list shows the one coupon for 2 branches, not the brand's other coupon.
		assertFalse(shows(a, "新天地咖啡双人下午茶"));
		tabs.getChildAt(2).performClick();
		page(a);
		waitFor("groupons", () -> shows(a, "团购站：老北京涮肉坊") && shows(a, "¥99.0"));
		// A shop whose coupon is not a groupon is left out of the groupon tab.
		assertFalse(shows(a, "新天地咖啡馆"));

		ChainCouponListActivity chain = Robolectric.buildActivity(ChainCouponListActivity.class,
				with(ChainCouponListActivity.class, "brand_id", "br8002").putExtra("brand_name", "转角咖啡")).setup().get();
		waitFor("brand coupons", () -> shows(chain, "转角咖啡第二杯半价") && shows(chain, "新天地咖啡双人下午茶"));
		clickRow(chain, "新天地咖啡双人下午茶");
		assertEquals("cp9007", shadowOf(chain).getNextStartedActivity().getStringExtra("fcrid"));
	}

	@Test
	public void couponIsSentToMyPhoneOrByMailOnceLoggedIn() {
		PassportHelper.getPassportHelper().doLogout();
		CouponInfoActivity a = Robolectric.buildActivity(CouponInfoActivity.class,
				with(CouponInfoActivity.class, "fcrid", "cp9002")).setup().get();
		waitFor("coupon", () -> shows(a, "转角咖啡第二杯半价"));
		assertTrue(shows(a, "购买任意饮品第二杯半价。"));
		assertTrue(shows(a, "转角咖啡") && shows(a, "新天地咖啡馆"));
		click(a, R.id.downloads_to_tell);
		// While logged out, the send button only opens a dialog asking the user to log in.
		assertEquals(a.getString(R.string.login_first_please),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		login("xiaoming", "123456");
		click(a, R.id.downloads_to_tell);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText phone = dialog.findViewById(R.id.phone_num);
		// Once logged in, the dialog's phone field starts with the account's own number.
		assertEquals("13800000001", phone.getText().toString());
		phone.setText("1380000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper applies the click's effect before the field's error is read.
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.photo_num_wrong), phone.getError().toString());
		phone.setText("13900001111");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A valid number goes to the server, and success is reported by a toast.
		waitFor("coupon sent", () -> a.getString(R.string.submission_success).equals(ShadowToast.getTextOfLatestToast()));

		// a coupon sent as a picture goes out by e-mail
		CouponInfoActivity b = Robolectric.buildActivity(CouponInfoActivity.class,
				with(CouponInfoActivity.class, "fcrid", "cp9005")).setup().get();
		waitFor("picture coupon", () -> shows(b, "蜀香园川菜馆"));
		// The button is clicked again on each poll until the screen starts something, since an
		// early click may start nothing.
		waitFor("picture", () -> {
			click(b, R.id.downloads_to_tell);
			return shadowOf(b).peekNextStartedActivity() != null;
		});
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("蜀香园4人套餐", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attached stream's path must name a file that exists and is not empty.
		assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void grouponDetailOpensItsWebPage() {
		NewCouponInfoActivity a = Robolectric.buildActivity(NewCouponInfoActivity.class,
				with(NewCouponInfoActivity.class, "fcrid", "cp9005")).setup().get();
		waitFor("groupon", () -> shows(a, "蜀香园4人套餐") && shows(a, "蜀香园川菜馆"));
		assertTrue(shows(a, "团购站"));
		click(a, R.id.coupon_goto_web);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web page address is built on the server's base URL, followed by the groupon's id.
		assertEquals(baseUrl() + "/web/groupon.html?id=cp9005", web.getDataString());
	}
}
