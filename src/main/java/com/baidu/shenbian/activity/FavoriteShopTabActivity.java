/*
 * Hosts two tabs that each run FavoriteShopActivity with the same user ID and a different
 * "sort_type": SORT_BY_TIME first and SORT_BY_DISTANCE second. onCreate finishes at once if there
 * is no network. Otherwise it reads the extras and sets up the title, then either adds the tabs
 * directly or, when no user ID was passed, first fetches one with a GET_USER_ID POST request. That
 * request's callback stores the ID in App.USER_ID and then adds the tabs. initTitle must run
 * before showTab because it assigns mTabHost, which both tab builders use.
 */
package com.baidu.shenbian.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 收藏（tab页）：最新收藏、附近收藏
 * 
 * 
 */
public class FavoriteShopTabActivity extends TabActivity {
	private TabWidget mTabWidget;
	private TabHost mTabHost;
	private String mUserId;
	private String mUserName;
	private LoadingViewInterface mNormalLoadingView;
	/**
	 * FavoriteShopActivity sends these values as "sort_type" and compares against them to choose
	 * its request.
	 */
	public static final String SORT_BY_TIME = "0";
	public static final String SORT_BY_DISTANCE = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!App.getApp().isNetWorkAvailable()) {
			Util.showToast(this, getString(R.string.net_err));
			finish();
		} else {
			setContentView(R.layout.favorite_shop_tab_layout);
			mNormalLoadingView = new NormalLoadingView(this);
			initIntentDatas();
			initTitle();
			App.USER_BEHAVIOR.add("collection_click");
			// Without a user ID, the loading view stays up until mGetUserIdCallBack either adds
			// the tabs or reports a failure.
			if (Util.isEmpty(mUserId)) {
				mNormalLoadingView.showLoadingView();
				BaseAction action = ActionFactory.getAction(BaseAction.GET_USER_ID);
				action.setActionHttpPost();
				action.addModelCallBack(mGetUserIdCallBack);
				ActionController.asyncConnect(action);
			} else {
				showTab();
			}
		}
	}

	/**
	 * Tabs are added in call order, so the time tab is index 0 and the distance tab is index 1.
	 */
	private void showTab() {
		goToFavoriteShop();
		goToFavorShopNear();
	}

	/**
	 * 跳转到我的新收藏
	 */
	private void goToFavoriteShop() {
		// Hides the loading view shown while the user ID was being fetched.
		mNormalLoadingView.showMainView();
		Intent intent = new Intent();
		intent.setClass(this, FavoriteShopActivity.class);
		intent.putExtra("user_id", mUserId);
		intent.putExtra("sort_type", SORT_BY_TIME);
		// A custom indicator is used; its count badge is hidden and only the title text is shown.
		View view1 = View.inflate(this, R.layout.msg_tab_notification1, null);
		TextView number1 = (TextView) view1.findViewById(R.id.msg_number);
		number1.setVisibility(View.GONE);
		TextView tv = (TextView) view1.findViewById(R.id.title);
		tv.setText(R.string.favor_new);
		TabHost.TabSpec spec1 = mTabHost.newTabSpec(getString(R.string.favor_new)).setIndicator(view1).setContent(intent);
		mTabHost.addTab(spec1);
	}

	/**
	 * 跳转到附近的收藏
	 */
	private void goToFavorShopNear() {
		Intent intent = new Intent();
		intent.setClass(this, FavoriteShopActivity.class);
		intent.putExtra("user_id", mUserId);
		intent.putExtra("sort_type", SORT_BY_DISTANCE);
		View view2 = View.inflate(this, R.layout.msg_tab_notification2, null);
		TextView number2 = (TextView) view2.findViewById(R.id.msg_number);
		number2.setVisibility(View.GONE);
		TextView tv = (TextView) view2.findViewById(R.id.title);
		tv.setText(R.string.favor_near);
		TabHost.TabSpec spec2 = mTabHost.newTabSpec(getString(R.string.favor_near)).setIndicator(view2).setContent(intent);
		mTabHost.addTab(spec2);
	}

	public void initTitle() {
		TextView titleContentTextView = (TextView) this.findViewById(R.id.base_title_tv);
		// Shows "my favorites" when the ID belongs to the current user or no name was passed;
		// otherwise the name is formatted into the other-user title.
		if ((App.USER_ID != null && App.USER_ID.equals(mUserId)) || Util.isEmpty(mUserName)) {
			titleContentTextView.setText(this.getString(R.string.favor_my));
		} else {
			titleContentTextView.setText(String.format(getString(R.string.favor_other), mUserName));
		}
		TitleButtonView titleLeftButtonView = (TitleButtonView) this.findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteShopTabActivity.this.finish();
			}
		});
		titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		TitleButtonView titleRightButtonView = (TitleButtonView) this.findViewById(R.id.rightTBV);
		titleRightButtonView.setVisibility(View.INVISIBLE);
		// mTabHost is first assigned here.
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Recolors every indicator: the current tab red and the rest black. Switching to
				// the distance tab, for example, makes index 1 red and index 0 black.
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					TextView titleTextView = (TextView) mTabWidget.getChildAt(i).findViewById(R.id.title);
					if (i == mTabHost.getCurrentTab()) {
						titleTextView.setTextColor(getResources().getColorStateList(R.color.tab_text_red));
					} else {
						titleTextView.setTextColor(getResources().getColorStateList(R.color.black));
					}
				}
			}
		});
	}

	private void initIntentDatas() {
		mUserId = getIntent().getStringExtra("user_id");
		mUserName = getIntent().getStringExtra("userName");
	}

	private ModelCallBack mGetUserIdCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {
			// Both a valid reply and the GetUserIdModel type are required before the ID is stored
			// globally.
			if (baseModel.isRightModel() && baseModel instanceof GetUserIdModel) {
				GetUserIdModel gum = (GetUserIdModel) baseModel;
				App.USER_ID = gum.getUserId();
				mUserId = App.USER_ID;
				showTab();
			} else {
				// The toast appends the error number; no tabs are added and the loading view stays
				// visible.
				Util.showToast(FavoriteShopTabActivity.this, getString(R.string.login_fail) + baseModel.getErrNo());
			}
		}

	};
}
