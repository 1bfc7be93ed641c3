/*
 * Stacks a top view and a bottom view vertically and shows one at a time, cross-fading between
 * them with alpha animations. mState records which one is showing: false for the top (unclicked)
 * view and true for the bottom (clicked) one. setTopLayout and setBottomLayout must both be called
 * before setShowState or any switching method, because those methods dereference both views.
 * showUnClickedState and showClickedState force a given side, while changeLayout flips to the side
 * that is not current. Each fade lasts half the time passed to setAnimationDuarTime, or 100 ms by
 * default.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

/**
 * 动画按钮
 */
public class AnimationButtonView extends LinearLayout {
    
    public static boolean SHOW_TOP = false;
    
    private View mTopLayout;
    private View mBottomLayout;
    
    /**
     * True while the bottom view is the one shown.
     */
    private boolean mState;
    
    /**
     * Duration of each single fade; both fades of a switch start together and each runs this long.
     */
    private int mHalfAnimationDuarTime;
    
    public AnimationButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.LEFT);

        mHalfAnimationDuarTime = 100;
    }

    /**
     * Only the side not chosen is set GONE; the chosen side keeps whatever visibility it already
     * has.
     */
    public void setShowState(boolean bShow) {
        mState = bShow;
        if (mState) {
            mTopLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }
    
    public boolean getState() {
            return mState;
    }

    /**
     * 设置顶部layout
     */
    public void setTopLayout(View topLayout) {
        mTopLayout = topLayout;
        // Children are added in call order, so the top layout appears above the other only if it
        // is set first.
        addView(mTopLayout);
    }
    
    /**
     * 获取顶部layout
     */
    public View getTopLayout() {
        return mTopLayout;
    }

    /**
     * 设置底部layout
     */
    public void setBottomLayout(View bottomLayout) {
        mBottomLayout = bottomLayout;
        addView(mBottomLayout);
    }
    
    /**
     * 获取底部layout
     */
    public View getBottomLayout() {
        return mBottomLayout;
    }

    /**
     * 设置动画实现的时间
     */
    public void setAnimationDuarTime(int time) {
        // Values below 200 are raised to 200 and then halved: 150 gives 100 per fade, 500 gives
        // 250.
        time = time < 200 ? 200 : time;
        mHalfAnimationDuarTime = time / 2;
    }
    
    public void showUnClickedState() {
        // 未选中状态
        mState = false;
        // 淡出底部
        AnimationSet bottomAnimSet = new AnimationSet(true);
        AlphaAnimation bottomAnim = new AlphaAnimation(1.0f, 0.0f);
        bottomAnim.setDuration(mHalfAnimationDuarTime);
        // Fill-after holds the view at its final alpha once the fade ends, so the faded-out side
        // stays transparent until another animation runs on it.
        bottomAnim.setFillAfter(true);
        bottomAnim.setFillEnabled(true);
        bottomAnimSet.addAnimation(bottomAnim);
        
        mBottomLayout.startAnimation(bottomAnimSet);

        // Visibility switches right after the fades start, so the layout changes at once while the
        // alphas are still animating.
        mBottomLayout.setVisibility(View.GONE);
        mTopLayout.setVisibility(View.VISIBLE);
        // 淡入顶部
        AnimationSet topAnimSet = new AnimationSet(true);
        AlphaAnimation topAnim = new AlphaAnimation(0.0f, 1.0f);
        topAnim.setDuration(mHalfAnimationDuarTime);
        topAnim.setFillAfter(true);
        topAnim.setFillEnabled(true);
        topAnimSet.addAnimation(topAnim);

        mTopLayout.startAnimation(topAnimSet);
    }
    
    public void showClickedState() {
        // 选中状态
        mState = true;
        // 淡出顶部
        AnimationSet topAnimSet = new AnimationSet(true);
        AlphaAnimation topAnim = new AlphaAnimation(1.0f, 0.0f);
        topAnim.setDuration(mHalfAnimationDuarTime);
        topAnim.setFillAfter(true);
        topAnim.setFillEnabled(true);
        topAnimSet.addAnimation(topAnim);
        
        mTopLayout.startAnimation(topAnimSet);

        mTopLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        // 淡入底部
        AnimationSet bottomAnimSet = new AnimationSet(true);
        AlphaAnimation bottomAnim = new AlphaAnimation(0.0f, 1.0f);
        bottomAnim.setDuration(mHalfAnimationDuarTime);
        bottomAnim.setFillAfter(true);
        bottomAnim.setFillEnabled(true);
        bottomAnimSet.addAnimation(bottomAnim);

        mBottomLayout.startAnimation(bottomAnimSet);
    }
    
    public void changeLayout() {
        // A false state fades to the bottom layout, as showClickedState does; true fades back to
        // the top.
        if (!mState) {
            // 淡出顶部
            AnimationSet topAnimSet = new AnimationSet(true);
            AlphaAnimation topAnim = new AlphaAnimation(1.0f, 0.0f);
            topAnim.setDuration(mHalfAnimationDuarTime);
            topAnim.setFillAfter(true);
            topAnim.setFillEnabled(true);
            topAnimSet.addAnimation(topAnim);
            
            mTopLayout.startAnimation(topAnimSet);
            
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
            // 淡入底部
            AnimationSet bottomAnimSet = new AnimationSet(true);
            AlphaAnimation bottomAnim = new AlphaAnimation(0.0f, 1.0f);
            bottomAnim.setDuration(mHalfAnimationDuarTime);
            bottomAnim.setFillAfter(true);
            bottomAnim.setFillEnabled(true);
            bottomAnimSet.addAnimation(bottomAnim);
            
            mBottomLayout.startAnimation(bottomAnimSet);
        } else {
            // 淡出底部
            AnimationSet bottomAnimSet = new AnimationSet(true);
            AlphaAnimation bottomAnim = new AlphaAnimation(1.0f, 0.0f);
            bottomAnim.setDuration(mHalfAnimationDuarTime);
            bottomAnim.setFillAfter(true);
            bottomAnim.setFillEnabled(true);
            bottomAnimSet.addAnimation(bottomAnim);
            
            mBottomLayout.startAnimation(bottomAnimSet);

            mBottomLayout.setVisibility(View.GONE);
            mTopLayout.setVisibility(View.VISIBLE);
            // 淡入顶部
            AnimationSet topAnimSet = new AnimationSet(true);
            AlphaAnimation topAnim = new AlphaAnimation(0.0f, 1.0f);
            topAnim.setDuration(mHalfAnimationDuarTime);
            topAnim.setFillAfter(true);
            topAnim.setFillEnabled(true);
            topAnimSet.addAnimation(topAnim);

            mTopLayout.startAnimation(topAnimSet);
        }
        
        // Flipped after the fades so the next call goes the other way; this is plain negation.
        mState = mState ? false : true;
    }
}
