/*
 * Shows a paged list of shops that match a search, with area and category pickers, sort sub-tabs
 * and the current address line. Intent extras fill the query fields in initIntentData, initLayout
 * builds the views, and refreshView resets paging and calls connect, which sends an asynchronous
 * ShopsAction whose answer arrives in mModelCallBack. The callback appends each page to the list,
 * stores the server total and the bundle model, and advances mCurPage, or swaps to the no-result
 * layout when the first page is empty. Picker results come back through onActivityResult and
 * sub-tab clicks set mSortId; both restart from page 0 through refreshView. Location lookups go
 * through reLoaction and update the address line via a listener.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.ShopsAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.bundle.ShopsBundleModel;
import com.baidu.shenbian.model.model.IdAndNameModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.HscrollView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.RefreshView;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the area picker; onActivityResult branches on it and on the category code
     * below.
     */
    public static final int REQUEST_CODE_AREA_INFO = 1;

    public static final int REQUEST_CODE_CATEGORY_INFO = 2;

    public static final int REQUEST_CODE_SORT_INFO = 3;

    /**
     * Value of the "source" extra that switches on coupon mode in initTitle, which hides the
     * filter bars and makes item clicks pass the coupon flag to ShopInfoActivity.
     */
    public static final int FROM_NEAR_BY_COUPON_SHOP = 1;

    /**
     * Same number as the initial value of mSource, so a missing "source" extra leaves the request
     * source at this value.
     */
    public static final int NO_RECOM = 2;

    private LoadingViewInterface mNormalLoadingView;

    /**
     * The current request; connect cancels it before replacing it with a freshly built action.
     */
    private ShopsAction mAction;

    private Button mAreaButton;

    private Button mCategoryButton;

    private TextView addressTextView;

    private ImageView mRefreshAddressImageView;

    private TitleButtonView mBackTitleButtonView;

    private TitleButtonView mRightTitleButtonView;

    private TextView mBaseTitleTextView;

    private TextView mTotalInfoTextView;

    private SearchResultListView mResultListView;

    /**
     * Holds the page just received while the callback appends it and hands it to the list, then is
     * reset to null.
     */
    private List<ShopModel> mTempShopModelList;
    
    private HscrollView mSubTabsView;

    /**
     * Sort id sent with each request; it comes from the "st" extra or from a sub-tab click and may
     * stay null.
     */
    private String mSortId;

    private RefreshView mRefreshView;

    /**
     * Count of pages received since the last refreshView; it is sent as the start index and lets
     * the callback tell the first page (0) from later ones.
     */
    private int mCurPage = 0;

    /**
     * Page size requested on every call.
     */
    private int mPn = 10;

    /**
     * Last successful response; besides its shop list it is handed to the area and category
     * pickers, and onClick opens those pickers only once it is set.
     */
    private ShopsBundleModel mShopsBundleModel;

    /**
     * Result count reported by the server; checkHasMoreData compares the number of loaded rows
     * against it.
     */
    private int mTotal = 0;

    private Button mAddShopButton;
    
    private Button mBackButton;

    private final String TAG = "SearchResultActivity";

    private int mChannelId;

    private String mWhere;

    private String mWhat;

    private String mInputName;

    /**
     * Request source; stays 2 unless the "source" extra sets it, and 1 puts the screen into coupon
     * mode.
     */
    private int mSource = 2;

    private int mAreaId;

    private String mAreaName;

    private String mChannelName;

    /**
     * Shops gathered from responses; connect clears it before every request, so it only ever holds
     * what arrived after the latest connect.
     */
    private List<ShopModel> mMainShopModelArrayList = new ArrayList<ShopModel>();
    
    /**
     * Set by initTitle in coupon mode and forwarded with every shop click.
     */
    private boolean mIsFromCoupon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void connect() {

        // The previous request is cancelled first because mAction is about to be replaced by a new
        // action.
        if (mAction != null) {
            ActionController.cancel(mAction);
        }

        // A new action is built on each call so it picks up the current query fields; where and
        // what are set only when non-empty, while the sort id is set even when null.
        mAction = (ShopsAction) ActionFactory.getAction(ActionMapList.OPEN_API_SHOPS[0]);
        mAction.addModelCallBack(mModelCallBack);

        MyLog.i(TAG, "reflash");

        if (!Util.isEmpty(mWhere)) {
            mAction.setWhereToFind(mWhere);
        }

        if (!Util.isEmpty(mWhat)) {
            mAction.setWhatToFind(mWhat);
        }

        mAction.setSortType(mSortId);
        // The sort choice is logged on every connect, including next-page loads; with no sort
        // chosen the string ends in "null".
        App.USER_BEHAVIOR.add("searh_list_sort_click?sort=" + mSortId);

        mAction.setCategoryId(String.valueOf(mChannelId));
        mAction.setAreaId(String.valueOf(mAreaId));
        mAction.setCityId(LocationHelper.getLocationHelper().getCityCode());
        // mCurPage goes out as the start index: 0 for a fresh search, 1 for the second page and so
        // on, each asking for mPn (10) rows.
        mAction.setStartIndex(mCurPage);
        mAction.setMaxResults(mPn);
        mAction.setReqSource(String.valueOf(mSource));

        // The gathered list is emptied on every connect, next-page loads from the list view
        // included.
        mMainShopModelArrayList.clear();
        ActionController.asyncConnect(mAction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when the picker returns without a "model" extra; otherwise the chosen id
        // replaces the old one and the search restarts from page 0.
        if (data != null && data.hasExtra("model")) {
            IdAndNameModel selectedModel = null;
            if (requestCode == REQUEST_CODE_AREA_INFO) {
                selectedModel = (IdAndNameModel) data.getExtras().getSerializable("model");
                mAreaButton.setText(selectedModel.name);
                mAreaId = selectedModel.id;
            } else if (requestCode == REQUEST_CODE_CATEGORY_INFO) {
                selectedModel = (IdAndNameModel) data.getExtras().getSerializable("model");
                // For a category the name is also kept, because the callback puts mChannelName
                // into the result count text and the behavior log.
                mChannelName = selectedModel.name;
                mCategoryButton.setText(selectedModel.name);
                mChannelId = selectedModel.id;
            }
            refreshView();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.search_result_layout);
        mRefreshView = (RefreshView) findViewById(R.id.refresh_view);
        // The loading view shows until the callback swaps it for the main, error or network-error
        // view.
        mNormalLoadingView = new NormalLoadingView(this);
        mNormalLoadingView.showLoadingView();
        RelativeLayout mMainLayout = (RelativeLayout) findViewById(R.id.main);
        mResultListView = new SearchResultListView(this, mMainLayout);
        mTotalInfoTextView = (TextView) findViewById(R.id.total_text_view);
    
        mResultListView.initListView("search_result_page");
        
        // 初始化定位
        mRefreshAddressImageView = (ImageView) findViewById(R.id.address_refresh);
        mRefreshAddressImageView.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.address);
        // Without a usable location fix a new lookup starts and the address line shows the
        // locating text until the listener answers; otherwise the known address is shown at once.
        if (!LocationHelper.getLocationHelper().isGetLocationOk()) {
            reLoaction();
        } else {
            addressTextView.setText(LocationHelper.getLocationHelper().getAddress());
        }

        mAreaButton = (Button) findViewById(R.id.left_btn);
        mCategoryButton = (Button) findViewById(R.id.right_btn);
        mAreaButton.setOnClickListener(this);
        mCategoryButton.setOnClickListener(this);
        
        mSubTabsView = ((HscrollView)findViewById(R.id.subtabs));
        ArrayList<String> al = new ArrayList<String>();
        // The sub tabs are matched back to their ids by display name in the click handler. Names
        // in Config.SEARCH_SORT_TABS must therefore be unique, or every match fires a refresh.
        for(IdAndNameModel tab : Config.SEARCH_SORT_TABS){
            al.add(tab.name);
        }
        mSubTabsView.setContent(al);
        mSubTabsView.setHorizontalScrollBarEnabled(false);
        mSubTabsView.setTextColor(Color.BLACK);
        // Tab 0 is passed to inflate; the click handler below maps the clicked tab text back to
        // its id by comparing names, then restarts the search from page 0 with the new sort.
        mSubTabsView.inflate(0);
        mSubTabsView.setVisibility(View.VISIBLE);
        mSubTabsView.setHscrollViewOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView)v;
                String s = tv.getText().toString();
                // Empty tab text is ignored and null entries in the tab list are skipped.
                if(!Util.isEmpty(s)){
                    for(IdAndNameModel tab : Config.SEARCH_SORT_TABS){
                        if(tab != null){
                            if(tab.name.equals(s)){
                                mSortId =String.valueOf(tab.id);
                                refreshView() ;
                            }
                        }
                    }
                    
                }  
               
            }
        });
        
        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        // Here the right title button is the one owned by mRefreshView; setNoResult later binds a
        // different button, and onClick uses that difference to know the search layout must be
        // rebuilt.
        mRightTitleButtonView = mRefreshView.getButton();
        
        // Names from the intent, when present, label the picker buttons; otherwise the layout's
        // own text stays.
        if (!Util.isEmpty(mAreaName)) {
            mAreaButton.setText(mAreaName);
        }

        if (!Util.isEmpty(mChannelName)) {
            mCategoryButton.setText(mChannelName);
        }
        
        initTitle();
    }

    @Override
    public void initIntentData() {
        
        // Two input forms are accepted: a single "cloudResource" string, or separate extras read
        // in the else branch.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && !Util.isEmpty(bundle.getString("cloudResource"))) {
            String userSearchData = bundle.getString("cloudResource");
            // A string containing & is read as key=value pairs. Example: "city_code=131&text=pizza
            // " stores 131 as the last city code and sets mWhat to "pizza ", trimmed below to
            // "pizza". Without any & the whole string becomes the search text, even if it contains
            // =.
            if (!Util.isEmpty(userSearchData) && userSearchData.indexOf("&") != -1) {
                String[] tmp = userSearchData.split("&");
                for (String string : tmp) {
                    // The first pair that is empty or lacks = ends the whole method at once;
                    // values already read stay, and the trim below is skipped. With "text=pizza&x"
                    // mWhat becomes "pizza" and the method returns at "x".
                    if (Util.isEmpty(string) || string.indexOf("=") == -1) {
                        return;
                    }
                    // The value is the second field of the split on =, so "text=a=b" yields "a";
                    // "text=" splits into one field and is ignored.
                    if (string.split("=")[0].equals("city_code") && string.split("=").length > 1) {
                        App.getPreference().setLastCityCode(string.split("=")[1]);
                    }
                    if (string.split("=")[0].equals("text") && string.split("=").length > 1) {
                        mWhat = string.split("=")[1];
                    }
                }
            } else {
                mWhat = userSearchData;
            }
            if(!Util.isEmpty(mWhat)){
                mWhat = mWhat.trim();
            }
            
        } else {
            // Each extra is read only when present, so absent keys leave the field defaults
            // (source 2, ids 0, names and sort null).
            if (bundle != null && bundle.containsKey("input")) {
                mInputName = bundle.getString("input");
            }
            if (bundle != null && bundle.containsKey("where")) {
                mWhere = bundle.getString("where");
            }

            if (bundle != null && bundle.containsKey("what")) {
                mWhat = bundle.getString("what");
            }
            if (bundle != null && bundle.containsKey("source")) {
                mSource = bundle.getInt("source");
            }
            if (bundle != null && bundle.containsKey("arid")) {
                // The area and channel ids arrive as strings and are parsed as decimal integers; a
                // non-numeric value throws NumberFormatException.
                mAreaId = Integer.parseInt(bundle.getString("arid"));
            }
            if (bundle != null && bundle.containsKey("chid")) {
                mChannelId = Integer.parseInt(bundle.getString("chid"));
            }
            if (bundle != null && bundle.containsKey("soname")) {
                mChannelName = bundle.getString("soname");
            }
            if (bundle != null && bundle.containsKey("arname")) {
                mAreaName = bundle.getString("arname");
            }
            if (bundle != null && bundle.containsKey("st")) {
                mSortId = bundle.getString("st");
            }
        }

    }

    /**
     * Sets up the title bar of the search layout, and in coupon mode also changes the title and
     * hides the filter bars.
     */
    public void initTitle(){
        mBaseTitleTextView.setText(R.string.search_result_title);
        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mBackTitleButtonView.setOnClickListener(this);

        mRightTitleButtonView.setImageResource(R.drawable.button_refresh);
        mRightTitleButtonView.setOnClickListener(this);
        // The refresh button stays hidden in the search layout, where refreshing goes through
        // pull-to-refresh, the pickers and the sort tabs.
        mRightTitleButtonView.setVisibility(View.GONE);
        
        if(isFromNearByCouponShop()){
            mBaseTitleTextView.setText(R.string.search_nearby_coupon_shop_title);
            // With the picker buttons and sort tabs hidden, area, category and sort stay as the
            // intent extras set them.
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            findViewById(R.id.subtabs_layout).setVisibility(View.GONE);
            mIsFromCoupon = true;
        }
        
    }
    
    
    /**
     * True only when the source is 1.
     */
    public boolean isFromNearByCouponShop() {
        if(mSource == FROM_NEAR_BY_COUPON_SHOP){
            return true;
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, so v is compared against every handled
        // view; fields still null, such as mBackButton and mAddShopButton before setNoResult,
        // never match a real view.
        if (v == mBackTitleButtonView || v == mBackButton) {
            this.finish();
        }

        if (v == mRightTitleButtonView) {
            // After setNoResult the no-result layout is on screen and this button differs from the
            // refresh view's button, so initLayout rebuilds the search screen first; refreshView
            // needs its list, loading and refresh views.
            if (mRightTitleButtonView != mRefreshView.getButton()) {
                initLayout();
            }
            refreshView();
        }

        // Adding a shop requires login; otherwise a dialog offers the login page and the rest of
        // this click is skipped. The typed search text goes along as "input".
        if (v == mAddShopButton) {
            if (!PassportHelper.getPassportHelper().isLogin()) {
                showLoginDialog();
                return;
            }
            Intent i = new Intent();
            i.setClass(this, AddShopIndexActivity.class);
            i.putExtra("from", 2);
            i.putExtra("input", mInputName);
            startActivity(i);
        }

        // The pickers and the address refresh react only after a successful response has set
        // mShopsBundleModel, since the pickers are filled from it; before that these clicks do
        // nothing.
        if (mShopsBundleModel != null) {
            
            if(mAreaButton==v){
                Intent intent = new Intent();
                intent.setClass(this,ExpandableListViewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("model",mShopsBundleModel);
                b.putInt("key", ExpandableListViewActivity.AREA_LIST);
                b.putString("from","SearchResultActivity");
                b.putString("value", mAreaButton.getText().toString());
                intent.putExtras(b);
                startActivityForResult(intent,REQUEST_CODE_AREA_INFO);
            }else if(mCategoryButton==v){
                Intent intent = new Intent();
                intent.setClass(this,ExpandableListViewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("model",mShopsBundleModel);
                b.putInt("key", ExpandableListViewActivity.CATEGORY_LIST);
                b.putString("from","SearchResultActivity");
                b.putString("value", mCategoryButton.getText().toString());
                intent.putExtras(b);
                startActivityForResult(intent,REQUEST_CODE_CATEGORY_INFO);
            }else if(mRefreshAddressImageView==v){
                reLoaction();
            }
         }
    }

    /**
     * List adapter for the results: it builds rows from ShopModel entries and routes
     * pull-to-refresh and next-page requests back into the activity.
     */
    private class SearchResultListView extends BaseListView {

        public SearchResultListView(Context context, ViewGroup viewGroup) {
            super(context, viewGroup);
        }

        @Override
        public void onNewItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent();
            intent.setClass(SearchResultActivity.this, ShopInfoActivity.class);
            intent.putExtra("shopId", ((ShopModel) getModelByIndex(position)).id);
            intent.putExtra(ShopInfoActivity.SOURCE, ShopInfoActivity.SEARCH_RESULT_SOURCE_NAME);
            // The detail screen gets a 1-based index (position + 1), while the behavior log below
            // records the 0-based position.
            intent.putExtra(ShopInfoActivity.SOURCE_LIST_INDEX, position + 1);
            intent.putExtra(ShopInfoActivity.SHOP_INFO_FROM_COUPON, SearchResultActivity.this.mIsFromCoupon);
            
            SearchResultActivity.this.startActivity(intent);
            App.USER_BEHAVIOR.add("search_list_click?r=" + position + "&s_fcry=" + ((ShopModel) getModelByIndex(position)).id);

        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Returning false leaves long clicks unconsumed.
            return false;
        }

        @Override
        protected AbsListView createListView() {
            PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(
                    R.layout.list_view_layout, null);

            listView.setDivider(getResources().getDrawable(R.drawable.line_huise));
            // Pulling down restarts the search from page 0 with the current filters.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    SearchResultActivity.this.refreshView();
                }
            });

            return listView;
        }

        @Override
        protected View createListItem(int index) {
            return LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item, null);
        }

        @Override
        protected void setListItem(View view, int index) {
            ShopModel shopModel = (ShopModel) getModelByIndex(index);

            TextView tFoodName = (TextView) view.findViewById(R.id.search_foodname);
            TextView tDistance = (TextView) view.findViewById(R.id.search_distance);
            StarView rFoodLevel = (StarView) view.findViewById(R.id.search_level);
            TextView tFoodEvaluation = (TextView) view.findViewById(R.id.search_evaluation);
            TextView tAddress = (TextView) view.findViewById(R.id.search_address);

            tFoodName.setText(shopModel.name);
            tDistance.setText(shopModel.distance);

            // The score sets the stars and inflate is then called on the StarView.
            rFoodLevel.setStar(shopModel.score);
            rFoodLevel.inflate();
            // The comment count is followed directly by the unit string with no separator.
            tFoodEvaluation.setText(shopModel.commentCount + SearchResultActivity.this.getString(R.string.comment_unit));
            tAddress.setText(shopModel.address);

        }

        @Override
        protected BaseAction requestListData(RequestType requestType) {
            // connect reads mCurPage, so once the first page has arrived (mCurPage 1) the next
            // request asks for start index 1; the freshly built action is returned to the list.
            SearchResultActivity.this.connect();
            return SearchResultActivity.this.mAction;
        }

        @Override
        protected void onDataError() {

        }

        @Override
        protected boolean checkHasMoreData() {
            // Example with a total of 25 and pages of 10: after two pages 20 < 25 so more is
            // requested; after the third 25 is not below 25 and loading stops.
            return getDataListSize() < SearchResultActivity.this.mTotal;
        }

    }

    /**
     * One callback shared by every request connect issues.
     */
    private ModelCallBack mModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {

            // The refresh indicators are stopped first, whatever the outcome.
            mRefreshView.reFreshFinish();
            if (mResultListView.getListView() != null) {
                ((PullToRefreshListView) mResultListView.getListView()).onRefreshComplete();
            }


            // The behavior-log string is built from the current query and location; both where and
            // what go under the key "where", where first, and coordinates are added only with a
            // location fix. It is recorded only when the response is not a network error.
            StringBuffer session = new StringBuffer();
            session.append("searchresult_into");

            if (!Util.isEmpty(mWhere)) {
                session.append("?where=" + mWhere);
            } else {
                session.append("?where=");
            }

            if (!Util.isEmpty(mWhat)) {
                session.append("&where=" + mWhat);
            } else {
                session.append("&where=");
            }

            if (LocationHelper.getLocationHelper().isGetLocationOk()) {
                String bdx = LocationHelper.getLocationHelper().getbdx();
                String bdy = LocationHelper.getLocationHelper().getbdy();
                session.append("&x=");
                session.append(bdx);
                session.append("&y=");
                session.append(bdy);
            }

            if (!Util.isEmpty(mAreaName)) {
                session.append("&area=" + mAreaName);
            } else {
                session.append("&area=");
            }

            if (!Util.isEmpty(mChannelName)) {
                session.append("&catalog=" + mChannelName);
            } else {
                session.append("&catalog=");
            }

            if (baseModel instanceof NetErrorModel) {
                // A network error on the first page replaces the screen with the network-error
                // view; on later pages the loaded rows stay, a toast appears and the list is put
                // into its error state.
                if (mCurPage == 0) {
                    mNormalLoadingView.showNetErrView();
                } else {
                    Util.showToast(SearchResultActivity.this, getString(R.string.net_err));
                    BaseListView.DataStatus dataStatus = BaseListView.DataStatus.STATE_ERROR;
                    mNormalLoadingView.showMainView();
                    mResultListView.updateListView(null, dataStatus);

                }
            } else {
                App.USER_BEHAVIOR.add(session.toString());
                if (baseModel.isRightModel()) {

                    mNormalLoadingView.showMainView();
                    setStartPageTime();
                    mShopsBundleModel = (ShopsBundleModel) baseModel;

                    mTempShopModelList = mShopsBundleModel.list;

                    // The no-result layout appears when the first page has no list or a total of
                    // 0; on later pages a null list leaves the list and mCurPage unchanged.
                    if (mTempShopModelList == null && mCurPage == 0) {
                        setNoResult();
                    } else {
                        // The total is stored before the checks, so checkHasMoreData always
                        // compares against the latest server total.
                        mTotal = mShopsBundleModel.total;
                        if (mTotal == 0 && mCurPage == 0) {
                            setNoResult();
                        } else if (mTempShopModelList != null) {
                            // Appending, updating the list, clearing the temporary list and
                            // advancing the page happen together; after a first page of 10 rows
                            // mCurPage is 1.
                            synchronized (mMainShopModelArrayList) {
                                mMainShopModelArrayList.addAll(mTempShopModelList);
                                // 首先更新列表
                                mResultListView.updateListView(mTempShopModelList, BaseListView.DataStatus.STATE_OK);
                                mTempShopModelList = null;
                                mCurPage++;
                            }

                            // 更新结果数量
                            if (Util.isEmpty(mChannelName)) {
                                // An empty name avoids "null" appearing in the formatted count
                                // text.
                                mChannelName = "";
                            }

                            // The count text is formatted from the category name and the server
                            // total.
                            String totalText = String.format(getString(R.string.search_near_index_list_count_info), mChannelName, mTotal);

                            if (!Util.isEmpty(totalText) && mTotalInfoTextView != null) {
                                mTotalInfoTextView.setText(totalText);
                            }
                            // The time since getStartTime is recorded under "search" for each page
                            // that is appended.
                            App.SESSION_PAGE_TIME.add("search", System.currentTimeMillis() - getStartTime());
                        }
                    }
                } else {
                    // A response that is not a right model leaves the stored state untouched and
                    // shows the list error state and the loading-error view.
                    mResultListView.updateListView(null, BaseListView.DataStatus.STATE_ERROR);
                    mNormalLoadingView.showLoadingErrView();
                }
            }
        }
    };

    @Override
    public void refreshView() {
        // The page counter goes back to 0 before connect, so the request starts at the first page
        // and the callback treats its answer as a first page, with the no-result and full-screen
        // error handling.
        mCurPage = 0;
        mNormalLoadingView.showLoadingView();
        mResultListView.resetListView();
        mRefreshView.reFresh();
        connect();
    }

    public void setLoactionAddressText(String s) {
        if (!Util.isEmpty(s)) {
            addressTextView.setText(s);
        }
    }

    public void reLoaction() {
        // The locating text stays until one of the listener callbacks replaces it.
        setLoactionAddressText(getText(R.string.locating).toString());
        // The listener is registered before the lookup starts so its result reaches this screen.
        LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
        LocationHelper.getLocationHelper().getLocation();
    }

    /**
     * Both error callbacks show the same locating-error text; success also updates the statistics
     * helper before showing the address.
     */
    private LocationHelper.OnGetBaiDuLocationListener onGetBaiDuLocationListener = new LocationHelper.OnGetBaiDuLocationListener() {
        @Override
        public void onGetLocationErr() {
            addressTextView.setText(R.string.locatingerr);

        }

        @Override
        public void onGetBaiDuLocationOk(LocationHelper locationHelper) {
            BaseStatisticsHelper.getBaseStatisticsHelper().update(SearchResultActivity.this);
            addressTextView.setText(LocationHelper.getLocationHelper().getAddress());
        }

        @Override
        public void onGetBaiDuLocationErr() {
            addressTextView.setText(R.string.locatingerr);

        }
    };

    /**
     * Confirm opens the login page, cancel only closes the dialog; used by the add-shop button and
     * the add-shop menu item.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.first_login_please));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PassportHelper.getPassportHelper().gotoLoginPage(SearchResultActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void setNoResult() {
        // The whole content view is replaced, so the title views are bound again from the
        // no-result layout; the right title button now comes from that layout, which makes a later
        // refresh click rebuild the search screen in onClick.
        setContentView(R.layout.base_no_result);
        App.USER_BEHAVIOR.add("search_list_noresult");
        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        mBackTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mRightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        mAddShopButton = (Button) findViewById(R.id.no_result_add_shop);
        mAddShopButton.setVisibility(View.VISIBLE);
        mAddShopButton.setOnClickListener(this);

        mBackButton = (Button) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);
        // The back button of the no-result layout is hidden; the title bar back button still
        // finishes the screen.
        mBackButton.setVisibility(View.GONE);
        
        TextView mTextView = (TextView) findViewById(R.id.tv_no_result);
        mTextView.setText(R.string.sorry_your_shop_not_found);

        mBaseTitleTextView.setText(R.string.search_result_title);
        mBackTitleButtonView.setText(R.string.back);
        mBackTitleButtonView.setBackgroundResource(R.drawable.back_btn_background);
        mBackTitleButtonView.setOnClickListener(this);

        mRightTitleButtonView.setImageResource(R.drawable.button_refresh);
        mRightTitleButtonView.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens; the add-shop item (id 0) is added only when
        // App.isAddshop is set, and otherwise an empty menu is returned as true without calling
        // super.
        menu.clear();

        // 添加店铺
        if (App.isAddshop) {
            menu.add(0, 0, 0, getString(R.string.add_shop));
            menu.getItem(0).setIcon(R.drawable.menu_add_shop);

            return super.onPrepareOptionsMenu(menu);
        } else {
            return true;
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Item 0 is the add-shop entry; unlike the add-shop button it sends no "input" extra, and
        // super is called after the switch in every case.
        switch (item.getItemId()) {

        case 0:
            if (!PassportHelper.getPassportHelper().isLogin()) {
                showLoginDialog();
                break;
            }
            Intent i = new Intent();
            i.setClass(this, AddShopIndexActivity.class);
            i.putExtra("from", 2);
            startActivity(i);
            break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

}
