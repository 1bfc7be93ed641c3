/*
 * Stacks two inflated children in one frame and keeps only one of them visible: showLoading and
 * showLoadingError swap their visibility. The retry button inside the error view forwards its
 * clicks to whatever listener setRetryCallback installed.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;

/**
 * 页面局部的加载区：显示“加载中”（base_loading）或“加载失败”加重试按钮（base_loading_err，
 * 说明文字为其中的 tv_info，默认为 loading_err），与列表底部的加载条同样的外观。初始为加载中。
 */
public class LoadingLayout extends FrameLayout {

    private View mLoadingView;
    private View mLoadingErrorView;
    private Button mRetryButton;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the layout params come from this parent while the
        // views are added explicitly below in a fixed order.
        mLoadingView = inflater.inflate(R.layout.base_loading, this, false);
        mLoadingErrorView = inflater.inflate(R.layout.base_loading_err, this, false);
        // base_loading_err must contain btn01, otherwise mRetryButton is null and setRetryCallback
        // fails.
        mRetryButton = (Button) mLoadingErrorView.findViewById(R.id.btn01);
        // Default error text; a page may replace it through findViewById(R.id.tv_info).
        ((TextView) mLoadingErrorView.findViewById(R.id.tv_info)).setText(R.string.loading_err);
        addView(mLoadingView);
        addView(mLoadingErrorView);
        // Starting in the loading state leaves the error view GONE until a failure is reported.
        showLoading();
    }

    /**
     * Replaces any listener set before, so only the latest callback runs on a retry click.
     */
    public void setRetryCallback(View.OnClickListener listener) {
        mRetryButton.setOnClickListener(listener);
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingErrorView.setVisibility(View.GONE);
    }

    public void showLoadingError() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingErrorView.setVisibility(View.VISIBLE);
    }
}
