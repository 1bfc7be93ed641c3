/*
 * Stand-in for org.taptwo.android.widget.ViewFlow, a horizontal pager library not served by any
 * registry, in the locally changed form the code uses (with LastViewRightScrollListener).
 * Written from its caller, MainIndexActivity's first-run guide: it shows the adapter's views one
 * screen wide side by side, follows a horizontal drag, and on release settles on a view with a
 * Scroller (a fling moves one view, a slow drag settles on the nearest). A swipe towards the right
 * past the last view calls the LastViewRightScrollListener. All of the adapter's views are made
 * up front, which suits the short adapters it is used with.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

public class ViewFlow extends AdapterView<Adapter> {
    /** Called when the user swipes towards the right past the last view. */
    public interface LastViewRightScrollListener {
        void onLastViewRightScrolled();
    }

    /** Release speed from which a swipe moves one view, in dp per second. */
    private static final int SNAP_VELOCITY_DP = 600;

    private Adapter mAdapter;

    private int mCurrentScreen = 0;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    private int mTouchSlop;

    private int mMaximumVelocity;

    private int mSnapVelocity;

    private float mLastMotionX;

    private boolean mIsBeingDragged = false;

    /** How far the current drag has pulled beyond the last view, in pixels. */
    private float mOverScroll;

    private LastViewRightScrollListener mLastViewRightScrollListener;

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mSnapVelocity = (int) (SNAP_VELOCITY_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnLastViewRightScrollListener(LastViewRightScrollListener listener) {
        mLastViewRightScrollListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Makes one child per adapter position and shows the first. */
    @Override
    public void setAdapter(Adapter adapter) {
        // The library's ViewFlow registers a DataSetObserver on its adapter and follows later
        // changes to it. This stub builds the child views once, here, and does not listen to the
        // adapter. A change to the adapter's data shows only after setAdapter is called again.
        mAdapter = adapter;
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        mScroller.forceFinished(true);
        mCurrentScreen = 0;
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentScreen;
    }

    /** Shows the view at position at once, without scrolling. */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mCurrentScreen = clamp(position);
        scrollTo(mCurrentScreen * getWidth(), 0);
        invalidate();
    }

    /** Scrolls smoothly to the view at whichScreen, e.g. getSelectedItemPosition() + 1 for the next. */
    public void snapToScreen(int whichScreen) {
        mCurrentScreen = clamp(whichScreen);
        int delta = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, getChildCount() - 1));
    }

    private void snapToDestination() {
        int width = getWidth();
        snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, height);
        }
        if (mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mOverScroll = 0;
            // A touch during the settling scroll takes it over at once.
            mIsBeingDragged = !mScroller.isFinished();
            if (mIsBeingDragged) {
                mScroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
                mIsBeingDragged = true;
                mLastMotionX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            releaseVelocityTracker();
            break;
        default:
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            mOverScroll = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
                mIsBeingDragged = true;
                mLastMotionX = x;
            }
            if (mIsBeingDragged) {
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int max = (getChildCount() - 1) * getWidth();
                int target = getScrollX() + deltaX;
                if (target < 0) {
                    target = 0;
                } else if (target > max) {
                    mOverScroll += target - max;
                    target = max;
                }
                scrollTo(target, 0);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                int last = getChildCount() - 1;
                if (velocityX > mSnapVelocity && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -mSnapVelocity && mCurrentScreen < last) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    boolean pastLast = mCurrentScreen == last
                            && (velocityX < -mSnapVelocity || mOverScroll > getWidth() / 4);
                    snapToDestination();
                    if (pastLast && mLastViewRightScrollListener != null) {
                        mLastViewRightScrollListener.onLastViewRightScrolled();
                    }
                }
            }
            mIsBeingDragged = false;
            releaseVelocityTracker();
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                snapToDestination();
            }
            mIsBeingDragged = false;
            releaseVelocityTracker();
            return true;
        default:
            return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
