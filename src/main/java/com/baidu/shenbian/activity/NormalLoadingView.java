/*
 * Switches a screen between three stacked areas by visibility: a loading indicator, an error panel
 * with a retry button, and the main content. Each show method leaves exactly one of them visible,
 * and hiddenView hides all three. The views are looked up by fixed ids on the activity, so its
 * content view must already contain them when this object is built. The retry button refreshes
 * through the activity when the network is up. Without a network it asks the nearest handler among
 * the grandparent activity, the parent activity and the activity itself for a no-network dialog,
 * and falls back to a toast.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Util;

public class NormalLoadingView implements LoadingViewInterface {
	private View mLoadingErrView;
	private TextView mTextView;
	private View mLoadingView;
	private Activity act;
	private Button mButton;
	private View.OnClickListener reTrybuttonClickListener;
	private View mMainView;

	/**
	 * Activities implement this to be refreshed by the retry button or to show the no-network
	 * dialog.
	 */
	public interface IdisplayNetErrAndRefreshView {
		void refreshView();
		
		void showNoNetworkDialog();
	}

	NormalLoadingView(Activity activity) {
		mLoadingView = activity.findViewById(R.id.base_loading);
		mLoadingErrView = activity.findViewById(R.id.base_loading_err);
		mMainView = activity.findViewById(R.id.main);
		mButton = (Button)activity.findViewById(R.id.btn01);
		mTextView = (TextView) activity.findViewById(R.id.tv_info);
		act = activity;
		reTrybuttonClickListener = new Button.OnClickListener() {
			public void onClick(View v) {
				if (App.getApp().isNetWorkAvailable()) {
					if (act instanceof IdisplayNetErrAndRefreshView) {
						((IdisplayNetErrAndRefreshView) act).refreshView();
					} else {
						Util.showToast(act, act.getString(R.string.processing_failure));
					}
					
				} else {
					// 无网络时，由最外层能处理的页面显示无网络对话框
					if (act.getParent() != null && act.getParent().getParent() != null
							&& act.getParent().getParent() instanceof IdisplayNetErrAndRefreshView) {
						((IdisplayNetErrAndRefreshView) act.getParent().getParent()).showNoNetworkDialog();
					} else if (act.getParent() != null && act.getParent() instanceof IdisplayNetErrAndRefreshView) {
						((IdisplayNetErrAndRefreshView) act.getParent()).showNoNetworkDialog();
					} else if (act instanceof IdisplayNetErrAndRefreshView) {
						((IdisplayNetErrAndRefreshView) act).showNoNetworkDialog();
					} else {
						Util.showToast(act, act.getString(R.string.not_network));
					}
				}
			}
		};
	}

	@Override
	public void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingErrView.setVisibility(View.GONE);
		// Main content is INVISIBLE rather than GONE while loading, so it keeps its layout space.
		mMainView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showLoadingErrView() {
		mTextView.setText(R.string.loading_err);
		showErrView();
	}
	
	/**
	 * Only holds until the next error panel is shown, because showErrView enables the button
	 * again.
	 */
	public void setButtonClickFalse() {
		if(mButton != null){
			mButton.setEnabled(false);
		}
	}
	
	//显示错误页面的
	public void showLoadingErrView(String text) {
		mTextView.setText(text);
		showErrView();
	}
	
	private void showErrView(){
		// The listener is attached each time the panel is shown, so one set through
		// setReflashOnClick takes effect on the next error.
		mButton.setEnabled(true);
		mButton.setOnClickListener(reTrybuttonClickListener);
		mLoadingView.setVisibility(View.GONE);
		mLoadingErrView.setVisibility(View.VISIBLE);
		mMainView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showNetErrView() {
		mTextView.setText(R.string.not_network);
		showErrView();
	}

	@Override
	public void showMainView() {
		mLoadingView.setVisibility(View.GONE);
		mLoadingErrView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setReflashOnClick(View.OnClickListener listener) {
		reTrybuttonClickListener = listener;
	}

	@Override
	public void hiddenView() {
		mLoadingView.setVisibility(View.GONE);
		mLoadingErrView.setVisibility(View.GONE);
		mMainView.setVisibility(View.GONE);
	}
}
