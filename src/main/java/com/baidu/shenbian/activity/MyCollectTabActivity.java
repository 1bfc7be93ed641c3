/*
 * Hosts a favorites screen with a map tab and a list tab inside one ActivityGroup, embedding the
 * chosen child activity's window in a frame layout. onCreate builds the layout and then the title.
 * It then either starts a location lookup or shows the stored address, and finally calls
 * refreshView. Tab clicks, location callbacks and refreshes all end in showView, which picks
 * between a loading view, a GPS request and the embedded tab. mCurIndexTabText is the shared tab
 * state: "near" selects the map activity and "map" selects the list activity.
 */
package com.baidu.shenbian.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.location.GetLocationListener;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.TopTabView;

import java.util.ArrayList;

/**
 * 收藏页面，包含地图和列表两个标签
 * 
 */
public class MyCollectTabActivity extends ActivityGroup implements
		View.OnClickListener, NormalLoadingView.IdisplayNetErrAndRefreshView {
	public static final String
            TAG = "MyCollectTabActivity";

	private static final String TAB_ACTIVITY_NEAR = "near";
	private static final String TAB_ACTIVITY_NEAR_MAP = "map";
	private TitleButtonView mLeftTitleButtonView;
	private ArrayList<String> sTopTabList = new ArrayList<String>();
	private TopTabView mTopTabView;
	private TextView mTitleTextView;
	private FrameLayout mTabContentLayout;
	private NormalLoadingView mNormalLoadingView;
	private TextView mAddressTextView;
	private ImageView mRefreshAddressImageView;
	private Handler mHandler = new Handler();
	/**
	 * Starts as "near", so the first embedded page is the map activity.
	 */
	private String mCurIndexTabText = TAB_ACTIVITY_NEAR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place when the window is created.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		App.USER_BEHAVIOR.intoCollectTabPage();
		initLayout();
		initTitle();

		// An empty App.sLatitude means there is no fix yet, so a lookup starts and the label shows
		// the locating text until a callback replaces it.
		if (Util.isEmpty(App.sLatitude)) {
			reLocation();
		} else {
			mAddressTextView.setText(LocationHelper.getLocationHelper()
					.getAddress());
		}

		refreshView();
	}

    /**
     * GPS callbacks used by showView; they post through mHandler, which was created while the
     * activity was being constructed, so view changes run on that thread.
     */
    private GetLocationListener mGetLocationListener = new GetLocationListener() {

		@Override
		public void onGetLocationOk(String lat, String lon) {
			// An empty latitude counts as no result: nothing is stored and the loading view stays.
			if (!Util.isEmpty(lat)) {
				App.sLatitude = lat;
				App.sLongitude = lon;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						showView();
					}

				});
			}
		}

		@Override
		public void onGetLocationErr() {

			// The error page appears only if no latitude exists by then; if coordinates were
			// already obtained, the current page is kept.
			if (Util.isEmpty(App.sLatitude)) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// 如果定位失败 那么显示定位失败的页面
						mNormalLoadingView
								.showLoadingErrView(getString(R.string.get_location_err));

					}

				});
			}
		}

	};

	@Override
	public void showNoNetworkDialog() {
		// Required by the loading view's interface; here it shows nothing.
		return;

	}

    public void showView() {
		mNormalLoadingView.showMainView();
		// Without coordinates a GPS request is made, and its success callback calls showView
		// again, which then takes the else branch.
		if (Util.isEmpty(App.sLatitude)) {
			mNormalLoadingView.showLoadingView();
			LocationHelper.getGPSLocation(mGetLocationListener);
		} else {
			Intent intent = null;
			// Example: at first mCurIndexTabText is "near", so MyCollectTabMapActivity starts
			// under id "near". After the list tab is tapped it is "map", and MyCollectActivity
			// starts with its own title hidden and the default near favorites shown.
			if (mCurIndexTabText.equals(TAB_ACTIVITY_NEAR)) {
				intent = new Intent(this, MyCollectTabMapActivity.class);
			} else if (mCurIndexTabText.equals(TAB_ACTIVITY_NEAR_MAP)) {
				intent = new Intent(this, MyCollectActivity.class);
                intent.putExtra("showTitle", false);
                intent.putExtra("showDefaultNearCollect", true);
			}
			if (intent != null) {
				// Only for the map tab are all hosted activities removed first, so the map page is
				// built anew each time.
				if (mCurIndexTabText.equals(TAB_ACTIVITY_NEAR)) {
					getLocalActivityManager().removeAllActivities();
				}
				Window subActivity = getLocalActivityManager().startActivity(
						mCurIndexTabText, intent);
				// The frame holds one tab at a time: old views are cleared before the new decor
				// view is attached.
				mTabContentLayout.removeAllViews();
				mTabContentLayout.addView(subActivity.getDecorView());
			}
		}
	}

	public void initLayout() {
		setContentView(R.layout.my_collect_tab_layout);
		// Clearing keeps repeated calls from duplicating labels; the map label comes first and the
		// list label second.
		sTopTabList.clear();
		sTopTabList.add(getString(R.string.map));
		sTopTabList.add(getString(R.string.list));
        /*标签内容容器*/
		mTabContentLayout = (FrameLayout) findViewById(R.id.main);
		mLeftTitleButtonView = (TitleButtonView) findViewById(R.id.back);
		mLeftTitleButtonView.setText(R.string.back);
		mLeftTitleButtonView.setOnClickListener(this);

		mTopTabView = (TopTabView) findViewById(R.id.tabs);
		mTopTabView.setTopButtonBackGround(
				new int[] { R.drawable.button_backgrounds,
						R.drawable.button_click }, null,
				new int[] { R.drawable.button_backgrounds,
						R.drawable.button_click });

		mTopTabView.setOnClickListener(this);
		mNormalLoadingView = new NormalLoadingView(this);
		mTitleTextView = (TextView) findViewById(R.id.tabs_title);
		mTitleTextView.setText(getString(R.string.favor_near));
		mTitleTextView.setVisibility(View.GONE);

		mAddressTextView = (TextView) findViewById(R.id.address);
		mRefreshAddressImageView = (ImageView) findViewById(R.id.address_refresh);
		mRefreshAddressImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// These checks are not exclusive, so a back click finishes and still runs the later tests.
		if (v == mLeftTitleButtonView) {
			finish();
		}
		// 顶部标签按钮的 id
		if (v.getId() == 1234567890) {
			TextView tv = (TextView) v;
			String tabTitleName = tv.getText().toString();
			if (Util.isEmpty(tabTitleName)) {
                MyLog.e(TAG, "tabTitleName is null");
				return;
			}

			// Tapping the map tab while already on it does nothing, while tapping the list tab
			// always reloads the list page.
			if (tabTitleName.equals(getString(R.string.map))
					&& mCurIndexTabText == TAB_ACTIVITY_NEAR) {
				return;
			}

			if (tabTitleName.equals(getString(R.string.list))) {
				mCurIndexTabText = TAB_ACTIVITY_NEAR_MAP;
			} else if (tabTitleName.equals(getString(R.string.map))) {
				mCurIndexTabText = TAB_ACTIVITY_NEAR;
			}
			showView();
		}

		if (v == mRefreshAddressImageView) {
			reLocation();
		}

	}

	public void reLocation() {
		mAddressTextView.setText(R.string.locating);
		// The listener is registered before the request is issued so the result reaches this
		// activity.
		LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(
                onGetBaiDuLocationListener);
		LocationHelper.getLocationHelper().getLocation();
	}

	private LocationHelper.OnGetBaiDuLocationListener onGetBaiDuLocationListener = new LocationHelper.OnGetBaiDuLocationListener() {

		@Override
		public void onGetLocationErr() {

			mAddressTextView.setText(R.string.get_locationing_err);
		}

		@Override
		public void onGetBaiDuLocationOk(LocationHelper locationHelper) {
			// On success the statistics helper is updated, the address is shown and the current
			// tab is rebuilt.
			BaseStatisticsHelper.getBaseStatisticsHelper().update(
					MyCollectTabActivity.this);
			mAddressTextView.setText(LocationHelper.getLocationHelper()
					.getAddress());
			showView();
		}

		@Override
		public void onGetBaiDuLocationErr() {
			mAddressTextView.setText(R.string.get_locationing_err);
		}

	};

	public void initTitle() {
		// Makes visible the title that initLayout hid and builds the tab buttons from sTopTabList,
		// so initLayout must run first.
		mTitleTextView.setText(R.string.favor_near);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTopTabView.setData(sTopTabList);
		mTopTabView.inflate();
		mTopTabView.setVisibility(View.VISIBLE);

	}

	@Override
	public void refreshView() {
		showView();
	}

}
