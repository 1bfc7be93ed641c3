package com.baidu.shenbian.activity;

import android.view.View;

/**
 * Views a screen switches between while loading content, on error, or when showing results.
 */
public interface LoadingViewInterface {
    void showLoadingView();

    void showLoadingErrView();

    void showMainView();

    void hiddenView();

    void showNetErrView();

    /**
     * Replaces what the retry button of the error view does.
     */
    void setReflashOnClick(View.OnClickListener listener);
}
