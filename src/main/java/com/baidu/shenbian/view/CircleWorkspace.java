/*
 * Declares a ViewFlipper whose pages are swapped by the framework's own flip timer, and onAutoRun
 * sets the slide animations and the interval before starting that timer.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.baidu.shenbian.R;

/**
 * 横向分页的轮播区，每页是一个用 addView 加入的 CellLayout，一次显示一页。
 * onAutoRun() 后每隔 AUTO_RUN_INTERVAL 毫秒向左滑到下一页，最后一页之后回到第一页。
 */
public class CircleWorkspace extends ViewFlipper {

    /**
     * Milliseconds handed to setFlipInterval, so each page stays on screen for four seconds.
     */
    private static final int AUTO_RUN_INTERVAL = 4000;

    public CircleWorkspace(Context context) {
        super(context);
    }

    public CircleWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播；少于两页时没有可切换的页，不轮播（否则唯一的一页会反复滑入）。
     */
    public void onAutoRun() {
        setInAnimation(getContext(), R.anim.view_transition_in_right);
        setOutAnimation(getContext(), R.anim.view_transition_out_left);
        setFlipInterval(AUTO_RUN_INTERVAL);
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
