package com.baidu.shenbian.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.location.LocationHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start-up and home tests: they begin as a new process of a new install would (AppTestCase forgets
 * the app's process-wide state after each test).
 */
public abstract class StartTestCase extends AppTestCase {

	/**
	 * The home as a "go home" intent (tab 0) opens it while the app runs, the guide seen and Beijing
	 * chosen.
	 */
	protected static MainIndexActivity home() {
		// These settings make the start skip the guide and the city page.
		App.sIsFirst = false;
		App.getPreference().setVersionCode(25);
		App.setLastCity("北京", "131");
		locate(39.915, 116.404);
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class, new Intent().putExtra("tab", 0))
				.setup().get();
		waitFor("the location", () -> LocationHelper.getLocationHelper().isGetLocationOk());
		// the splash timer ends in this test, not in a later one that starts afresh
		waitFor("the splash timer", () -> !main.limitWaitThread.isAlive());
		return main;
	}

	/** The activity shown in the content area of a tab host (ActivityGroup). */
	protected static Activity hosted(Activity group) {
		// Fails with a cast error when the activity is not an ActivityGroup, and returns null
		// before any child is started.
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** Builds the screen that the program started last (of this class), with the program's intent. */
	protected static <T extends Activity> T open(Class<T> screen) {
		// Pulls started intents off the application's queue and discards those for other screens.
		// The assertion fails once the queue is empty.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + screen.getSimpleName() + " was started", intent);
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the Discover page's top tab with this title (Hot, Nearby, Attention). */
	protected static void topTab(Activity discovery, String title) {
		// Every child of the tab bar must be a TextView, or the cast fails.
		ViewGroup tabs = (ViewGroup) discovery.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (((TextView) tab).getText().toString().equals(title)) {
				tab.performClick();
				return;
			}
		}
		throw new AssertionError("no top tab " + title);
	}

	/** A quick finger swipe from right to left across the view. */
	protected static void swipeLeft(View v) {
		// Idling first finishes pending layout, so the width is known. A width of zero would give
		// the swipe no distance.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float w = v.getWidth();
		float y = v.getHeight() / 2f;
		// The finger starts at 90% of the width and moves 20% every 10 ms, reaching 10% at 50 ms.
		// On a view 480 px wide that is 432 to 48 px.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.2f * i), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Idling again lets the page change settle before the caller checks it.
		ShadowLooper.idleMainLooper();
	}
}
