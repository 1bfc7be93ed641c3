package com.baidu.shenbian.screens;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.location.LocationHelper;

/** What the screen tests share: following a start, reading and tapping list rows, logging in. */
public abstract class ScreenTestCase extends AppTestCase {

	/**
	 * Depth-first search for a view whose whole text equals the given text; it returns null when
	 * nothing matches.
	 */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a list screen's rows show, all of them (not only those laid out), one row a line. */
	public static String rows(Activity a) {
		// The first visible list is used, so a hidden list in the layout does not hide the real
		// one.
		AbsListView list = find(a.getWindow().getDecorView(), AbsListView.class);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView builds every row fresh, so rows that are not laid out are
			// read too; headers and footers count as rows.
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Only a visible view can match, but a hidden group's children are still searched.
	 */
	public static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden view and everything under it are left out of a row's text.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Newlines inside a text become spaces, so each adapter item stays on one line, as
			// rowIndex requires.
			sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Logs in through the login screen, as the user does. */
	public static void login(String user, String password) {
		AppTestCase.login(user, password);
		// The login returns before the app holds the user id, so this waits for the id to be set.
		waitFor("the user id", () -> App.USER_ID != null);
	}

	/** The page a web screen loads, fetched as its WebView would. */
	public static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Clicks the first list row that shows the text, as a tap does. */
	public static void clickRow(Activity a, String text) {
		AbsListView list = find(a.getWindow().getDecorView(), AbsListView.class);
		int i = rowIndex(a, text);
		// The row's index is passed as both its position and its id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The first list row that shows the text, drawn as the list draws it. */
	public static View row(Activity a, String text) {
		AbsListView list = find(a.getWindow().getDecorView(), AbsListView.class);
		return list.getAdapter().getView(rowIndex(a, text), null, list);
	}

	private static int rowIndex(Activity a, String text) {
		// split keeps empty lines that lie between other lines, so each line index still matches
		// an adapter position.
		String[] rows = rows(a).split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(text)) {
				return i;
			}
		}
		fail("no row shows " + text + "\n" + rows(a));
		// Unreachable, because fail throws; the return only satisfies the compiler.
		return -1;
	}

	/** Puts the device in Beijing, the city chosen, and waits until the app knows where it is. */
	public static void inBeijing() {
		locate(39.915, 116.404);
		App.getPreference().setLastCityCode("131");
		// The location is requested only when the app doesn't have one yet.
		if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
			LocationHelper.getLocationHelper().getLocation();
			waitFor("location", () -> LocationHelper.getLocationHelper().isGetLocationOk());
		}
	}
}
