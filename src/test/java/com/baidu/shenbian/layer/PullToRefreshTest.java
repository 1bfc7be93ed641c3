package com.baidu.shenbian.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.view.PullToRefreshListView;

/** The pull-to-refresh list the list screens are built on, pulled with the finger. */
public class PullToRefreshTest extends AppTestCase {

	private PullToRefreshListView mList;

	private int mRefreshes;

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The pointer stays at x 100, so only y changes between events.
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		mList.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A pull from the top of the list by the given distance of the finger. */
	private void pull(float distance) {
		// A down event at y 10, then ten moves, gives the list a gradual pull as a finger would.
		touch(MotionEvent.ACTION_DOWN, 10);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, 10 + distance * i / 10);
		}
		touch(MotionEvent.ACTION_UP, 10 + distance);
	}

	private ViewGroup header() {
		return (ViewGroup) mList.getChildAt(0);
	}

	private String headerText() {
		// Child 1 of the header is its text. Child 0 is the part shown only while refreshing.
		return ((TextView) header().getChildAt(1)).getText().toString();
	}

	@Test
	public void eachFullPullRefreshesOnceUntilDone() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new PullToRefreshListView(a);
		String[] rows = new String[40];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "第" + i + "行";
		}
		mList.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
		mList.setOnRefreshListener(() -> mRefreshes++);
		a.setContentView(mList);
		// Layout has to run first so the header is measured and gets its negative top padding.
		ShadowLooper.idleMainLooper();
		// hidden above the list by its own height
		int hidden = header().getPaddingTop();
		assertTrue(hidden < 0);
		assertEquals(mList.getContext().getString(R.string.pull_to_list_pull_refresh), headerText());

		// a short pull springs back without refreshing
		pull(-hidden);
		ShadowLooper.idleMainLooper();
		assertEquals(0, mRefreshes);
		assertEquals(hidden, header().getPaddingTop());

		// a full pull refreshes once; pulling again while it refreshes does not
		pull(4 * -hidden + 40);
		assertEquals(1, mRefreshes);
		assertEquals(a.getString(R.string.refreshing), headerText());
		// While refreshing, the header is fully shown with top padding 0.
		assertEquals(0, header().getPaddingTop());
		assertEquals(View.VISIBLE, header().getChildAt(0).getVisibility());
		pull(4 * -hidden + 40);
		assertEquals(1, mRefreshes);

		// Completion restores the text, padding and hidden progress, so the next full pull
		// refreshes again.
		mList.onRefreshComplete();
		assertEquals(a.getString(R.string.pull_to_list_pull_refresh), headerText());
		assertEquals(hidden, header().getPaddingTop());
		assertEquals(View.GONE, header().getChildAt(0).getVisibility());
		pull(4 * -hidden + 40);
		assertEquals(2, mRefreshes);
	}
}
