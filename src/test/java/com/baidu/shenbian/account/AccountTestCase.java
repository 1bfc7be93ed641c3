package com.baidu.shenbian.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.RegisterGetVcodeActivity;
import com.baidu.shenbian.activity.RegisterInfoActivity;
import com.baidu.shenbian.activity.RegisterSetPasswordActivity;
import com.baidu.shenbian.location.LocationHelper;

/** Screen steps the account, coupon and collection tests share: typing, logging in, registering. */
public abstract class AccountTestCase extends AppTestCase {

	/**
	 * Counts up within a run, so two numbers made in the same microsecond window still differ.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger();

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a missing handler
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	/**
	 * The page a group shows through its LocalActivityManager. Robolectric's shadow answers the
	 * page's getParent() with null; it is told the group, as a device would.
	 */
	protected static Activity page(ActivityGroup group) {
		Activity page = group.getLocalActivityManager().getCurrentActivity();
		// This must be set again after every tab switch, because each switch makes a new page
		// activity.
		shadowOf(page).setParent(group);
		return page;
	}

	/** The view of an id anywhere on screen, also inside the pages a group hosts. */
	protected static View view(View root, int id) {
		// The search is depth-first, so the first match in child order wins.
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = view(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root showing the text. */
	protected static View find(View root, String text) {
		// isShown also requires every ancestor to be visible. contains matches part of the text.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
				&& root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view, or the nearest of its parents that answers taps. */
	protected static void tap(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the list row showing the text, as the user would. */
	protected static void clickRow(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown\n" + screen(a), v);
		// Climbs to the direct child of the list, because the position is looked up by the row's
		// view.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		// performItemClick returns true only when the list has an item-click listener.
		assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
	}

	/** Puts the device at a place and waits until the app has the server's address for it. */
	protected static void locateApp(double lat, double lon) {
		locate(lat, lon);
		LocationHelper.getLocationHelper().getLocation();
		// The coordinates must match the request within 1e-6, so a location left from an earlier
		// call doesn't end the wait. bdx is compared with longitude and bdy with latitude.
		waitFor("location", () -> LocationHelper.getLocationHelper().isGetLocationOk()
				&& Math.abs(Double.parseDouble(LocationHelper.getLocationHelper().getbdx()) - lon) < 1e-6
				&& Math.abs(Double.parseDouble(LocationHelper.getLocationHelper().getbdy()) - lat) < 1e-6);
	}

	/** A phone number no account of this run holds yet. */
	protected static String newPhone() {
		// Example: a time part of 4821 and a counter of 7 give "13948210007", which has 11 digits.
		return String.format("139%04d%04d", System.nanoTime() / 1000 % 10000, PHONES.incrementAndGet());
	}

	/** The last code the stand-in server's SMS inbox holds for a phone. */
	protected static String smsCode(String phone) throws Exception {
		return get(baseUrl() + "/passport/sms?phonenum=" + phone);
	}

	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/**
	 * Registers a phone through the three registration screens (code, password, nickname); returns
	 * the password step, whose passport now holds the new account's session.
	 */
	protected static RegisterSetPasswordActivity register(String phone, String password, String nickname)
			throws Exception {
		RegisterGetVcodeActivity first = Robolectric.buildActivity(RegisterGetVcodeActivity.class).setup().get();
		type(first, R.id.user_phone_numble, phone);
		click(first, R.id.get_vcode_btn);
		// peek leaves the intent queued, so getNextStartedActivity below still receives it.
		waitFor("SMS code", () -> shadowOf(first).peekNextStartedActivity() != null);
		Intent next = shadowOf(first).getNextStartedActivity();
		RegisterSetPasswordActivity second = Robolectric.buildActivity(RegisterSetPasswordActivity.class, next)
				.setup().get();
		// The code is fetched only after the code request has gone through, so the inbox already
		// holds it.
		type(second, R.id.input_vcode, smsCode(phone));
		type(second, R.id.reg_password, password);
		type(second, R.id.reg_repassword, password);
		click(second, R.id.start_button);
		waitFor("registration", () -> shadowOf(second).peekNextStartedActivity() != null);
		RegisterInfoActivity third = Robolectric
				.buildActivity(RegisterInfoActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
		type(third, R.id.reg_pet_name, nickname);
		click(third, R.id.reg_complete_btn);
		waitFor("profile", third::isFinishing);
		return second;
	}
}
