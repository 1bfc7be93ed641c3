package com.baidu.shenbian.activity;

/**
 * Views a screen switches between while loading content, on error, or when showing results.
 */
public interface LoadingViewInterface {
    void showLoadingView();

    void showLoadingErrView();

    void showMainView();

    void hiddenView();

    void showNetErrView();
}
