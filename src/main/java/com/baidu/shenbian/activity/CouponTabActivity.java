/*
 * An activity group that loads a brand list for the last used city and then embeds one of several
 * child activities under a tab bar or a plain title. onCreate builds the views and calls connect,
 * which starts an async request; mCallBack receives the model and picks the tab titles and the
 * first child to show. Each child is started through the local activity manager under a fixed id,
 * and its decor view replaces whatever is in mTabContentLayout. Tab clicks are matched by their
 * text against string resources. The sort label opens a dialog whose choice is forwarded to the
 * current child when it implements ICategory.
 */
package com.baidu.shenbian.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.BrandListModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.RefreshView;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.TopTabView;

import java.util.ArrayList;

public class CouponTabActivity extends ActivityGroup implements
		RefreshInterface,View.OnClickListener,NormalLoadingView.IdisplayNetErrAndRefreshView{
	public static final String TAG = "CouponTabActivity";

	/**
	 * Used both as the coupon_type extra and as mType: the coupon list is opened with 1, the
	 * groupon list with 2, and mType selects which behavior-log prefix the sort dialog writes.
	 */
	public static final int NEWEST_TAB = 1;
	public static final int HOTTEST_TAB = 2;
	
	private RefreshView mRefreshView;
	
	private TopTabView mTopTabView;
	private TextView mCategoryTextView;
	private TitleButtonView mRightTitleButtonView;
	private TitleButtonView mLeftTitleButtonView;

	//新建立个子tab布局
	private FrameLayout mTabContentLayout;
	private BrandListModel mBrandListModel;
	private static final String TAB_ACTIVITY_RECOMMEND = "recommend";
	private static final String TAB_ACTIVITY_COUPON = "coupon";
	private static final String TAB_ACTIVITY_GROUPON = "groupon";
	/**
	 * Filled by initDatas and read by initTitle, so initDatas must run before initTitle(false) or
	 * the tab bar shows stale titles.
	 */
	private ArrayList<String> sTopTabList = new ArrayList<String>();
	private TextView mTitleTextView;
    private LoadingViewInterface mNormalLoadingView;
    private int mType = NEWEST_TAB;
	/**
	 * Receives the brand-list result; runs both after onCreate and after every refreshView.
	 */
	private ModelCallBack mCallBack = new ModelCallBack() {

		@Override
		public void setModel(BaseModel model, ModelCallBackStatus callStatus, RequestAdapter adapter) {
		    // The refresh spinner is stopped first, so it ends on error and success alike.
		    mRefreshView.reFreshFinish();
			// On a network error only the plain title and the error view are shown, and no child
			// activity is started.
			if (model instanceof NetErrorModel) {
				initTitle(true);
				mNormalLoadingView.showNetErrView();
				return;
			}
			if (model.isRightModel()) {
				mNormalLoadingView.showMainView();
				mBrandListModel = (BrandListModel) model;
				// Example: with brands and Util.isBSGS() true there are three tabs and the
				// recommend child opens; with no brands and isBSGS() false only the groupon list
				// opens under a plain title with no tab bar.
				if (mBrandListModel.hasBrandList) {
					if (Util.isBSGS()) {
						initDatas(getString(R.string.subject), getString(R.string.privilege),
								getString(R.string.groupon));
					} else {
						initDatas(getString(R.string.subject), getString(R.string.groupon));
					}
					initTitle(false);
					showRecommendActivity();
				} else {
					if (Util.isBSGS()) {
						initDatas(getString(R.string.privilege), getString(R.string.groupon));
						initTitle(false);
						showCouponListActivity();
					} else {
						initDatas(getString(R.string.groupon));
						initTitle(true);
						showGrouponListActivity();
					}
				}
			} else {
				mNormalLoadingView.showLoadingErrView();
				initTitle(true);
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        initLayout();
        connect();
    }
    
    /**
     * Shows the loading view, then requests get_brand_list with the saved city code; the result
     * arrives later in mCallBack.
     */
    public void connect(){
        mNormalLoadingView.showLoadingView();
        
        BaseAction action = ActionFactory.getAction("get_brand_list");
        action.addGetParams("city_id", App.getPreference().getLastCityCode());
        action.addModelCallBack(mCallBack);
        ActionController.asyncConnect(action);
    }

    /**
     * Replaces the tab titles with the given ones in order; with no arguments the list ends up
     * empty.
     */
    public void initDatas(String... title) {
		sTopTabList.clear();
		for (int i = 0; i < title.length; i++) {
			sTopTabList.add(title[i]);
		}
	}
	
	/**
	 * Must run before connect, because connect and the callback use the views assigned here.
	 */
	public void initLayout() {
		setContentView(R.layout.coupon_tab_layout);

		mTabContentLayout = (FrameLayout) findViewById(R.id.main);
		
		mRefreshView = (RefreshView) findViewById(R.id.refresh);
		mRightTitleButtonView = mRefreshView.getButton();
		mRightTitleButtonView.setImageResource(R.drawable.button_refresh);
		mLeftTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		mLeftTitleButtonView.setText(R.string.back);
		mLeftTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
		mLeftTitleButtonView.setOnClickListener(this);
		mRightTitleButtonView.setOnClickListener(this);
		mTopTabView = (TopTabView) findViewById(R.id.tabs);
		mTopTabView.setOnClickListener(this);
		mCategoryTextView = (TextView) findViewById(R.id.category_tv);
		mCategoryTextView.setText(R.string.newest);
		mCategoryTextView.setOnClickListener(this);
		// The sort label stays hidden until a coupon or groupon list is shown.
		mCategoryTextView.setVisibility(View.GONE);

		mNormalLoadingView = new NormalLoadingView(this);
		
		mTitleTextView = (TextView) findViewById(R.id.tabs_title);	
		// The initial title is written here, and initTitle(true) writes it again after each load.
		mTitleTextView.setText(getString(R.string.coupon_sort_text) + "-" + App.getPreference().getLastCityName());
	}

	@Override
	public void onClick(View v) {
		// These checks are independent ifs, so the back and refresh buttons are never mistaken for
		// a tab.
		if(v==mLeftTitleButtonView){
			finish();
		}
		if (v == mRightTitleButtonView) {
			refreshView();
		}
		if (v.getId() == 1234567890) {// 小tab被点击
			TextView tabTitle = (TextView) v;
			// A tab is matched by its visible text, so a title that equals none of the three
			// strings does nothing.
			String tabTitleName = tabTitle.getText().toString();
			if (Util.isEmpty(tabTitleName)) {
				MyLog.e(TAG, "tabTitleName is null");
			} else {
				if (tabTitleName.equals(getString(R.string.subject))) {
					showRecommendActivity();
				} else if (tabTitleName.equals(getString(R.string.privilege))) {
					showCouponListActivity();
				} else if (tabTitleName.equals(getString(R.string.groupon))) {
					showGrouponListActivity();
				}
			}
		} else if (v.getId() == mCategoryTextView.getId()) {
			// The dialog opens only when the embedded child implements ICategory, since the choice
			// is passed to it by a cast.
			if (getCurrentActivity() == null || !(getCurrentActivity() instanceof ICategory)) {
				return;
			}
			// The third item, cancel, matches neither branch below, so picking it only closes the
			// dialog.
			final String[] subTabs = { getString(R.string.newest), getString(R.string.hottest), getString(R.string.cancel) };

			AlertDialog ad = new AlertDialog.Builder(this).setItems(subTabs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 asks the child for type 1 and item 1 for type 2, and the label is set
					// to the chosen text; the log prefix depends on mType, so the coupon list logs
					// discountpage and the groupon list logs coupon.
					if (which == 0) {
						((ICategory) getCurrentActivity()).onClickCategory(1);
						mCategoryTextView.setText(subTabs[0]);
						if (mType == NEWEST_TAB) {
							App.USER_BEHAVIOR.add("discountpage_click_sort?tab=" + subTabs[0]);
						} else if (mType == HOTTEST_TAB) {
							App.USER_BEHAVIOR.add("coupon_click_sort?tab=" + subTabs[0]);
						}
						return;
					} else if (which == 1) {
						if (mType == NEWEST_TAB) {
							App.USER_BEHAVIOR.add("discountpage_click_sort?tab=" + subTabs[1]);
						} else if (mType == HOTTEST_TAB) {
							App.USER_BEHAVIOR.add("coupon_click_sort?tab=" + subTabs[1]);
						}
						((ICategory) getCurrentActivity()).onClickCategory(2);
						mCategoryTextView.setText(subTabs[1]);
					}
				}
			}).create();
			ad.show();
		}
	}

	public interface ICategory {
		void onClickCategory(int type);
	}

	/**
	 * The recommend child gets the loaded model as an extra, hides the sort label and shows the
	 * refresh button.
	 */
	private void showRecommendActivity() {
		mCategoryTextView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.VISIBLE);
		Intent intent = new Intent(this, BrandListActivity.class);
		intent.putExtra("model", mBrandListModel);
		Window subActivity = getLocalActivityManager().startActivity(
				TAB_ACTIVITY_RECOMMEND, intent);
		// The frame is cleared before the new decor view is added, so it holds at most one child
		// view at a time.
		mTabContentLayout.removeAllViews();
		mTabContentLayout.addView(subActivity.getDecorView());
	}

	/**
	 * Sets mType to NEWEST_TAB and resets the label to newest, because the newly embedded list
	 * starts with that sort.
	 */
	private void showCouponListActivity() {
	    App.USER_BEHAVIOR.add("discountpage_click");
	    mType = NEWEST_TAB;
		mCategoryTextView.setVisibility(View.VISIBLE);
		mRefreshView.setVisibility(View.GONE);
		mCategoryTextView.setText(R.string.newest);
		Intent intent = new Intent(this, CouponListActivity.class);
		intent.putExtra("coupon_type", NEWEST_TAB);
		Window subActivity = getLocalActivityManager().startActivity(
				TAB_ACTIVITY_COUPON, intent);
		mTabContentLayout.removeAllViews();
		mTabContentLayout.addView(subActivity.getDecorView());
	}

	/**
	 * Same as the coupon list but with HOTTEST_TAB, which sets both the coupon_type extra and
	 * mType; the label still resets to newest.
	 */
	private void showGrouponListActivity() {
	    App.USER_BEHAVIOR.add("coupon_click");
	    mType = HOTTEST_TAB;
		mCategoryTextView.setVisibility(View.VISIBLE);
		mRefreshView.setVisibility(View.GONE);
		mCategoryTextView.setText(R.string.newest);
		Intent intent = new Intent(this, CouponListActivity.class);
		intent.putExtra("coupon_type", HOTTEST_TAB);
		Window subActivity = getLocalActivityManager().startActivity(
				TAB_ACTIVITY_GROUPON, intent);
		mTabContentLayout.removeAllViews();
		mTabContentLayout.addView(subActivity.getDecorView());
	}
	 /**
	  * false builds the tab bar from sTopTabList and hides the plain title; true hides the tab bar
	  * and shows the title with the city appended, or the bare title when no city name is saved.
	  */
	 public void initTitle(boolean isOnlyGroupn){
	      if(!isOnlyGroupn){
	          mTitleTextView.setVisibility(View.GONE);
	          mTopTabView.setData(sTopTabList);
	          mTopTabView.inflate();
	          mTopTabView.setVisibility(View.VISIBLE);
	      }else{
	        
	          mTopTabView.setVisibility(View.GONE);
	          mTitleTextView.setVisibility(View.VISIBLE);
	          String lastCity = App.getPreference().getLastCityName();
	          if(Util.isEmpty(lastCity)){
	            mTitleTextView.setText(getString(R.string.coupon_sort_text));
	          }else{
	          mTitleTextView.setText(getString(R.string.coupon_sort_text)+ "-"+lastCity);
	          }
	      }
	  }
	
	/**
	 * Makes the sort label unclickable and gives it the pressed background;
	 * enableCouponCategoryClick undoes both.
	 */
	public void disableCouponCategoryClick() {
		mCategoryTextView.setClickable(false);
		mCategoryTextView.setBackgroundResource(R.drawable.coupon_category_button_clicked);
	}
	
	public void enableCouponCategoryClick() {
		mCategoryTextView.setClickable(true);
		mCategoryTextView.setBackgroundResource(R.drawable.coupon_category_button_background);
	}
	/**
	 * Returns the left button, which is the back button.
	 */
	public TitleButtonView getTitleButtonView() {
		return mLeftTitleButtonView;
	}

	@Override
	public void showNoNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.not_network))
			.setMessage(getString(R.string.open_gprs))
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}

			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}

			}).show();
	}

	@Override
	public void refreshView() {
	       mRefreshView.reFresh();
	       connect();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		if (PassportHelper.getPassportHelper().isLogin()) {
			inflater.inflate(R.menu.menu_find, menu);
		} else {
			inflater.inflate(R.menu.menu_find_notlogin, menu);
		}

		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		Intent intent = new Intent();
		switch(itemId) {
			case R.id.login:
				PassportHelper.getPassportHelper().gotoLoginPage(this);
				break;
			case R.id.feedback:
				intent.setClass(this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.share:
				String info = getString(R.string.share_info);
				
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, info);
				
				startActivity(Intent.createChooser(intent, getString(R.string.tell_friend)));
				
				break;
			case R.id.last:
				intent.setClass(this, HistoryActivity.class);
				startActivity(intent);
				break;
            case R.id.about: 
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);  
                break;        			
			case R.id.exit:
			    ApptoolDialog.showExitDialog(this);				
				break;
				
			default:
				break;
		}

		return true;
	}

    @Override
    public void refresh() {
        mRefreshView.reFresh();
    }
    @Override
    public void refreshFinish() {
        mRefreshView.reFreshFinish();
    }
}
