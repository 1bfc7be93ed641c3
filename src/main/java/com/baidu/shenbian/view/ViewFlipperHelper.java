/*
 * Fills a ViewFlipper with a list of pages, sizes a DotView page indicator to match, and turns
 * horizontal flings on the flipper into page changes. Touch events go to a GestureDetector, whose
 * fling handler calls previous() or next(). Each successful move updates the indicator and
 * notifies an optional MoveToCallBack. A forward fling on the last page fires the optional
 * MoveToLastCallBack instead of moving. initLayout must run before any touch, next(), previous()
 * or isLast(), because those read the fields it sets.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.baidu.shenbian.R;

import java.util.ArrayList;

public class ViewFlipperHelper {
    /**
     * Minimum horizontal travel, in MotionEvent.getX units, for a fling to turn the page.
     */
    private static final int MAJOR_MOVE = 20;

    class FlingGestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            int deltaX = (int)(e2.getX() - e1.getX());
            // The fling must be mostly horizontal. For example, deltaX -50, velocityX -800 and
            // velocityY 100 pass both checks, and the negative velocity (finger moving left) goes
            // to next().
            if (Math.abs(deltaX) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    previous();
                } else {
                    next();
                }
                result = true;
            }
            return result;
        }
    }

    public static interface MoveToLastCallBack {
        public void exec();
    }

    public static interface MoveToCallBack {
        public void exec(int oldIndex, int lastIndex);
    }

    private MoveToLastCallBack mMoveToLastCallBack;
    private MoveToCallBack mMoveToCallBack;
    private DotView mDotView;
    private ViewFlipper mImageFlipper;
    private ArrayList<View> mViews;
    private Context mContext;
    private GestureDetector mGestureScanner;

    /**
     * Pages are added in list order at matching child indexes, so flipper index and list index
     * agree, and the indicator gets one dot per page.
     */
    public void initLayout(Context context, ViewFlipper viewFlipper, DotView dotView, ArrayList<View> views) {
        mContext = context;
        mViews = views;
        mImageFlipper = viewFlipper;
        mDotView = dotView;
        int len = mViews.size();
        mDotView.setMaxCount(len);
        for (int i = 0; i < len; i++) {
            mImageFlipper.addView(mViews.get(i), i);
        }
        mGestureScanner = new GestureDetector(new FlingGestureListener());
        mImageFlipper.setLongClickable(true);
        mImageFlipper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureScanner != null && mGestureScanner.onTouchEvent(event);
            }
        });
    }


    private boolean previous() {
        int oldIndex = mImageFlipper.getDisplayedChild();
        boolean success = false;
        // On the first page a backward fling does nothing, and no callback runs.
        if (oldIndex > 0) {
            mImageFlipper.setInAnimation(mContext, R.anim.view_transition_in_left);
            mImageFlipper.setOutAnimation(mContext, R.anim.view_transition_out_right);
            mImageFlipper.showPrevious();
            // The indicator is read back from the flipper after the move rather than computed from
            // oldIndex.
            mDotView.setIndex(mImageFlipper.getDisplayedChild());
            success = true;
            if (mMoveToCallBack != null) {
                // Receives the index before the move and the last valid index. For example, going
                // from page 2 to page 1 of five pages gives (2, 4).
                mMoveToCallBack.exec(oldIndex, mViews.size() - 1);
            }
        }
        return success;
    }

    private boolean next() {
        int oldIndex = mImageFlipper.getDisplayedChild();
        boolean success = false;
        // Pages do not wrap: a forward fling on the last page only reports the attempt through the
        // move-to-last callback.
        if (oldIndex < mViews.size() - 1) {
            mImageFlipper.setInAnimation(mContext, R.anim.view_transition_in_right);
            mImageFlipper.setOutAnimation(mContext, R.anim.view_transition_out_left);
            mImageFlipper.showNext();
            mDotView.setIndex(mImageFlipper.getDisplayedChild());
            success = true;
            if (mMoveToCallBack != null) {
                mMoveToCallBack.exec(oldIndex, mViews.size() - 1);
            }
        } else {
            if (mMoveToLastCallBack != null) {
                mMoveToLastCallBack.exec();
            }
        }
        return success;
    }

    public boolean isLast() {
        int index = mImageFlipper.getDisplayedChild();
        return index == (mViews.size() - 1);
    }
    
    public void setMoveToLast(MoveToLastCallBack callBack) {
        mMoveToLastCallBack = callBack;
    }
    
    public void setMoveTo(MoveToCallBack callBack) {
        mMoveToCallBack = callBack;
    }

}
