/*
 * Shows a paged list of dishes fetched from the server, with top tabs (hot, near, new), a subtab
 * strip under the hot tab and a location line under the near tab. Each load goes through
 * updateData, which picks a request type and calls the inner list view's requestListData; that
 * method sets URL parameters on one shared NbAction and starts an asynchronous request. The reply
 * reaches mFindModelCallback, then parseModel stores paging and tab data, and refreshView rebuilds
 * the tabs and appends the page to the list. The activity and its inner list view share the paging
 * counters, the chosen tab and subtab, and the dish lists, so the order of these calls matters.
 */
package com.baidu.shenbian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.CommodityForFindListModel;
import com.baidu.shenbian.model.CommodityForFindModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AQueryImageDownloader;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.HscrollView;
import com.baidu.shenbian.view.LoadingLayout;
import com.baidu.shenbian.view.TitleButtonView;
import com.baidu.shenbian.view.TopTabView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RecommendationActivity
 *             <p>
 *             Description: Find list based on user may want to choose
 *             </p>
 * 
 */
public class RecommendationActivity extends BaseActivity {
	
    private static final String TAG = "RecommendationActivity";

	// item click need
	public static final int REQUEST_CODE_COMMONDITY_DETAIL_ACTIVITY = 100;

	/**
	 * NEW, MORE, TAB and SUBTAB are kept in mUpdateType, but REFRESH and RETRY are not, so after
	 * them refreshView acts as it did for the request before. updateData maps MORE, RETRY and
	 * REFRESH to their own request types and every other value to REQUEST_NEW.
	 */
	private static final int UPDATE_TYPE_NEW = 1;
	private static final int UPDATE_TYPE_MORE = 2;
	private static final int UPDATE_TYPE_REFRESH = 3;
	private static final int UPDATE_TYPE_RETRY = 4;
	private static final int UPDATE_TYPE_TAB = 5;
	private static final int UPDATE_TYPE_SUBTAB = 6;

	/**
	 * Shown in the note layout when a reply has no dishes and nothing is listed yet; the "near"
	 * text is used on the near tab.
	 */
	private static final String NO_DATA = "抱歉，暂无美食信息";
	private static final String NO_NEAR_DATA = "抱歉，附近暂无美食信息";

	/**
	 * mViewMode is sent as the "m" URL parameter; the initializer sets LIST_MODE and nothing here
	 * changes it.
	 */
	private static final int LIST_MODE = 0;
	@SuppressWarnings("unused")
	private static final int IMAGE_MODE = 1;

	// top tabs
	public static final int TAB_DEFAULT = -1;
	/**
	 * Indexes as sent in the "t" parameter and returned by the server; TAB_DEFAULT means no tab is
	 * chosen, and then "t" is left out of the request.
	 */
	public static final int TAB_HOT_INDEX = 0;
	public static final int TAB_NEAR_INDEX = 1;
	public static final int TAB_NEW_INDEX = 2;
	/**
	 * Built-in labels that initTabString overwrites with the server's tab names. Tab clicks and
	 * row binding compare text against these, and because they are static the replaced labels
	 * outlive this activity instance.
	 */
	private static String sTabHot = "热门";
	private static String sTabNear = "附近";
	private static String sTabNew = "最新";

	/**
	 * The server sends "1" here to enable the surprise button, which leads to TaskDetailActivity.
	 */
	private String mSurprise;
	private ImageView mSurpriseButton;

	/**
	 * onResume starts a new load only while mRefreshAction is null.
	 */
	private NbAction mRefreshAction;
	private NbAction mRetryAction;

	// Model
	private CommodityForFindListModel detailModel;
	/**
	 * mNewDishList holds the page just parsed until refreshLisView appends it to mDishList and
	 * sets it to null. mDishList gathers every page shown and is handed to the detail screen on
	 * item click.
	 */
	private List<CommodityForFindModel> mNewDishList;
	private List<CommodityForFindModel> mDishList;
	/**
	 * Created once and reused for every request, so URL parameters stay between requests unless a
	 * request type removes or replaces them.
	 */
	private NbAction mAction;

	// Loading footer
	private View mLoadingListFooterView;
	/**
	 * Footer views inflated in initLayout; the button in the error footer starts a RETRY load.
	 */
	private View mLoadErrListFooterView;

	// Marks
	private boolean mIsLoading;
	/**
	 * Cleared when a reply holds no dishes, and set again by NEW and REFRESH requests.
	 */
	private boolean mHasMoreData;
	/**
	 * refreshView reads this to skip rebuilding tabs and subtabs after a MORE load.
	 */
	private int mUpdateType;

	// View
	private TopTabView mTabsView;
	private HscrollView mSubTabsView;
	private TitleButtonView mRefreshImageView;
	private LinearLayout mContentViewLayout;
	private FrameLayout mSubtabLayout;

	private RecommendationListView mRecomListView;

	private LoadingLayout mLocationLoadingLayout;
	private TextView mLocationTextView;
	private LinearLayout mLocationLayout;

	private RelativeLayout mNotesLayout;
	
	private TextView mEnvironmentTextView;

	// Records
	private int mViewMode;
	/**
	 * mCurrentPage is zero-based and sent as "p"; with mTotalPages = 5 the last page is 4.
	 * mTotalOfList of 0 is treated as an unknown total by the paging checks.
	 */
	private int mCurrentPage;
	private int mTotalOfList;
	private int mTotalPages;

	/**
	 * Server tab labels, with either three entries or two; with two the hot tab is absent and each
	 * list position is one below the tab index.
	 */
	private List<String> mTabs;
	private String mTab;
	private int mTabIndex;

	/**
	 * Subtab labels for the hot tab; mSubtab is the chosen one and is sent URL-encoded as "subt".
	 */
	private List<String> mSubtabs;
	private String mSubtab;

	/**
	 * Prefix for cover and avatar image URLs; ".jpg" is appended to each image id.
	 */
	private String mImagePath;

	/*
	 * initialize variables
	 */
	{
		// Runs before onCreate, so the first load asks for page 0 with no tab index and the hot
		// label as the current tab.
		mIsLoading = false;
		mHasMoreData = true;
		mViewMode = LIST_MODE;

		mCurrentPage = 0;
		mTabIndex = TAB_DEFAULT;
		mTab = sTabHot;

		mNewDishList = new ArrayList<CommodityForFindModel>();
		mDishList = new ArrayList<CommodityForFindModel>();

	}

	/**
	 * handles the multi tab of the model data of the server
	 */
	private ModelCallBack mFindModelCallback = new ModelCallBack() {
		/**
		 * it handles the data of CommodityForFindListModel put it into the
		 * mNewDishList
		 */
		public void setModel(NbModel nbModel, ModelCallBackStatus modelStatus) {
			// Any other model type is passed to onDataError with -1, and the list is left as it
			// was.
			if (nbModel instanceof CommodityForFindListModel) {
				detailModel = (CommodityForFindListModel) nbModel;
				parseModel();
			} else {
				onDataError(-1);
			}
		}

	};

	/**
	 * Used by the retry button of the location error layout, so a retry that gets a fix also
	 * reloads the list.
	 */
	private LocationHelper.OnGetBaiDuLocationListener mPositionCallBack = new LocationHelper.OnGetBaiDuLocationListener() {

		// LocationHelper logs the error number (统计) and stores a successful fix app-wide; a fix
		// is followed by a fresh load. On failure only the error view changes.
		public void onGetBaiDuLocationOk(LocationHelper baidu) {
			updateData(UPDATE_TYPE_NEW);
		}

		public void onGetBaiDuLocationErr() {
			// 定位失败
			mLocationLoadingLayout.showLoadingError();
		}

		public void onGetLocationErr() {
			mLocationLoadingLayout.showLoadingError();
		}

	};

	/**
	 * parse the data of the CommodityForFindListModel into the client's screen
	 * gets the new list, subtab, etc
	 */
	private void parseModel() {
		// init model
		mIsLoading = false;

		// On a server error nothing else in the reply is read; mIsLoading has already been cleared
		// above so a new load can start.
		if (detailModel.getErrorNumber() != 0) {
			onDataError(detailModel.getErrorNumber());
		} else {
			mTotalOfList = detailModel.getTotalOfCommodities();

			// Tabs and subtabs are replaced only when the reply carries them, so a reply without
			// them keeps the previous lists.
			if (detailModel.getTabs() != null) {
				mTabs = detailModel.getTabs();
				initTabString(mTabs);
			}
			
			mTotalPages = detailModel.getTotalPages();
			if (detailModel.getSubtabs() != null) {
				mSubtabs = detailModel.getSubtabs();
			}
			
			mImagePath = detailModel.getImagePath();
			mSurprise = detailModel.getSurprise();
			// check if open the fun for surprise
			if (!Util.isEmpty(App.getPreference().getLastCityCode())
					&& "1".equals(mSurprise)
					&& Config.BEIJING_CITY_CODE.equals(App.getPreference().getLastCityCode())) {
				// Shown only when the surprise flag is "1" and the stored last city code is
				// non-empty and equals Config.BEIJING_CITY_CODE; nothing in this class hides it
				// again.
				mSurpriseButton.setVisibility(View.VISIBLE);
			}
			// The server's tab index replaces the current one. For the new tab the label is taken
			// directly; for others getTabString maps it, e.g. with tabs [near, new] index 1 gives
			// mTabs.get(0). With TAB_DEFAULT, mTab is left unchanged.
			mTabIndex = detailModel.getTabIndex();
			if (detailModel.getTabIndex() == TAB_NEW_INDEX) {
				mTab = sTabNew;
			} else if (mTabIndex != TAB_DEFAULT) {
			    mTab = getTabString(mTabIndex);
		    }

			// Replaces the pending page; refreshView consumes it, and detailModel is cleared only
			// after that.
			mNewDishList = detailModel.getCommodityList();
			refreshView();

			detailModel = null;
		}
	}

	/**
	 * With three labels they fill hot, near and new in order; with two they fill near and new and
	 * the hot label stays; any other size changes nothing.
	 */
	private void initTabString(List<String> tabs) {
		if (tabs.size() == 3) {
			sTabHot = tabs.get(0);
			sTabNear = tabs.get(1);
			sTabNew = tabs.get(2);
        } else if (tabs.size() == 2){
            sTabNear = tabs.get(0);
            sTabNew = tabs.get(1);
        }
    }

	/**
	 * shows the data is loading
	 */
	private void showLoading() {
		// Only hides the note layout; the list view shows its own loading footer.
		hideNote();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the entry event with whatever tab index and subtab hold at this point.
		App.USER_BEHAVIOR.add("find_into?t=" + mTabIndex + "&subt=" + mSubtab);

	}

	public void initIntentData() {
		// The "getFindTab" extra picks the first tab; without it TAB_DEFAULT leaves the choice to
		// the server.
		mTabIndex = getIntent().getIntExtra("getFindTab", TAB_DEFAULT);
	}

	public void connect() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mRefreshAction == null) {
			updateData(UPDATE_TYPE_NEW);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when the detail screen returns a result code equal to 100 for the request
		// code 100.
		if (resultCode == REQUEST_CODE_COMMONDITY_DETAIL_ACTIVITY
				&& REQUEST_CODE_COMMONDITY_DETAIL_ACTIVITY == requestCode) {
			updateData(UPDATE_TYPE_NEW);
		}
	}

	/*
	 * Init the elements of the view and bind touch event for the click
	 * operation
	 */
	@Override
	public void initLayout() {
		setContentView(R.layout.recommendation);
		mContentViewLayout = (LinearLayout) findViewById(R.id.get_find_content);
		mRecomListView = new RecommendationListView(RecommendationActivity.this, mContentViewLayout);
		mRecomListView.initListView("recommendation");

		mRefreshImageView = (TitleButtonView) findViewById(R.id.refresh);
		mRefreshImageView.setImageResource(R.drawable.button_refresh);
		// Refresh reloads page 0 of the current tab; the log entry carries the tab label as "subt"
		// on the hot tab and an empty subt otherwise.
		mRefreshImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateData(UPDATE_TYPE_REFRESH);
				if (mTabIndex == TAB_HOT_INDEX) {
					App.USER_BEHAVIOR.add("find_downmore?t=0&subt=" + mTab);
				} else {
					App.USER_BEHAVIOR.add("find_downmore?t=" + mTabIndex
							+ "&subt=");
				}
			}
		});

		mTabsView = (TopTabView) findViewById(R.id.tabs);
		mSubtabLayout = (FrameLayout) findViewById(R.id.subtab_layout);
		mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
		mLocationTextView = (TextView) findViewById(R.id.location);
		mSubTabsView = (HscrollView) findViewById(R.id.subtabs);

		mLoadingListFooterView = getLayoutInflater().inflate(R.layout.base_loading, null);
		mLoadErrListFooterView = getLayoutInflater().inflate(R.layout.base_loading_err, null);
		Button retry = (Button) mLoadErrListFooterView.findViewById(R.id.btn01);
		retry.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateData(UPDATE_TYPE_RETRY);
			}
		});

		mLocationLoadingLayout = (LoadingLayout) findViewById(R.id.location_loading);
		TextView description = (TextView) mLocationLoadingLayout.findViewById(R.id.tv_info);
		description.setText(R.string.get_location_err_info);
		// Shows the loading state, registers mPositionCallBack and asks for a location; a fix then
		// triggers a NEW load.
		mLocationLoadingLayout.setRetryCallback(new View.OnClickListener() {
			public void onClick(View v) {
				mLocationLoadingLayout.showLoading();
				LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(mPositionCallBack);
				LocationHelper.getLocationHelper().getLocation();
			}
		});

		mNotesLayout = (RelativeLayout) findViewById(R.id.note_layout);
		mSurpriseButton = (ImageView) findViewById(R.id.surprise);
		mSurpriseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(RecommendationActivity.this, TaskDetailActivity.class);
                startActivity(i);
            }
        });
		
		mEnvironmentTextView = (TextView) findViewById(R.id.environment);
		mEnvironmentTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(RecommendationActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });
	}

	/**
	 * set the text of the three main tab didn't change the logic gives the
	 * three tab the clicking function
	 */
	private void showTabs() {
		// Nothing is drawn until a reply has supplied tab labels. A click maps its text to an
		// index by comparing it with the static labels; a text matching none of them leaves
		// mTabIndex unchanged.
		if (mTabs != null) {
			mTabsView.setData(mTabs);
			mTabsView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView tv = (TextView) v;
					mTab = tv.getText().toString();

					// statistic
					if (mTab.equals(sTabHot)) {
						App.USER_BEHAVIOR.add("find_changetab?t=0&subt="
								+ mSubtab);
						mTabIndex = 0;
					} else if (mTab.equals(sTabNear)) {
						App.USER_BEHAVIOR.add("find_changetab?t=1&subt=");
						mSubTabsView.setVisibility(View.GONE);
						mTabIndex = TAB_NEAR_INDEX;
					} else if (mTab.equals(sTabNew)) {
						App.USER_BEHAVIOR.add("find_changetab?t=2&subt=");
						mTabIndex = TAB_NEW_INDEX;
						mSubTabsView.setVisibility(View.GONE);
					}

					// update the view
					if (mTab.equals(sTabNear) && !checkPosition()) {
                        MyLog.e(TAG, "++ checkPosition failed!");
						return;
					}
                    MyLog.e(TAG, "++ checkPosition failed22");
					updateData(UPDATE_TYPE_TAB);
                    MyLog.e(TAG, "++ checkPosition failed333");
				}
			});

			// With two tabs the view position is one below the index, e.g. TAB_NEAR_INDEX 1
			// selects position 0.
			if (mTabIndex != TAB_DEFAULT) {
			    if (mTabs != null && mTabs.size() == 2){
				    mTabsView.setmCurIndex(mTabIndex-1);
			    } else {
			        mTabsView.setmCurIndex(mTabIndex);
			    }
			}
			mTabsView.inflate();

			// When hosted in MainIndexActivity, the parent is told not to reload on its own resume
			// once tabs are shown.
			if (getParent() != null
					&& getParent() instanceof MainIndexActivity) {
				((MainIndexActivity) getParent()).setOnResumeReflash(false);
			}
		}
	}

	/**
	 * check the positioning
	 * 
	 * @return
	 */
	private boolean checkPosition() {
        MyLog.e(TAG, "++ checkPosition location ok = " + LocationHelper.getLocationHelper().isGetLocationOk());

		boolean can = false;
		// Without a fix the list is emptied and hidden and the location error layout is shown
		// instead; returns true only when a fix exists.
		if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
		    mRecomListView.resetListView();
			mRecomListView.updateListView(null, BaseListView.DataStatus.STATE_ZERO);
			mRecomListView.setVisibility(View.GONE);
			MyLog.e(TAG, "++ checkPosition ListView: " + mRecomListView.getVisibility());

	         mLocationLoadingLayout.setVisibility(View.VISIBLE);
			mLocationLoadingLayout.showLoadingError();
		} else {
			can = true;
		}

		return can;
	}

	/**
	 * added the click functions for the top three sub tabs
	 */
	private void showSubTabs() {
		// Hot tab shows the subtab strip, near tab shows the location line, and any other index
		// hides both.
		if (mTabIndex == TAB_HOT_INDEX) {
			App.USER_BEHAVIOR.add("find_changetab?t=0&subt=" + mSubtab);
			if (mSubtabs != null) {
				mSubTabsView.setContent(mSubtabs);
			}

			mSubTabsView.setHorizontalScrollBarEnabled(false);
			mSubTabsView.setTextColor(Color.BLACK);
			mSubTabsView.setHscrollViewOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					TextView tv = (TextView) v;
					mSubtab = tv.getText().toString();

					// statistic
					App.USER_BEHAVIOR.add("find_changetab?t=0&subt="
							+ mSubtab);

					updateData(UPDATE_TYPE_SUBTAB);
				}
			});

			// With no subtab chosen the strip starts at position 0; otherwise it starts at the
			// chosen label's position in mSubtabs.
			int index = 0;
			if (!Util.isEmpty(mSubtab)) {
				index = mSubtabs.indexOf(mSubtab);
			}

			mSubTabsView.inflate(index);

			mLocationLayout.setVisibility(View.GONE);
			mSubtabLayout.setVisibility(View.VISIBLE);
			mSubTabsView.setVisibility(View.VISIBLE);
		} else if (mTabIndex == TAB_NEAR_INDEX) {
			App.USER_BEHAVIOR.add("find_changetab?t=1&subt=");

			// This listener only writes the address or an error message into the location line;
			// unlike mPositionCallBack it does not reload the list.
			if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
				mLocationTextView.setText(R.string.get_locationing);
				LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(new LocationHelper.OnGetBaiDuLocationListener() {

					// LocationHelper logs the error number (统计) and stores the fix.
					public void onGetBaiDuLocationOk(LocationHelper baidu) {
						mLocationTextView.setText(LocationHelper.getLocationHelper().getAddress());

						// Once a fix is obtained, the main location thread is reset if it
						// is still running.
						LocationHelper.reSetLocationControllerThread();
					}

					public void onGetBaiDuLocationErr() {
						mLocationTextView.setText(R.string.get_locationing_err);
					}

					public void onGetLocationErr() {
						mLocationTextView.setText(R.string.get_locationing_err);
					}
				});
				LocationHelper.getLocationHelper().getLocation();
			} else {
				mLocationTextView.setText(LocationHelper.getLocationHelper().getAddress());
			}

			mSubTabsView.setVisibility(View.GONE);
			mSubtabLayout.setVisibility(View.VISIBLE);
			mLocationLayout.setVisibility(View.VISIBLE);
		} else {
			App.USER_BEHAVIOR.add("find_changetab?t=2&subt=");
			mSubtabLayout.setVisibility(View.GONE);
			mLocationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * checks if there's more data
	 * 
	 * @return
	 */
	private boolean hasMoreData() {
	    // True only if the current page is not the last, no empty page has been seen, and the
	    // listed count is below the total (or the total is 0). With 5 pages and mCurrentPage 4 it
	    // returns false.
	    return mCurrentPage != mTotalPages
                - 1 && mHasMoreData && ((mTotalOfList == 0) || (mDishList.size() < mTotalOfList));
	}

	/**
	 * when the data is wrong
	 */
	private void onLoadMoreDataError() {
		// Called after a reply with no dishes, stepping the page counter back to the last page
		// that had items.
		mCurrentPage--;
	}

	/**
	 * updating the view using the refreshed data of the http request
	 * 
	 * @param type
	 *            : the update type randed from 1 to 6 it instantiate the
	 *            NbActionController that handles the connect to the server
	 */
	@SuppressWarnings("static-access")
	private void updateData(int type) {
	    MyLog.e(TAG, "++ updateData type:" + type);
		// Any load hides the location error layout and shows the list again.
		mLocationLoadingLayout.setVisibility(View.GONE);
		mRecomListView.setVisibility(View.VISIBLE);

		BaseListView.RequestType rType = BaseListView.RequestType.REQUEST_NEW;
		// Keeps mUpdateType from the last non-refresh, non-retry request, so a retry after a MORE
		// load still skips rebuilding tabs.
		if (type != UPDATE_TYPE_REFRESH && type != UPDATE_TYPE_RETRY) {
			mUpdateType = type;
		}

		showLoading();

		mIsLoading = true;

        if (type == UPDATE_TYPE_MORE) {
            rType = BaseListView.RequestType.REQUEST_MORE;
        } else if (type == UPDATE_TYPE_RETRY) {
            rType = BaseListView.RequestType.REQUEST_RETRY;
        } else if (type == UPDATE_TYPE_REFRESH) {
            rType = BaseListView.RequestType.REQUEST_REFRESH;
            // REFRESH and NEW clear the rows already shown before requesting; MORE and RETRY keep
            // them.
            if (mRecomListView != null && mRecomListView.getDataListSize() > 0) {
                mRecomListView.resetListView();
            }
        } else {
            rType = BaseListView.RequestType.REQUEST_NEW;
            if (mRecomListView != null && mRecomListView.getDataListSize() > 0) {
                mRecomListView.resetListView();
            }
        }
        // The inner list view builds the request parameters and starts the connection.
        mRecomListView.requestListData(rType);
        return;
	}

	/**
	 * gets the tab string from the data
	 * @param index
	 * @return
	 */
	private String getTabString(int index) {
	    // With two tabs the label sits one position lower, e.g. index 2 returns mTabs.get(1);
	    // otherwise mTabs must be set, since it is read directly.
	    return (mTabs != null && mTabs.size() == 2) ? mTabs.get(index-1) : mTabs.get(index);
	}

	/**
	 * re-draw the view using the new data from the http request
	 */
	public void refreshView() {
		// A MORE load only appends rows; every other load also rebuilds tabs and subtab or
		// location areas.
		if (mUpdateType != UPDATE_TYPE_MORE) {
			showTabs();
		}

		if (mUpdateType != UPDATE_TYPE_MORE) {
			showSubTabs();
		}

		hideNote();

		refreshLisView();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the parent activity when hosted; standalone, they are reported as
		// handled without any action.
		return getParent() == null ? true : getParent().onKeyDown(keyCode,
				event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getParent() == null ? super.onMenuItemSelected(featureId, item)
				: getParent().onMenuItemSelected(featureId, item);
	}

	private void refreshLisView() {
		// A non-empty page is appended to mDishList and passed to the list view, then mNewDishList
		// is set to null so it cannot be appended twice. An empty page clears mHasMoreData, shows
		// a note if nothing is listed yet, and steps the page back.
		if (mNewDishList != null && !mNewDishList.isEmpty()) {
			// Update list data
			synchronized (mDishList) {
				mDishList.addAll(mNewDishList);
				mRecomListView.updateListView(mNewDishList, BaseListView.DataStatus.STATE_OK);
				mNewDishList = null;
			}
		} else {
			mHasMoreData = false;
			if (mDishList == null || mDishList.isEmpty()) {
				// No data
				if (mTabIndex == TAB_NEAR_INDEX) {
					showNote(NO_NEAR_DATA);
				} else {
					showNote(NO_DATA);
				}
			}

			onLoadMoreDataError();
		}
	}

	/**
	 * show the error note according to err_no
	 * 
	 * @param err
	 */
	private void onDataError(int err) {
	}

	/**
	 * hide the notification
	 */
	private void hideNote() {
		// Shows the list area again and hides the note set by showNote.
		mContentViewLayout.setVisibility(View.VISIBLE);
		mNotesLayout.setVisibility(View.GONE);
	}

	/**
	 * show the warning note if there's error from the network connection
	 * @param note
	 */
	private void showNote(String note) {
		// Hides the subtab area and the list so only the note text is visible.
		mSubtabLayout.setVisibility(View.GONE);
		mContentViewLayout.setVisibility(View.GONE);
		mNotesLayout.setVisibility(View.VISIBLE);

		TextView noteView = (TextView) mNotesLayout.findViewById(R.id.note);
		noteView.setText(note);
	}
	
	/**
	 * List view for the dish rows; it reads and writes the activity's paging fields, tab state and
	 * dish lists directly.
	 */
	public class RecommendationListView extends BaseListView {
		private AQueryImageDownloader mImageDownloader = new AQueryImageDownloader();
		private AQueryImageDownloader mAvatarDownloader = new AQueryImageDownloader();

		public RecommendationListView(Context context, ViewGroup rootLayout) {
		    super(context, rootLayout);
		}

		@Override
		protected View createListItem(int position) {
			return LayoutInflater.from(mContext).inflate(R.layout.commodity_list_item, null);
		}

		@Override
		protected void setListItem(View view, int position) {
			CommodityForFindModel dish = (CommodityForFindModel) getModelByIndex(position);
			
			ImageView dish_image = (ImageView) view.findViewById(R.id.dish_image);
			ImageView uVip = (ImageView) view.findViewById(R.id.v_headicon);
			TextView dish_name = (TextView) view.findViewById(R.id.dish_name);
			TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
			TextView comment = (TextView) view.findViewById(R.id.comment);
			TextView vote = (TextView) view.findViewById(R.id.vote);
			ImageView owner_image = (ImageView) view.findViewById(R.id.owner_image);
			TextView owner_name = (TextView) view.findViewById(R.id.owner_name);
			TextView date = (TextView) view.findViewById(R.id.date);

		    TextView commentCount = (TextView) view.findViewById(R.id.comment_count);

			if (!Util.isEmpty(dish.getCommodityCoverUrl())) {
				mImageDownloader.setDefaultImageResId(R.drawable.default_commondity);
				// Cover URL is mImagePath plus the cover id plus ".jpg"; the default image is
				// shown while it loads.
				mImageDownloader.download(mImagePath + dish.getCommodityCoverUrl() + ".jpg", dish_image);
			} else {
				dish_image.setImageResource(R.drawable.image_cannot_be_shown);
			}
			dish_name.setText(dish.getCommodityName());
			shop_name.setText(dish.getShopName());
			comment.setText(dish.getDetail());
			vote.setText(dish.getVote());

			if (!Util.isEmpty(dish.getUserImageUrl())) {
				mAvatarDownloader.setDefaultImageResId(R.drawable.default_header_icon);
				mAvatarDownloader.download(mImagePath + dish.getUserImageUrl() + ".jpg", owner_image);
			} else {
				owner_image.setImageResource(R.drawable.default_header_icon);
			}

			// "1" shows the VIP icon and any other non-empty value hides it while keeping its
			// space; an empty value leaves the icon as it was.
			String isVip = dish.getUVip();
			if (!Util.isEmpty(isVip)) {
				if ("1".equals(isVip)) {
					uVip.setVisibility(View.VISIBLE);
				} else {
					uVip.setVisibility(View.INVISIBLE);
				}
			}

		    commentCount.setText("" + dish.getBaseCommodityMode().getCommentCount());
			owner_name.setText(dish.getUserName());
			// The new tab shows the post time; every other tab shows the distance.
			if (mTab.equals(sTabNew)) {
				date.setText(dish.getTimeString());
            } else {
                date.setText(dish.getDistance());
            }
        }

        @Override
        public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail screen gets a list model wrapping mDishList and the total, plus the
            // position, tab and subtab; its result comes back to onActivityResult with request
            // code 100.
            Intent i = new Intent(RecommendationActivity.this, CommodityDetailActivity.class);
            i.putExtra("called_by", 1);
            CommodityForFindListModel commodityModel = new CommodityForFindListModel();
            commodityModel.setTotalOfCommodities(mTotalOfList);
            commodityModel.setCommodityList(mDishList);
            CommodityForFindModel model = (CommodityForFindModel) getModelByIndex(position);
            i.putExtra("model", commodityModel);
            i.putExtra("position", position);
            i.putExtra("tab", mTabIndex);
            i.putExtra("subtab", mSubtab);

            // Click logging is done only on the hot tab and only when the row's model exists.
            if (model != null && mTabIndex == TAB_HOT_INDEX) {
                App.USER_BEHAVIOR.add("find_click?t=" + mTabIndex + "&subt="
                        + mSubtab + "&r=" + position + "&i_fcry="
                        + model.getCommodityIdForSession()
                        + "&s_fcry="
                        + model.getShopIdForSession()
                        + "&p_fcry="
                        + model.getCommodityCoverUrlForSession());
            }

            startActivityForResult(i, REQUEST_CODE_COMMONDITY_DETAIL_ACTIVITY);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }

        @Override
        protected AbsListView createListView() {
            ListView listView = (ListView)LayoutInflater.from(mContext).inflate(
                  R.layout.list_view_layout, null);
            return listView;
        }

        @Override
        protected NbAction requestListData(RequestType requestType) {
            // The shared action is created on first use with the "recommendation" name and
            // coordinates enabled by the factory flags.
            if (mAction == null) {
                mAction = NbActionFactory.getActionWithXY("recommendation", true, true);
            }

            // NEW and REFRESH start from an empty dish list; MORE and RETRY keep what is listed.
            if (requestType != RequestType.REQUEST_MORE &&
                    requestType != RequestType.REQUEST_RETRY) {
                mDishList.clear();
            }

            // Set param
            switch (requestType) {
            // A NEW request starts at page 0 and removes the paging cursor, subtab and city
            // parameters before adding them again where needed.
            case REQUEST_NEW:
                mCurrentPage = 0;
                mHasMoreData = true;
                mAction.removeUrlParams("pl");
                mAction.removeUrlParams("last_time");
                mAction.removeUrlParams("subt");
                mAction.removeUrlParams("city_id");
                // On the near tab with a fix, if the located city differs from the stored last
                // city, the request names the stored city and sends the current coordinates.
                if (mTabs != null && getTabString(mTabIndex).equals(sTabNear) && LocationHelper.getLocationHelper().isGetLocationOk()) {
                    String lastCityCode = App.getPreference().getLastCityCode();
                     String positionCityCode = LocationHelper.getLocationHelper().getCityCode();
                      if (!Util.isEmpty(positionCityCode) && !Util.isEmpty(lastCityCode)
                              && !positionCityCode.equals(lastCityCode)) {
                              mAction.addUrlParams("city_id", lastCityCode);
                              mAction.addUrlParams("x", "" + LocationHelper.getLocationHelper().getbdx());
                              mAction.addUrlParams("y", "" + LocationHelper.getLocationHelper().getbdy());
                        }
                }
                // The subtab is sent only on the hot tab, UTF-8 URL-encoded; on an encoding error
                // the parameter is left out.
                if (mTab.equals(sTabHot) && !Util.isEmpty(mSubtab)) {
                    try {
                        String subtab = URLEncoder.encode(mSubtab, "utf-8");
                        mAction.addUrlParams("subt", subtab);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (mTabIndex != TAB_DEFAULT) {
                    mAction.addUrlParams("t", "" + mTabIndex);
                }

                // m: 1 for image, 0 for list
                mAction.addUrlParams("m", "" + mViewMode);
                
                
                break;
            case REQUEST_MORE:
                // The page advances only while more data is expected; otherwise the same page is
                // asked for again.
                if (checkHasMoreData()) {
                    mCurrentPage++;
                }

                // On the new tab the last listed dish's cover id and time stamp are sent as a
                // cursor for the next page.
                if (mTab.equals(sTabNew)) {
                    CommodityForFindModel lastDish = (CommodityForFindModel) getModelByIndex(getDataListSize()-1);
                    mAction.addUrlParams("pl",
                            lastDish.getCommodityCoverUrl());
                    mAction.addUrlParams("last_time",
                            lastDish.getTimeStamp());
                }
                break;
            // REFRESH resets paging but keeps the tab, subtab and city parameters from the
            // previous NEW request.
            case REQUEST_REFRESH:
                mCurrentPage = 0;
                mHasMoreData = true;
                mAction.removeUrlParams("pl");
                mAction.removeUrlParams("last_time");
                break;
            }

            // p param used for page number
            mAction.addUrlParams("p", "" + mCurrentPage);

            mAction.addTaskListener(mFindModelCallback);

            // Any pending run of the shared action is cancelled before the new asynchronous
            // request; the reply reaches mFindModelCallback.
            NbActionController.cancel(mAction);
            NbActionController.asyncConnect(mAction);
            return mAction;
        }

        @Override
        protected boolean checkHasMoreData() {
          // Same rule as the activity's hasMoreData, but counts the rows held by this list view
          // instead of mDishList.
          return mCurrentPage != mTotalPages
          - 1 && mHasMoreData && ((mTotalOfList == 0) || (getDataListSize() < mTotalOfList));
        }

		@Override
		protected void onDataError() {
		}

	}
	
}
