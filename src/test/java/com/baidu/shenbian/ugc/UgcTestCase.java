package com.baidu.shenbian.ugc;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowLooper;

/** Base of the comment and share tests: login through the login screen, list rows, started screens. */
public abstract class UgcTestCase extends AppTestCase {

	/** Lets the main looper's clock run a little (screens that finish after a short delay), then checks. */
	protected static boolean later(BooleanSupplier condition) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return condition.getAsBoolean();
	}

	protected static ListView listIn(Activity a) {
		// This returns the first ListView found depth first; on a screen with several lists it is
		// that one.
		return (ListView) find(a.getWindow().getDecorView(), v -> v instanceof ListView);
	}

	/** Clicks the list row at adapter position pos (header rows count), as a tap would. */
	protected static void clickRow(ListView list, int pos) {
		// The row is built fresh, not the one on screen, and the position doubles as the id.
		// Listeners that read the id get the position, not getItemId.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** The text of view id in the list row at adapter position pos. */
	protected static String rowText(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Whether a row of the activity's list, laid out or not (rows below the screen aren't), shows the text. */
	protected static boolean rowsShow(Activity a, String text) {
		ListView list = listIn(a);
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			// getView with no convertView builds every row, so rows off screen are searched too.
			// Each call inflates the whole list once.
			if (find(list.getAdapter().getView(pos, null, list), showing(text)) != null) {
				return true;
			}
		}
		return false;
	}

	protected static View viewWithText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), showing(text));
		assertNotNull("no view shows " + text, v);
		return v;
	}

	protected static void clickText(Activity a, String text) {
		viewWithText(a, text).performClick();
	}

	private static Predicate<View> showing(String text) {
		// This needs the whole text to be equal; a view that only contains the text does not
		// match.
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	private static View find(View v, Predicate<View> wanted) {
		// The search is depth first, parent before children, and returns the first match.
		if (wanted.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), wanted);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
