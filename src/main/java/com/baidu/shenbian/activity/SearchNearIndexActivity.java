/*
 * Shows the list of shops near the device's current location, with a header holding category and
 * sort buttons and a rotating banner of promotional images above it. Control starts in doLaction:
 * if no location is known yet it asks LocationHelper for one and waits for
 * onGetBaiDuLocationListener, otherwise it goes straight to connect. connect builds a ShopsAction
 * from the shared filter state (mCurPage, mSortId, mChannelId, city and coordinates) and sends it
 * asynchronously. mSearchNearModelCallBack then fills SearchResultListView and advances mCurPage,
 * which the list's load-more hook reuses for the next page. The banner images are loaded once by
 * addActivityLayout, and a background ScrollTask advances them through a main-thread Handler
 * between onStart and onStop.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.ActivityAction;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.ShopsAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.ActivityBundleModel;
import com.baidu.shenbian.model.bundle.ShopsBundleModel;
import com.baidu.shenbian.model.model.ActivityModel;
import com.baidu.shenbian.model.model.IdAndNameModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.CellLayout;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 附近店铺列表页面，包含一个带分类和排序按钮的HeaderLayout和一个店铺ListView
 */
public class SearchNearIndexActivity extends BaseActivity implements View.OnClickListener, DiscoveryMainIndexActivity.IRefresh {
    public static int TYPE_TASK_DETIAL = 0x0065;
	/**
	 * Number of pages loaded since the last refreshView; 0 means the next response is treated as
	 * the first page. It is passed as the start index of each request and is only increased inside
	 * mSearchNearModelCallBack.
	 */
	private int mCurPage = 0;
    /**
     * Total count reported by the last good response; checkHasMoreData compares the loaded row
     * count against it.
     */
    private int mTotal = 0;
	//显示分类的名字
	private String mChannelName;
	//显示筛选的名字
    private String mSortName;
    //分类的ID
    private String mChannelId = "0";
    //排序的ID
    private String mSortId = "0";
    /**
     * Static, so within one process the change-city prompt is attempted at most once, whichever
     * instance of this activity reaches it first.
     */
    private static boolean SHOW_ONCE_CHANGE_CITY_DIALOG_FLAG = false;

	private LayoutInflater mLayoutInflater;
	private LoadingViewInterface mNormalLoadingView;
	private TextView mBaseTitleTextView;
	private TitleButtonView mRightTitleButtonView;
	private LinearLayout mMainLayout;
	private LinearLayout mLocationErrLayout;
    private TextView mLocationErrTextView;

	/**
	 * Last successful shop bundle; it is handed to the category chooser as the "model" extra, so
	 * it is null if the chooser opens before any good response.
	 */
	private ShopsBundleModel mSearchResultListModel;
	private SearchResultListView mSearchResultListView;
	private RelativeLayout mHeaderLayout;
	private Button mCategoryButton;
	private Button mSortButton;
    private TextView mTotalInfoTextView;
	
    private TextView mAddressTextView;
    private ImageView mRefreshAddressImageView;
    
	//请求周边店铺列表的Action
	private ShopsAction mSearchNearAction;
	
	private ImageView mCloseImageView;
	//轮换的活动图片
    private ViewPager mViewPager;
    /**
     * Banner image views, appended by the addActivityLayout callback and read by both MyAdapter
     * and ScrollTask.
     */
    private List<ImageView> imageViews;
    /**
     * Created in onStart and shut down in onStop, so it only exists while the activity is started.
     */
    private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Handles both first-page and load-more responses; mCurPage decides which, because refreshView
	 * sets it back to 0 before a fresh request.
	 */
	private ModelCallBack mSearchNearModelCallBack = new ModelCallBack() {
		public void setModel(BaseModel baseModel,
				ModelCallBackStatus modelCallBackStatus, RequestAdapter requestAdapter) {
			// Refresh indicators of the host and of the pull-to-refresh list are stopped first,
			// whatever the outcome of the request.
			if (getParent() != null && getParent() instanceof RefreshInterface) {
				((RefreshInterface)getParent()).refreshFinish();
	        }
			if (mSearchResultListView.getListView() != null) {
				((PullToRefreshListView)mSearchResultListView.getListView()).onRefreshComplete();
			}
			
			//返回结果后再记录用户行为
            StringBuffer session = new StringBuffer();
            session.append("search_list_into");
            App.USER_BEHAVIOR.add(session.toString());
            
			// On a network error the first page gets the full-screen error view, while a later
			// page only shows a toast and marks the list as failed, keeping the rows already
			// loaded.
			if (baseModel instanceof NetErrorModel) {
			    if (mCurPage == 0) {
			        mNormalLoadingView.showNetErrView();
			    } else {
		            Util.showToast(SearchNearIndexActivity.this, getString(R.string.net_err));
	                BaseListView.DataStatus state = BaseListView.DataStatus.STATE_ERROR;
	                mNormalLoadingView.showMainView();
	                mSearchResultListView.updateListView(null, state);
			    }
			} else {
			    BaseListView.DataStatus state = BaseListView.DataStatus.STATE_OK;
			    if (baseModel.isRightModel()) {
                    mNormalLoadingView.showMainView();
			        
			        mSearchResultListModel = (ShopsBundleModel)baseModel;
			        // First page only: the one-off city prompt and timing are done here, and
			        // fixSortName is posted so it runs after the current callback returns.
			        if (mCurPage == 0) {
			            showOnceChangeCityDialog();
			            setStartPageTime();
			            new Handler().post(new Runnable() {
				            public void run() {
				            	//排序按钮的名字修正为当前排序ID对应的名字
				            	fixSortName();
				            }
			            });
				        App.SESSION_PAGE_TIME.add("nearby_commodity", System.currentTimeMillis() - getStartTime());
					    // When the total is 0, mCurPage stays 0, so a later load-more request asks
					    // for start index 0 again; e.g. total 0 keeps page 0, total 37 moves it to
					    // 1.
					    mTotal = mSearchResultListModel.total;
					    if (mTotal == 0) {
					    	state = BaseListView.DataStatus.STATE_OK;
					    } else {
					    	mCurPage++;
					    }
			        } else {
                        mTotal = mSearchResultListModel.total;
                        mCurPage++;
			        }
			        // The header text formats the current channel name and the total, e.g. the
			        // default "all category" name with 37 results.
			        String totalText = String.format(
			        		SearchNearIndexActivity.this.getString(R.string.search_near_index_list_count_info),
			        		mChannelName, mTotal);
			        mTotalInfoTextView.setText(totalText);
				    // The start time is reset here, so the "nearby_list" entry below measures just
				    // the time spent in updateListView.
				    setStartPageTime();
				    mSearchResultListView.updateListView(mSearchResultListModel.list, state);
		            App.SESSION_PAGE_TIME.add("nearby_list", System.currentTimeMillis() - getStartTime());
			    } else {
			        // A response that is not a right model is shown as a list error with no data,
			        // the same as a failed later page.
			        state = BaseListView.DataStatus.STATE_ERROR;
			        mNormalLoadingView.showMainView();
			        mSearchResultListView.updateListView(null, state);
			    }
			}
		}

		public void onTimeout(RequestAdapter requestAdapter) {}
	};
	
	/**
	 * Both failure callbacks hide the list and the loading view and show the location error
	 * layout; success refreshes statistics, shows the address and reloads from page 0 through
	 * refreshView.
	 */
	private LocationHelper.OnGetBaiDuLocationListener onGetBaiDuLocationListener = new LocationHelper.OnGetBaiDuLocationListener() {
        public void onGetLocationErr() {
            mAddressTextView.setText(R.string.get_locationing_err);
            mMainLayout.setVisibility(View.GONE);
            mNormalLoadingView.hiddenView();
            mLocationErrLayout.setVisibility(View.VISIBLE);
        }
        
        public void onGetBaiDuLocationOk(LocationHelper baiDuLocationHelper) {
            BaseStatisticsHelper.getBaseStatisticsHelper().update(SearchNearIndexActivity.this);
            mAddressTextView.setText(LocationHelper.getLocationHelper().getAddress());
            mLocationErrLayout.setVisibility(View.GONE);
            refreshView();
        }

        public void onGetBaiDuLocationErr() {
            mAddressTextView.setText(R.string.get_locationing_err);
            mMainLayout.setVisibility(View.GONE);
            mNormalLoadingView.hiddenView();
            mLocationErrLayout.setVisibility(View.VISIBLE);
        }
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When hosted by MainIndexActivity the host is told not to refresh on resume and is given
        // this activity's address view.
        if (getParent() != null && getParent() instanceof MainIndexActivity) {
            ((MainIndexActivity)getParent()).setOnResumeReflash(false);
            ((MainIndexActivity)getParent()).locationTextView = mAddressTextView;
        }
        doLaction();
	}

	protected void onResume() {
		super.onResume();
        if (getParent() != null && getParent() instanceof RefreshInterface) {
            ((RefreshInterface)getParent()).refreshFinish();
        }
	}

    public void showLoadingView() {
        mNormalLoadingView.showLoadingView();
        mLocationErrLayout.setVisibility(View.GONE);
    }
	
    /**
     * Entry point for loading: without a location it starts locating and lets the listener call
     * refreshView, otherwise it calls connect directly, keeping the current mCurPage.
     */
    public void doLaction() {
        if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
            showLoadingView();
            mLocationErrTextView.setText(R.string.locatingerrMoreInfo);
            mLocationErrLayout.setVisibility(View.GONE);
            mAddressTextView.setText(R.string.locating);
            LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
            LocationHelper.getLocationHelper().getLocation();
        } else {
            mLocationErrLayout.setVisibility(View.GONE);
            mAddressTextView.setText(LocationHelper.getLocationHelper().getAddress());
            connect();
        }
    }

    /**
     * The prompt appears only when a location is known, a last city code is saved, and the located
     * code does not end with the saved one; e.g. located "0131" with saved "131" counts as the
     * same city and shows nothing.
     */
    private void showOnceChangeCityDialog() {
        if (!SHOW_ONCE_CHANGE_CITY_DIALOG_FLAG && LocationHelper.getLocationHelper().isGetLocationOk()
                && App.getPreference().getLastCityCode() != null) {
            final String locationCityName = LocationHelper.getLocationHelper().getCityName();
            final String locationCityCode = LocationHelper.getLocationHelper().getCityCode();
            
            if (!locationCityCode.endsWith(App.getPreference().getLastCityCode())) {
                Context context = this;
                try {
                    // When embedded, the dialog is built on the hosting activity instead of this
                    // child activity.
                    if (null != this.getParent()) {
                        context = this.getParent();
                    }
                    new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.prompt))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.whether_change_city_to) + locationCityName + "?")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                    // Confirming stores the located city as the last city, redraws
                                    // the title with it, and asks the host to reload.
                                    App.setLastCity(locationCityName, locationCityCode);
                                    initTitle();
                                if (getParent() != null && getParent() instanceof RefreshInterface) {
                                    ((RefreshInterface)getParent()).refresh();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                App.USER_BEHAVIOR.add("citychange_cancel");
                            }
                        })
                        .show();
                } catch (Exception e) {
                   e.printStackTrace();
                }
                // The flag is set after the attempt even if showing the dialog threw, so the
                // prompt is never retried.
                SHOW_ONCE_CHANGE_CITY_DIALOG_FLAG = true;
            }
        }
    }

	public void onClick(View v) {
        if (v == mRightTitleButtonView) {//城市切换
            Intent intent = new Intent();
            intent.setClass(this, CityChangeActivity.class);
            // Request code 897 has no branch in onActivityResult below, so returning from the city
            // chooser does not reload this list.
            startActivityForResult(intent, 897);
        } else if (v == mRefreshAddressImageView) {//地址刷新
            reLocation();
        } else if (mCategoryButton == v) {//分类
            Intent intent = new Intent();
            intent.setClass(this, ExpandableListViewActivity.class);
            Bundle b = new Bundle();
            // Passes the current bundle so the chooser can build its category list from it.
            b.putSerializable("model", mSearchResultListModel);
            b.putInt("key", ExpandableListViewActivity.CATEGORY_LIST);
            b.putString("from", "SearchResultActivity");
            b.putString("value", mCategoryButton.getText().toString());
            intent.putExtras(b);
            // Inside DiscoveryMainIndexActivity the host starts the chooser, so by Android rules
            // the result goes to the host's onActivityResult rather than to this activity.
            if (this.getParent() != null && this.getParent() instanceof DiscoveryMainIndexActivity) {
                this.getParent().startActivityForResult(intent, 2);
            } else {
                startActivityForResult(intent, 2);
            }
        } else if (mSortButton == v) {//筛选
            // Labels are copied in list order, so the dialog index "which" points to the same
            // entry in Config.NEARBY_SORT_TABS.
            final int subTabsLength = Config.NEARBY_SORT_TABS.size();
            final String subTabs[] = new String[subTabsLength];
            for(int i = 0;i < subTabsLength;i++){
                subTabs[i] = Config.NEARBY_SORT_TABS.get(i).name;
            }
            Context context = this;
            if (null != this.getParent()) {
                context = this.getParent();
            }
            AlertDialog ad = new AlertDialog.Builder(context) .setItems(subTabs,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mSortName = subTabs[which];
                            mSortButton.setText(mSortName);
                            // The sort ID is looked up from the chosen display name in
                            // Config.NEARBY_SORT_TABS, so names in that list are expected to be unique.
                            mSortId = Util.getListId(mSortName, Config.NEARBY_SORT_TABS);
                            // A new sort always restarts from page 0.
                            refreshView();
                        }
                    }).create();
            ad.show();
        } else if (v == mCloseImageView) {
            this.mCloseImageView.setVisibility(View.GONE);
            this.mViewPager.setVisibility(View.GONE);
        } 
	}

	//排序和分类的切换
	@SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying a "model" extra cause a change; code 3 sets the sort, code 2 the
		// category, and both reload from page 0 through refreshView.
		if (data != null && data.hasExtra("model")) {
			if (requestCode == 3) {//只有在List里的点才返回的，后退不返回
				IdAndNameModel selectedModel = (IdAndNameModel) data.getExtras().getSerializable("model");
				mSortButton.setText(selectedModel.name);
				mSortId = String.valueOf(selectedModel.id);
			} else if (requestCode == 2) {
				IdAndNameModel selectedModel = (IdAndNameModel) data.getExtras().getSerializable("model");
                mChannelName = selectedModel.name;
                mCategoryButton.setText(mChannelName);
				mChannelId = String.valueOf(selectedModel.id);
			}
			this.refreshView();
		}
	}
	
	/**
	 * Connects the generic list to this activity: pull-to-refresh restarts at page 0, load-more
	 * calls connect with the current mCurPage, and each row is drawn from a ShopModel.
	 */
	private class SearchResultListView extends BaseListView {
		public SearchResultListView(Context context, ViewGroup listParent, View activityController) {
			super(context, listParent, activityController);
		}

		protected AbsListView createListView() {
			PullToRefreshListView listView = (PullToRefreshListView)LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
			listView.setFastScrollEnabled(true);
			listView.setDivider(getResources().getDrawable(R.drawable.line_huise));
			// Pulling the list down resets paging, unlike load-more, which continues from
			// mCurPage.
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
				    refreshView();
				}
			});
			return listView;
		}

		protected View createListItem(int newIndex) {
			return LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item, null);
		}

		protected void setListItem(View newView, int newIndex) {
			// Fills one row from the shop at that index; the collected label and icon are shown
			// only when isCollect is true.
			ShopModel srm = (ShopModel)getModelByIndex(newIndex);
		 
		    TextView tFoodName = (TextView) newView.findViewById(R.id.search_foodname);
		    TextView sCollect = (TextView) newView.findViewById(R.id.search_text_collect);
            ImageView sCollectIcon = (ImageView) newView.findViewById(R.id.search_icon_collect);
		    TextView tDistance = (TextView) newView.findViewById(R.id.search_distance);
		    StarView rFoodLevel = (StarView) newView.findViewById(R.id.search_level);
		    TextView tFoodEvaluation = (TextView) newView.findViewById(R.id.search_evaluation);
		    TextView tAddress = (TextView) newView.findViewById(R.id.search_address);
		    
		    tFoodName.setText(srm.name);
		    tDistance.setText(srm.distance);
		    rFoodLevel.setStar(srm.score);
		    rFoodLevel.inflate();
		    tFoodEvaluation.setText(srm.commentCount+getString(R.string.comment_unit));
			tAddress.setText(srm.address);
			if (srm.isCollect) {
				sCollect.setVisibility(View.VISIBLE);
				sCollectIcon.setVisibility(View.VISIBLE);
			} else {
				sCollect.setVisibility(View.GONE);
				sCollectIcon.setVisibility(View.GONE);
			}
		}

		protected void onDataError() {}

		/**
		 * More data exists while fewer rows are loaded than mTotal; e.g. 20 of 25 gives true, 25
		 * of 25 gives false, and a total of 0 always gives false.
		 */
		protected boolean checkHasMoreData() {
			return getDataListSize() < mTotal;
		}

		/**
		 * Reuses connect so load-more keeps the same filters and sends mCurPage as the start
		 * index; the returned action is the one connect just created, or the previous one or null
		 * when no location is known.
		 */
		protected BaseAction requestListData(RequestType newRequestType) {
			connect();
			return mSearchNearAction;
		}

		/**
		 * Opens the shop detail with the shop id and the row position as its list index, then logs
		 * two behaviour entries that carry the position.
		 */
		public void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {
		    Intent intent = new Intent();
		    intent.setClass(SearchNearIndexActivity.this, ShopInfoActivity.class);
    		intent.putExtra("shopId", ((ShopModel)getModelByIndex(position)).id);
    		intent.putExtra(ShopInfoActivity.SOURCE, ShopInfoActivity.SEARCH_RESULT_SOURCE_NAME);
    		intent.putExtra(ShopInfoActivity.SOURCE_LIST_INDEX, position);
    		startActivity(intent);
    		
			App.USER_BEHAVIOR.add("nearbypage_click_shop?r=" + position);
			App.USER_BEHAVIOR.add("search_list_click?r=" + position + "&s_fcry=" + ((ShopModel)getModelByIndex(position)).id);
		}
		
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	}

    /**
     * Scans every sort tab and the last tab whose id matches mSortId wins; if none matches, the
     * button keeps mSortName.
     */
    public void fixSortName() {
    	//把排序按钮的名字更新成当前排序ID对应的名字
        String sortName = mSortName;
        for(IdAndNameModel model:Config.NEARBY_SORT_TABS){
            if(String.valueOf(model.id).equals(mSortId)){
            	sortName = model.name;
            }
        }
        mSortButton.setText(sortName);
    }

    /**
     * Inflates a new flipper item each call just to count the children of its first child, so the
     * result follows the layout file.
     */
    public int getOneCellLayoutCount() {
        CellLayout oneCellLayout = (CellLayout)mLayoutInflater.inflate(R.layout.search_near_index_header_flipper_item_layout, null);
        LinearLayout linear = (LinearLayout)oneCellLayout.getChildAt(0);
        return linear.getChildCount();
    }

	/**
	 * The title views must be found before initTitle runs, and the main layout is emptied before
	 * SearchResultListView attaches its list with the inflated header.
	 */
	public void initLayout() {
		this.setContentView(R.layout.search_near_index_layout);
		mChannelName = getString(R.string.all_category);
		mSortName = getString(R.string.default_sort);
		mLayoutInflater = LayoutInflater.from(this);
		mNormalLoadingView = new NormalLoadingView(this);

        mAddressTextView = (TextView)this.findViewById(R.id.address);
        mBaseTitleTextView = (TextView)this.findViewById(R.id.base_title_tv);
        mRightTitleButtonView = (TitleButtonView)this.findViewById(R.id.rightTBV);
        mRefreshAddressImageView=(ImageView)this.findViewById(R.id.address_refresh);
        mRefreshAddressImageView.setOnClickListener(this);
        
        mCloseImageView=(ImageView)this.findViewById(R.id.close);
        mCloseImageView.setVisibility(View.GONE);
        mCloseImageView.setOnClickListener(this);
        
        // The banner stays hidden until the activity list response says it should be displayed.
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViewPager.setVisibility(View.GONE);
        mViewPager.setAdapter(new MyAdapter());//设置填充ViewPager页面的适配器
        mViewPager.setOnPageChangeListener(new MyPageChangeListener()); //设置一个监听器，当ViewPager中的页面改变时调用
        
        imageViews = new ArrayList<ImageView>();
        initTitle();
        
		mMainLayout = (LinearLayout)this.findViewById(R.id.main);
		mLocationErrLayout = (LinearLayout)this.findViewById(R.id.localtion_err_layout);
		mLocationErrTextView = (TextView)this.findViewById(R.id.text_view);
		mLocationErrTextView.setClickable(true);
        mMainLayout.removeAllViews();
        
		mHeaderLayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.search_near_index_header_layout, null);
		mCategoryButton = (Button)mHeaderLayout.findViewById(R.id.left_btn);
        mCategoryButton.setOnClickListener(this);
		mCategoryButton.setText(mChannelName);
		mSortButton = (Button)mHeaderLayout.findViewById(R.id.right_btn);
        mSortButton.setOnClickListener(this);
		mSortButton.setText(mSortName);
		mTotalInfoTextView = (TextView)mHeaderLayout.findViewById(R.id.total_text_view);
        mSearchResultListView = new SearchResultListView(this, mMainLayout,  mHeaderLayout);
        mSearchResultListView.setBaseListViewOnScrollListener(new BaseListView.BaseListViewOnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        addActivityLayout();
	}
	/**
	 * Asynchronously fetches the promotional list; its callback shows the banner only when
	 * isDisplay is set and Util.isBSGS() is false, and appends one image per entry.
	 */
	public void addActivityLayout(){  
		//获取活动列表图片
		ActivityAction aa=new ActivityAction();
		aa.addModelCallBack(new ModelCallBack() {
			
			@SuppressWarnings("unchecked")
			@Override 
			public void setModel(BaseModel baseModel, ModelCallBackStatus arg1,RequestAdapter arg2) {
				if (baseModel.isRightModel()) {
					ActivityBundleModel bundle = (ActivityBundleModel) baseModel;
					if (bundle.isDisplay) {
						if (Util.isBSGS()) {
	                        mCloseImageView.setVisibility(View.GONE);
	                        mViewPager.setVisibility(View.GONE);
						} else {
	                        mCloseImageView.setVisibility(View.VISIBLE);
	                        mViewPager.setVisibility(View.VISIBLE);
						}
						
						if (bundle.list != null) {
							int len=bundle.list.size();
							for(int i=0;i<len;i++){
								ImageView iv=new ImageView(SearchNearIndexActivity.this);
								iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								ImageViewLoader.getInstance().download(bundle.list.get(i).imgUrl,iv);
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								// The ActivityModel is kept as the tag so the click handler in
								// MyAdapter can recover it.
								iv.setTag(bundle.list.get(i));
								imageViews.add(iv);
							}
							// The adapter reads imageViews directly, so it must be told after the
							// list grows.
							mViewPager.getAdapter().notifyDataSetChanged();
						}
					}
				}
			}			
		});
		ActionController.asyncConnect(aa);
	}
		
	/**
	 * Each page is exactly one entry of imageViews, and instantiateItem returns that view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return imageViews.size(); 
        }
 
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
             
        }
 
        @Override
        public Parcelable saveState() {
            return null;
        }
 
        @Override
        public void startUpdate(View arg0) {
             
        }
 
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(imageViews.get(position));
            final ImageView iv=imageViews.get(position);
            iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityModel model=(ActivityModel) iv.getTag();
					if(model!=null){
						App.USER_BEHAVIOR.clickActivits();
						Intent i=new Intent();
						i.putExtra("type", 100);
						i.putExtra("model", model);
						i.setClass(SearchNearIndexActivity.this, TaskWebActivity.class);
						startActivity(i);
					}
				}
			});
            return imageViews.get(position);
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
             
        }
 
        @Override
        public void finishUpdate(View arg0) {
             
        }
         
    }
	 /**
	  * Runs on the executor thread and never touches views itself; it only updates currentItem and
	  * posts a message so the handler switches pages on the main thread.
	  */
	 private class ScrollTask implements Runnable {
	        public void run() {
	            synchronized (mViewPager) {
	                // Advances the carousel index modulo the banner count, e.g. with 3 images the
	                // sequence is 0,1,2,0. If no banner images have loaded yet the tick is
	                // skipped, because scheduleAtFixedRate drops a task after an exception.
	                if (imageViews.isEmpty()) {
	                    return;
	                }
	                currentItem = (currentItem + 1) % imageViews.size();
	                handler.obtainMessage().sendToTarget();           
	            }
	        }
	    }
	    /**
	     * 当ViewPager中页面的状态发生改变时调用
	     *  
	     */
	    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
 
	        @Override
	        public void onPageSelected(int pos) {
	            currentItem = pos;  
	        }
	 
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	            
	        }
	 
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        
	        }
	    }
	    @Override  
	    protected void onStart() {  
	        // A new executor is made on each start because the one shut down in onStop cannot be
	        // reused; the first tick comes after 1 second, then every 5 seconds.
	        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
	        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);  
	        super.onStart();  
	    }
	    @Override  
	    protected void onStop() {
	        // Stops further ticks while the activity is not visible; the next onStart schedules a
	        // fresh task.
	        scheduledExecutorService.shutdown();  
	        super.onStop();  
	    }  
	    /**
	     * Written from both threads: by onPageSelected on the main thread and by ScrollTask on the
	     * executor thread.
	     */
	    private int currentItem  = 0; //当前图片的索引号
	    /**
	     * 在主线程中切换到当前图片
	     */
	    private Handler handler = new Handler(){
	        public void handleMessage(android.os.Message msg) {
	            mViewPager.setCurrentItem(currentItem);
	        };
	    };
	    
	/**
	 * A saved last city name overrides the located city name, so the button shows the saved city
	 * whenever one exists.
	 */
	public void initTitle(){
		mBaseTitleTextView.setText(R.string.nearest);
        if (LocationHelper.getLocationHelper().isGetLocationOk()) {
            mRightTitleButtonView.setText(LocationHelper.getLocationHelper().getCityName());
        }
        if (!Util.isEmpty(App.getPreference().getLastCityName())) {
            mRightTitleButtonView.setText(App.getPreference().getLastCityName());
        }
        mRightTitleButtonView.setOnClickListener(this);
	}
	public void initIntentData() {}
	
	/**
	 * Hook for DiscoveryMainIndexActivity; it always reloads from page 0.
	 */
	public void refresh() {
		refreshView();
	}
	
	public void connect() {
		doGetNearShopListAction();
	}

    /**
     * Without a location it shows the location error and ends the host's refresh; otherwise it
     * builds a new action with 10 results per page, mCurPage as start index, the chosen sort and
     * category, and the current city and coordinates.
     */
    public void doGetNearShopListAction() {
        if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
            mNormalLoadingView.hiddenView();
            mLocationErrTextView.setText(R.string.locatingerrMoreInfo);
            mLocationErrLayout.setVisibility(View.VISIBLE);
            if (getParent() != null && getParent() instanceof RefreshInterface) {
                ((RefreshInterface)getParent()).refreshFinish();
            }
        } else {
        	mSearchNearAction = (ShopsAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHOPS[0]);
            mSearchNearAction.setStartIndex(mCurPage);
            mSearchNearAction.setMaxResults(10);
            mSearchNearAction.setSortType(mSortId);
    		mSearchNearAction.setCategoryId(mChannelId);
            mSearchNearAction.setCityId(LocationHelper.getLocationHelper().getCityCode());
            mSearchNearAction.setBaiduCoordinateX(LocationHelper.getLocationHelper().getbdx());
            mSearchNearAction.setBaiduCoordinateY(LocationHelper.getLocationHelper().getbdy());
            mSearchNearAction.addModelCallBack(mSearchNearModelCallBack);
            ActionController.asyncConnect(mSearchNearAction);
        }
    }

	/**
	 * mCurPage must be 0 before connect so the request asks for the start, and the list is reset
	 * first so the first-page response replaces the old rows instead of adding to them.
	 */
	public void refreshView() {
	    mCurPage = 0;
        mSearchResultListView.resetListView();
        showLoadingView();
        connect();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();//移除旧的
        if (PassportHelper.getPassportHelper().isLogin()) {
            inflater.inflate(R.menu.menu_search, menu);
        } else {
            inflater.inflate(R.menu.menu_search_notlogin, menu);
        }
        return true;
    }

    /**
     * Registers the listener again before locating, so a successful fix ends in refreshView and a
     * failure shows the error layout.
     */
    public void reLocation() {
        mLocationErrLayout.setVisibility(View.GONE);
        mAddressTextView.setText(R.string.locating);
        LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
        LocationHelper.getLocationHelper().getLocation();
    }
    
    /**
     * Delegates relocation to MainIndexActivity with the given listener, and does nothing under
     * any other host.
     */
    public void reLocationAndConnect(LocationHelper.OnGetBaiDuLocationListener listener) {
        Activity actiivty = getParent();
        if (actiivty instanceof MainIndexActivity) {
            ((MainIndexActivity)actiivty).reLoaction(listener);
        }
    }
    
    /**
     * Returns true for every item, including those with no matching case.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.exit:
                ApptoolDialog.showExitDialog(this);
                break;
            case R.id.relocation:
                reLocation();
                break;
            case R.id.login:
                PassportHelper.getPassportHelper().gotoLoginPage(this);
                break;
            case R.id.last:
                intent.setClass(this, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                String info = getString(R.string.share_info);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(Intent.createChooser(intent, getString(R.string.tell_friend)));
                break;
            case R.id.feedback:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When embedded, key events go to the host, so back and other keys follow the host's handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Activity activity = getParent();
        if (activity != null) {
            return activity.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
