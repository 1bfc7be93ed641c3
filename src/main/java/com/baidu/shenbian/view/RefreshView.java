/*
 * Stacks a TitleButtonView and a small spinner, centred in one frame, and swaps which one is
 * visible. mIsButtonHidden records whether reFresh itself hid the button, so reFreshFinish
 * restores only a button it hid, and a button the page hid itself stays hidden.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 标题栏上的刷新按钮：getButton()给出按钮本身（图片和点击由页面设置），
 * reFresh()时按钮换成转圈的进度条，reFreshFinish()时换回按钮。
 * 页面自己隐藏（GONE/INVISIBLE）的按钮在刷新结束后保持隐藏。
 */
public class RefreshView extends FrameLayout {

    private TitleButtonView mButton;
    private ProgressBar mProgressBar;
    private boolean mIsButtonHidden = false;

    public RefreshView(Context context) {
        super(context);
        init(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Created in code with null attributes, so its image and click behaviour are left to the
        // page through getButton.
        mButton = new TitleButtonView(context, null);
        addView(mButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner starts GONE, so only the button shows before the first refresh.
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TitleButtonView getButton() {
        return mButton;
    }

    /**
     * 显示刷新中状态；刷新中按钮不可见，也就不能再点。
     */
    public void reFresh() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (mButton.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the button's size in the frame while the spinner is
            // shown over the same spot.
            mButton.setVisibility(View.INVISIBLE);
            mIsButtonHidden = true;
        }
    }

    public void reFreshFinish() {
        mProgressBar.setVisibility(View.GONE);
        // A second reFresh leaves the flag set, and a reFreshFinish without an earlier reFresh
        // only hides the spinner.
        if (mIsButtonHidden) {
            mButton.setVisibility(View.VISIBLE);
            mIsButtonHidden = false;
        }
    }
}
