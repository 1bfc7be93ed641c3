/*
 * Turns a downward drag at the top of the list into a refresh. onTouchEvent tracks the gesture
 * with mIsPulling and mIsDragging, moves the header by changing its top padding, and moves
 * setState through idle, pull, release and refreshing. setState is the single place that changes
 * the header text, the spinner and the resting padding. While refreshing, touches go straight to
 * ListView, so no new pull can start until onRefreshComplete returns the state to idle.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shenbian.R;

/**
 * 下拉刷新列表：列表第一个header是刷新提示栏，平时隐藏在顶部之上。列表在顶部时向下拉，
 * 拉过提示栏高度后松手进入刷新状态并调用一次OnRefreshListener.onRefresh()，
 * 直到onRefreshComplete()才回到空闲状态。
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Header states kept in mState, which decides the header text and whether touch handling is
     * bypassed.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** 手指移动距离与提示栏拉出距离之比 */
    private static final int PULL_RATIO = 2;

    private LinearLayout mHeaderView;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderTextView;
    /**
     * Measured once in init, and its negative is the idle top padding that hides the header
     * exactly.
     */
    private int mHeaderHeight;

    private int mState = STATE_IDLE;
    /**
     * True once the gesture started at the top or reached it, and only then do moves count toward
     * a pull.
     */
    private boolean mIsPulling = false;
    /**
     * Set on the first positive pull distance, after which the gesture is consumed until up or
     * cancel, even if the finger goes back above the start.
     */
    private boolean mIsDragging = false;
    /**
     * Reset when pulling starts mid-gesture, so the distance is counted from the point where the
     * top was reached rather than from touch down.
     */
    private float mStartY;

    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 10dp in pixels, for example 20px at density 2.0, used as the text padding on all sides
        // and therefore part of the measured header height.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);

        mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderProgressBar);

        mHeaderTextView = new TextView(context);
        mHeaderTextView.setPadding(padding, padding, padding, padding);
        mHeaderTextView.setText(R.string.pull_to_list_pull_refresh);
        mHeaderView.addView(mHeaderTextView);

        // The header's own height is both how far it hides above the list and how far it must be
        // pulled out before releasing refreshes.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();

        // Added before any header of the caller, so it is always list position 0 (BaseListView
        // relies on that when it maps clicks to data indexes).
        addHeaderView(mHeaderView, null, false);
        // Applies the idle padding of -mHeaderHeight, which hides the header before the first
        // layout.
        setState(STATE_IDLE);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 刷新结束，提示栏收回。不在刷新时调用也无妨。
     */
    public void onRefreshComplete() {
        setState(STATE_IDLE);
    }

    /**
     * Only IDLE and REFRESHING set the padding, because during a drag onTouchEvent sets the
     * padding itself before calling this with PULL or RELEASE.
     */
    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_IDLE:
                mHeaderProgressBar.setVisibility(View.GONE);
                mHeaderTextView.setText(R.string.pull_to_list_pull_refresh);
                setHeaderPadding(-mHeaderHeight);
                break;
            case STATE_PULL:
                mHeaderTextView.setText(R.string.pull_to_list_pull_refresh);
                break;
            case STATE_RELEASE:
                mHeaderTextView.setText(R.string.pull_to_list_loosen_refresh);
                break;
            case STATE_REFRESHING:
                mHeaderProgressBar.setVisibility(View.VISIBLE);
                mHeaderTextView.setText(R.string.refreshing);
                setHeaderPadding(0);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the top padding and keeps the other three, so a negative value shifts the
     * header's content up out of view.
     */
    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }

    /**
     * 列表显示在最顶端：第一个可见项就是提示栏，且没有向上滚出。
     */
    private boolean isAtTop() {
        // At position 0 the first child is the header, and an empty child list also counts as
        // being at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, the header stays open and every gesture acts as normal list scrolling.
        if (mState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down decides whether a pull can begin and records its start point.
                mIsPulling = isAtTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower in the list starts pulling once the top is reached.
                if (!mIsPulling && isAtTop()) {
                    mIsPulling = true;
                    mStartY = ev.getY();
                }
                if (mIsPulling) {
                    // Example: a finger 150px below mStartY gives distance 75, and with a 60px
                    // header the padding becomes 15 and the state RELEASE, while 100px gives 50,
                    // padding -10 and PULL.
                    int distance = (int) (ev.getY() - mStartY) / PULL_RATIO;
                    // Until the first positive distance, moves fall through to the list, so an
                    // upward drag from the top still scrolls normally.
                    if (distance > 0 || mIsDragging) {
                        if (!mIsDragging) {
                            // From here on the gesture belongs to the header: the list gets a
                            // cancel, so it neither scrolls nor clicks the row under the finger.
                            mIsDragging = true;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        if (distance > 0) {
                            setHeaderPadding(distance - mHeaderHeight);
                            setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                        } else {
                            // Once dragging, moving back to or above the start hides the header
                            // again, but the gesture stays consumed.
                            setState(STATE_IDLE);
                        }
                        // Returning true without calling super keeps the list from scrolling under
                        // the pull.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flags are read and then cleared first, so the next gesture starts fresh
                // whichever branch runs.
                boolean dragged = mIsDragging;
                mIsPulling = false;
                mIsDragging = false;
                if (dragged) {
                    // A cancel never refreshes, even past the threshold, and only a real lift in
                    // the RELEASE state does.
                    if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        setState(STATE_REFRESHING);
                        if (mOnRefreshListener != null) {
                            // Called once per release, and the listener must later call
                            // onRefreshComplete, or the header stays open and further pulls stay
                            // disabled.
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        setState(STATE_IDLE);
                    }
                    // Consumed so that the lift does not become a click on the row under the
                    // finger, since the list already got a cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
