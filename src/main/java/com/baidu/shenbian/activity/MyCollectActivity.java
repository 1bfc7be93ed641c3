/*
 * Shows the collected shops of one user as a paged pull-to-refresh list and, when the intent asks
 * for it, a map of nearby collected shops. onCreate reads the intent extras first and then builds
 * the map, the popups and the list. connect() requests one page at a time into mShopList and
 * advances mCurPage on each success. getNearFoodShopList requests up to 50 shops within 3000 and
 * puts them on the map through OverItemT, which indexes them by shop id in mShopHashMap.
 * refreshView resets paging, list and overlays and requests again, and server error codes lead to
 * account activation or a local logout.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ActiveImcb;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.MyCollectsAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.MyCollectModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.model.model.CommodityModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.BaseListView;
import com.baidu.shenbian.view.PullToRefreshListView;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends MapActivity so the MapView in the layout is driven by this activity. The loading-view
 * interface adds the refreshView and showNoNetworkDialog callbacks.
 */
public class MyCollectActivity extends MapActivity implements View.OnClickListener,
        NormalLoadingView.IdisplayNetErrAndRefreshView {
    /**
     * Intent extra keys read in initIntentData. When a key is absent the field keeps its default:
     * near map off, title shown, default-near mode off.
     */
    public static final String IS_SHOW_NEAR_COLLECT_KEY = "showNearCollect";
    public static final String IS_SHOW_TITLE_KEY = "showTitle";
    public static final String IS_SHOW_DEFAULT_NEAR_COLLECT_KEY = "showDefaultNearCollect";

    private LoadingViewInterface mNormalLoadingView;
    private CollectsListView mCollectsListView;
    private TextView mBaseTitleTextView;
    private TitleButtonView mRightTitleButton;
    private TextView mFoodTextView;
    private ImageView mNearFoodImageView;
    private LinearLayout mCollectComodityLayout;

    /**
     * Accumulates every page returned by connect(). List rows and thumbnails store indexes into
     * this list as view tags, so the tap listeners depend on it holding the rows in the order they
     * were handed to the list. refreshView clears it.
     */
    private ArrayList<ShopModel> mShopList;
    /**
     * Copied from the last successful page and returned by checkHasMoreData.
     */
    private boolean mHasMore = false;
    /**
     * Counts successful page responses and is sent as startIndex as it stands: "0" on the first
     * request, "1" after one page has loaded.
     */
    private int mCurPage = 0;

    private String mUserName;
    /**
     * Owner of the collects being shown. It defaults to the logged-in App.USER_ID, and a non-empty
     * "user_id" extra replaces it.
     */
    private String mUserId = null;

    private RelativeLayout mNearLayout = null;

    private boolean mShowNearCollect = false;
    private boolean mShowTitle = true;
    private boolean mShowDefaultNearCollect = false;

    /**
     * Opens MyCollectTabActivity only when this activity is hosted inside MainIndexActivity,
     * starting it through the parent with request code 101 so the parent gets the result. In any
     * other host the tap does nothing.
     */
    private View.OnClickListener nearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MyCollectActivity.this, MyCollectTabActivity.class);
            if (getParent() instanceof MainIndexActivity) {
                getParent().startActivityForResult(intent, 101);
            }
        }
    };

    private MapView mMapView;
    private Projection mProjection;
    private MapController mMapController;
    /**
     * Null until initShowMap builds it from App.sLatitude and App.sLongitude. onResume checks it,
     * and MyLocationOver and MyOverlayFor3k read it.
     */
    private GeoPoint mLocationGeoPoint;
    private MyLocationOverlay mLocationOverlay;

    /**
     * The popups are inflated once in initLayout and attached to the map in initShowMap. After
     * that they are only moved with updateViewLayout and shown or hidden through their visibility.
     */
    private View mPopShopView = null;
    private View mPopAddressView = null;
    private View mPopComodityView = null;
    private View mPopShopNoPicView = null;
    private View mPopCommodityNumbleView = null;

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the pull-to-refresh listener. mCurPage returns to 0 before connect() so the
     * request starts again at index 0, and a failure then takes the full-screen error branch.
     * Clearing the overlays drops the markers, the 3 km circle and the location overlay. The near
     * request runs again so the map is rebuilt.
     */
    @Override
    public void refreshView() {
        mCurPage = 0;
        // Ends the pull-to-refresh spinner once the list view exists.
        if (null != mCollectsListView.getListView()) {
            ((PullToRefreshListView) mCollectsListView.getListView()).onRefreshComplete();
        }
        mShopList.clear();
        mCollectsListView.resetListView();
        mNormalLoadingView.showLoadingView();
        mMapView.getOverlays().clear();
        connect();
        if (mShowNearCollect) {
            getNearFoodShopList();
        }
    }

    @Override
    public void showNoNetworkDialog() {

    }

    /**
     * When a parent activity hosts this screen the left button is hidden. Standalone, it acts as a
     * back button that finishes the activity. The "my favorites" title is used only when the
     * logged-in id equals mUserId. Otherwise the other user's name is formatted into favor_other,
     * and with no name the layout's own title text stays.
     */
    public void initTitle() {
        TitleButtonView titleButton = (TitleButtonView) findViewById(R.id.leftTBV);
        mRightTitleButton = (TitleButtonView) findViewById(R.id.rightTBV);
        mRightTitleButton.setText(R.string.nearest);
        mRightTitleButton.setVisibility(View.INVISIBLE);
        if (null != getParent()) {
            titleButton.setVisibility(View.INVISIBLE);
        } else {
            titleButton.setVisibility(View.VISIBLE);
            titleButton.setText(R.string.back);
            titleButton.setBackgroundResource(R.drawable.back_btn_background);
            titleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
        // With nobody logged in the list cannot belong to the viewer, so only the other-user title
        // applies.
        if (Util.isEmpty(App.USER_ID)) {
            if (!Util.isEmpty(mUserName)) {
                mBaseTitleTextView.setText(String.format(getResources().getString(R.string.favor_other), mUserName));
            }
        } else {
            if (App.USER_ID.equals(mUserId)) {
                mBaseTitleTextView.setText(R.string.favor_my);
            } else {
                if (!Util.isEmpty(mUserName)) {
                    mBaseTitleTextView.setText(String.format(getResources().getString(R.string.favor_other), mUserName));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLocationGeoPoint is set only after a near-collect response has been handled, so the
        // first resume usually skips this and later resumes re-center the map.
        if (mLocationGeoPoint != null) {
            System.out.println("setcenter");
            setMapCenter(mLocationGeoPoint);
        }
    }

    /**
     * Must run before initLayout. initLayout reads mShowNearCollect and mShowTitle and calls clear
     * on the mShopList created here.
     */
    public void initIntentData() {
        mShopList = new ArrayList<ShopModel>();
        this.mUserId = App.USER_ID;
        // An empty "user_id" extra is ignored, so mUserId keeps the logged-in id.
        if (getIntent().hasExtra("user_id") && !Util.isEmpty(getIntent().getStringExtra("user_id"))) {
            mUserId = getIntent().getStringExtra("user_id");
        }
        if (getIntent().hasExtra("userName")) {
            mUserName = getIntent().getStringExtra("userName");
        }
        if (getIntent().hasExtra(IS_SHOW_NEAR_COLLECT_KEY)) {
            this.mShowNearCollect = getIntent().getBooleanExtra(IS_SHOW_NEAR_COLLECT_KEY, false);
        }
        if (getIntent().hasExtra(IS_SHOW_TITLE_KEY)) {
            mShowTitle = getIntent().getBooleanExtra(IS_SHOW_TITLE_KEY, false);
        }
        if (getIntent().hasExtra(IS_SHOW_DEFAULT_NEAR_COLLECT_KEY)) {
            this.mShowDefaultNearCollect = getIntent().getBooleanExtra(IS_SHOW_DEFAULT_NEAR_COLLECT_KEY, false);
        }
        // Records a user-behaviour event when the screen opens in default-near mode.
        if (mShowDefaultNearCollect) {
            App.USER_BEHAVIOR.intoNearCollectList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        initLayout();
    }

    /**
     * Maps a shop id to its ShopModel for the map markers and their popups. Only the OverItemT
     * constructor fills it, and a later shop with the same id overwrites the earlier entry.
     * refreshView does not clear it.
     */
    private HashMap<String, ShopModel> mShopHashMap = new HashMap<String, ShopModel>();
    /**
     * nearCount is the decimal string from countNearCollectCommodityCount, and nearFoods is that
     * string formatted into collect_map_near. showAddressPopView reads both.
     */
    private String nearFoods;
    private String nearCount;

    /**
     * Requests with sortType 1, up to 50 results from index 0, within distance 3000 of the current
     * bdx/bdy, with no caching. A network error shows the net error view. A model that is not
     * right is ignored, and the map is only built when both counts are non-negative.
     */
    public void getNearFoodShopList() {

        MyCollectsAction action = new MyCollectsAction(mUserId);
        action.setCacheMinnute(0);
        action.addGetParams("sortType", "1");
        action.addGetParams("maxResults", "50");
        action.addGetParams("startIndex", "0");
        action.addGetParams("distance", "3000");
        action.addGetParams("bdx", LocationHelper.getLocationHelper().getbdx());
        action.addGetParams("bdy", LocationHelper.getLocationHelper().getbdy());
        action.addModelCallBack(new ModelCallBack() {

            @Override
            public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
                if (model instanceof NetErrorModel) {
                    mNormalLoadingView.showNetErrView();
                } else if (model.isRightModel()) {
                    MyCollectModel myCollectModel = (MyCollectModel) model;
                    if (myCollectModel.collectCommodityCount >= 0 && myCollectModel.collectShopCount >= 0) {

                        // Both strings must be set before initShowMap, because it ends by opening
                        // the address popup that displays them.
                        nearCount = countNearCollectCommodityCount(myCollectModel);
                        nearFoods = String.format(getString(R.string.collect_map_near), nearCount);
                        // If no location is known, initShowMap only shows a toast, but the shop
                        // markers below are still added.
                        initShowMap();
                        Drawable marker = getResources().getDrawable(R.drawable.icon_map_restaurant);


                        // The overlay's constructor registers the shops in mShopHashMap and
                        // creates one marker per shop that has a commodity list.
                        OverItemT overItemT = new OverItemT(marker, MyCollectActivity.this, myCollectModel);
                        mMapView.getOverlays().add(overItemT);

                    }

                }
            }

        });


        ActionController.asyncConnect(action);
    }

    /**
     * Anchors the commodity popup by its bottom centre at the marker point and shows it. A call
     * while it is already visible changes nothing. OverItemT.onTap(GeoPoint, MapView) hides the
     * popup before calling super.
     */
    private void showComodityPopView(GeoPoint geoPoint) {
        if (!mPopComodityView.isShown()) {
            MapView.LayoutParams geoLP = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopComodityView, geoLP);
            mPopComodityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag is the shop id as a String, so mshopInfoClickListener takes its String branch and
     * opens that shop.
     */
    private void showShopPopView(GeoPoint geoPoint, String keyGeo) {
        if (!mPopShopView.isShown()) {
            MapView.LayoutParams geoLP = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopShopView, geoLP);
            mPopShopView.setVisibility(View.VISIBLE);
            mPopShopView.setTag(keyGeo);
            mPopShopView.setOnClickListener(mshopInfoClickListener);

        }
    }

    /**
     * Shows the current-address popup at the given point. The title is the "nothing collected near
     * here" text when nearCount is "0" or empty, otherwise nearFoods. The body is the address from
     * LocationHelper.
     */
    private void showAddressPopView(GeoPoint geoPoint, String keyGeo) {
        if (!mPopShopView.isShown()) {
            MapView.LayoutParams geoLP = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopAddressView, geoLP);
            mPopAddressView.setVisibility(View.VISIBLE);

            TextView titleTextView = (TextView) mPopAddressView.findViewById(R.id.collect_pop_title_textview);

            // nearCount is "" when the model or its shop list was null, and "0" when the commodity
            // counts add up to zero.
            if ("0".equals(nearCount) || Util.isEmpty(nearCount)) {
                titleTextView.setText(getResources().getString(R.string.you_donot_collect_anything_near_here));
            } else {
                titleTextView.setText(nearFoods);
            }
            TextView contextTextView = (TextView) mPopAddressView.findViewById(R.id.collect_pop_context_textview);
            contextTextView.setText(LocationHelper.getLocationHelper().getAddress());

        }
    }

    /**
     * Used for a shop with no commodity list, no commodities, or a single commodity without a
     * picture URL.
     */
    private void showShopWhitNoPicPopView(GeoPoint geoPoint, String keyGeo) {
        if (!mPopShopNoPicView.isShown()) {
            MapView.LayoutParams geoLP = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopShopNoPicView, geoLP);
            mPopShopNoPicView.setVisibility(View.VISIBLE);
            mPopShopView.setTag(keyGeo);
            mPopShopView.setOnClickListener(mshopInfoClickListener);
        }
    }

    /**
     * setContentView comes first so the findViewById calls that follow resolve. The popups are
     * inflated before any near response can attach them to the map. The map manager and map view
     * are set up before showMyPosition adds its overlay. The loading view is created before
     * showLoadingView.
     */
    public void initLayout() {
        setContentView(R.layout.my_collects_layout);
        mPopShopView = getLayoutInflater().inflate(R.layout.colloect_map_popshop_layout, null);
        mPopAddressView = getLayoutInflater().inflate(R.layout.colloect_map_popaddress_layout, null);
        mPopComodityView = getLayoutInflater().inflate(R.layout.collect_map_popcomodity_layout, null);

        mPopShopNoPicView = getLayoutInflater().inflate(R.layout.colloect_map_popshop_layout_no_image, null);
        mPopCommodityNumbleView = getLayoutInflater().inflate(R.layout.collect_map_comodity_numble_layout, null);

        mCollectComodityLayout = (LinearLayout) mPopComodityView.findViewById(R.id.collect_comodity_layout);
        startMapManager();
        App.sBMapMan.start();
        initMapView();
        showMyPosition();
        mNormalLoadingView = new NormalLoadingView(this);
        mFoodTextView = (TextView) findViewById(R.id.food_count_text);
        mNearFoodImageView = (ImageView) findViewById(R.id.near_food_count_image_view);
        mNearFoodImageView.setOnClickListener(nearClickListener);
        mNearLayout = (RelativeLayout) findViewById(R.id.near_map_layout);
        if (mShowNearCollect) {
            mNearLayout.setVisibility(View.VISIBLE);
        }
        mNormalLoadingView.showLoadingView();
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        mCollectsListView = new CollectsListView(this, main);
        // connect() is not called directly here. The list asks for pages through
        // CollectsListView.requestListData.
        mCollectsListView.initListView(ActionMapList.OPEN_API_MY_COLLECTS[0], true);
        // Empties the list created in initIntentData before any page arrives.
        mShopList.clear();
        if (mShowTitle) {
            initTitle();
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
        // Started only after the map and popups exist, because its callback attaches the popups to
        // mMapView.
        if (mShowNearCollect) {
            getNearFoodShopList();

        }
    }

    /**
     * Local logout: the user id is dropped, the passport session is ended and the message count is
     * reset to "0".
     */
    private void clearLogin() {
        App.USER_ID = null;
        PassportHelper.getPassportHelper().doLogout();
        App.MSG_NUM = "0";
    }

    /**
     * POSTs the bduss and IMEI as UTF-8. ActiveImcb reports the outcome to the listener. On
     * success connect() runs again with mCurPage unchanged, because the failed response did not
     * advance it.
     */
    private void sendActiveRequest() {
        BaseAction mapListAction = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
        mapListAction.setCharsetUTF8();
        mapListAction.setActionHttpPost();
        mapListAction.addPostParams("bduss", PassportHelper.getBduss());
        mapListAction.addPostParams("imei", BaseStatisticsHelper.getBaseStatisticsHelper().getImei());

        mapListAction.addModelCallBack(new ActiveImcb(getApplicationContext(), new OnAfterActiveListener() {
            @Override
            public void onActiveOk() {
                connect();
            }

            @Override
            public void onActiveFailed() {
                mNormalLoadingView.showLoadingErrView();
            }
        }));

        ActionController.asyncConnect(mapListAction);
    }

    /**
     * True only when the host is MyCollectTabActivity. connect() uses it to choose the nearby
     * wording for the commodity count.
     */
    public boolean isNearFood() {
        if (null != getParent() && getParent() instanceof MyCollectTabActivity) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds up commodityCount over the non-null shops and returns the total as a string. Shops with
     * counts 2, 0 and 3 give "5". An empty list gives "0". A null model or a null shop list gives
     * "".
     */
    private String countNearCollectCommodityCount(MyCollectModel myCollectModel) {
        String commodityCount = "";
        if (myCollectModel == null)
            return commodityCount;
        if (myCollectModel.shopList == null)
            return commodityCount;
        int size = myCollectModel.shopList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (null != myCollectModel.shopList.get(i)) {
                count += myCollectModel.shopList.get(i).commodityCount;
            }
        }

        return commodityCount + count;

    }

    /**
     * Default request: sortType 0, 10 results, startIndex mCurPage, no caching. Default-near mode
     * adds distance 3000, sortType 1, maxResults 50 and the current bdx/bdy.
     */
    public void connect() {
        MyCollectsAction action = new MyCollectsAction(mUserId);
        action.addGetParams("sortType", "0");
        action.addGetParams("maxResults", "10");
        action.addGetParams("startIndex", "" + mCurPage);
        action.setCacheMinnute(0);
        if (mShowDefaultNearCollect) {
            action.addGetParams("distance", "3000");
            action.addGetParams("sortType", "1");
            action.addGetParams("maxResults", "50");
            action.addGetParams("bdx", LocationHelper.getLocationHelper().getbdx());
            action.addGetParams("bdy", LocationHelper.getLocationHelper().getbdy());
        }
        action.addModelCallBack(new ModelCallBack() {
            @Override
            public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter requestAdapter) {
                // On the first page a network error replaces the screen with the net error view.
                // On later pages the loaded rows stay, a toast is shown and the list is put into
                // the error state.
                if (model instanceof NetErrorModel) {
                    if (mCurPage == 0) {
                        mNormalLoadingView.showNetErrView();
                    } else {
                        Util.showToast(MyCollectActivity.this, getString(R.string.net_err));
                        BaseListView.DataStatus state = BaseListView.DataStatus.STATE_ERROR;
                        mNormalLoadingView.showMainView();
                        mCollectsListView.updateListView(null, state);
                    }
                } else if (model.isRightModel()) {
                    MyCollectModel myCollectModel = (MyCollectModel) model;
                    // With no collects at all, default-near mode shows an empty list. Otherwise
                    // the whole content view becomes the no_collect layout with the "my favorites"
                    // title and no title buttons.
                    if (myCollectModel.total == 0) {
                        if (mShowDefaultNearCollect) {
                            mNormalLoadingView.showMainView();
                            BaseListView.DataStatus state = BaseListView.DataStatus.STATE_OK;
                            mNormalLoadingView.showMainView();
                            mCollectsListView.updateListView(null, state);
                        } else {
                            setContentView(R.layout.no_collect);
                            TextView mBaseTitleTextView = (TextView) findViewById(R.id.base_title_tv);
                            mBaseTitleTextView.setText(getResources().getString(R.string.favor_my));
                            TitleButtonView titleButton = (TitleButtonView) findViewById(R.id.leftTBV);
                            titleButton.setVisibility(View.GONE);
                            TitleButtonView titleRightButton = (TitleButtonView) findViewById(R.id.rightTBV);
                            titleRightButton.setVisibility(View.GONE);
                        }

                    }
                    // The count header is set only from the first page. Inside
                    // MyCollectTabActivity, shops with 1 and 4 commodities give "5" in
                    // collect_map_near, while "0" or "" shows the "nothing near here" text.
                    // Elsewhere collectCommodityCount is formatted into collects_food_count.
                    if (mCurPage == 0) {
                        String format = String.format(getString(R.string.collects_food_count), myCollectModel.collectCommodityCount);
                        if (isNearFood()) {
                            String count = countNearCollectCommodityCount(myCollectModel);
                            format = String.format(getString(R.string.collect_map_near), count);

                            if ("0".equals(count) || Util.isEmpty(count)) {
                                mFoodTextView.setText(getResources().getString(
                                        R.string.you_donot_collect_anything_near_here));
                            } else {
                                mFoodTextView.setText(format);
                            }

                        } else {
                            mFoodTextView.setText(format);
                        }

                    }

                    mHasMore = myCollectModel.hasMore;
                    ArrayList<ShopModel> shopList = myCollectModel.shopList;

                    // Appending in the order the rows are handed to the list keeps each row's
                    // index tag valid for mShopList.get in the tap listeners.
                    if (shopList != null) {
                        mShopList.addAll(shopList);
                    }
                    mNormalLoadingView.showMainView();
                    // An empty or null page does not call updateListView, but the main view is
                    // still shown.
                    if (null != shopList && shopList.size() > 0) {
                        mCollectsListView.updateListView(shopList, BaseListView.DataStatus.STATE_OK);
                    }
                    // Advanced only after a successful response, so an error or activation retry
                    // requests the same page again.
                    mCurPage++;
                } else {
                    int errnum = model.getErrNo();
                    // 21004: account needs activation; 21003 / 21007: login is no longer valid
                    if (errnum == 21004) {
                        // Activation resends the request and, once it succeeds, runs connect()
                        // again. A failed activation shows the loading error view.
                        sendActiveRequest();
                    } else if (errnum == 21003 || errnum == 21007) {
                        // The session is no longer valid: clear it locally and, inside
                        // MainIndexActivity, let the parent refresh its last page for login.
                        clearLogin();
                        if (getParent() instanceof MainIndexActivity) {
                            MainIndexActivity mi = (MainIndexActivity) getParent();
                            mi.refreshLastPageForLogin();
                        }
                    } else {
                        // Any other server error shows the loading error view.
                        mNormalLoadingView.showLoadingErrView();
                    }
                }
            }
        });
        ActionController.asyncConnect(action);

    }

    // 菜单
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show. Clearing first lets a change in login state
        // swap the menu resource instead of adding to the old items.
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        if (PassportHelper.getPassportHelper().isLogin()) {
            inflater.inflate(R.menu.menu_find, menu);
        } else {
            inflater.inflate(R.menu.menu_find_notlogin, menu);
        }
        return true;
    }

    /**
     * Dispatches on the item id. Share sends plain text through a chooser, and exit shows the exit
     * dialog. It always returns true, so ids that match no case are also treated as handled.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        Intent intent = new Intent();
        switch (id) {
        case R.id.feedback:
            intent.setClass(this, FeedbackActivity.class);
            startActivity(intent);
            break;
        case R.id.login:
            PassportHelper.getPassportHelper().gotoLoginPage(this);
            break;
        case R.id.share:
            String share_info = getString(R.string.share_info);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, share_info);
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

        }
        return true;
    }

    /**
     * Inside MainIndexActivity, key presses are passed to the parent so it decides what they do.
     * Otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Activity at = getParent();
        if (null != at && at instanceof MainIndexActivity) {
            return at.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Tag for a list thumbnail: the row index into mShopList and the commodity index within that
     * shop's commodityList. mItemClickListener tells it apart from the map's ViewDataHolder by its
     * type.
     */
    private class ListViewViewDataHolder {
        int positionCommodity;
        int positionForShop;
    }

    /**
     * List backed by BaseListView. Rows are bound from ShopModels, page loads go through
     * connect(), and checkHasMoreData returns mHasMore.
     */
    private class CollectsListView extends BaseListView {
        public CollectsListView(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected void onDataError() {

        }

        @Override
        protected View createListItem(int position) {
            // Inflates a fresh row each call. setListItem fills it.
            View shopView = LayoutInflater.from(mContext).inflate(R.layout.my_collects_item_layout, null);

            return shopView;
        }

        /**
         * The title and the surrounding layout are tagged with the row index, so
         * mshopInfoClickListener takes its Integer branch and reads the shop from mShopList.
         */
        @Override
        protected void setListItem(View view, int index) {
            final ShopModel sm = (ShopModel) getModelByIndex(index);
            if (sm == null || sm == null || view == null)
                return;
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.favor_layout);
            TextView shop_title = (TextView) view.findViewById(R.id.shop_title);
            TextView shop_addr = (TextView) view.findViewById(R.id.shop_addr);
            StarView shop_star = (StarView) view.findViewById(R.id.shop_star);
            TextView shop_dis = (TextView) view.findViewById(R.id.shop_dis);

            shop_title.setText(sm.name);
            shop_title.setTag(Integer.valueOf(index));
            ll.setTag(Integer.valueOf(index));
            shop_title.setOnClickListener(mshopInfoClickListener);
            ll.setOnClickListener(mshopInfoClickListener);
            shop_addr.setText(sm.address);
            // With a distance, the address is fixed at 350 px wide to leave room for it. Without
            // one, the distance view is hidden.
            if (!Util.isEmpty(sm.distance)) {
                shop_addr.setWidth(350);
                shop_dis.setText(sm.distance);
            } else {
                shop_dis.setVisibility(View.GONE);

            }
            int iScore = sm.score;

            shop_star.setStar(iScore);
            shop_star.inflate();
            ArrayList<CommodityModel> dish_list = sm.commodityList;
            LinearLayout horizontalView = (LinearLayout) view.findViewById(R.id.horizontal_view);

            // removeAllViews drops thumbnails from any earlier binding of this view so they do not
            // pile up.
            if ((dish_list != null) && (dish_list.size() > 0)) {
                horizontalView.removeAllViews();
                horizontalView.setVisibility(View.VISIBLE);

                int len = dish_list.size();
                for (int i = 0; i < len; i++) {
                    ListViewViewDataHolder holder = new ListViewViewDataHolder();
                    holder.positionForShop = index;
                    View picView = LayoutInflater.from(mContext).inflate(R.layout.picture_frame, null);
                    // Each thumbnail is a fixed 139 by 111 px frame.
                    android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(139, 111);
                    picView.setLayoutParams(params);
                    ImageView imageView = (ImageView) picView.findViewById(R.id.picture);

                    // Together with positionForShop, this lets mItemClickListener open the right
                    // commodity of the right shop.
                    holder.positionCommodity = i;
                    imageView.setTag(holder);
                    imageView.setOnClickListener(mItemClickListener);
                    String url = sm.commodityList.get(i).defaultPictureUrl;
                    ImageViewLoader.getInstance().download(url, imageView);
                    horizontalView.addView(picView);
                }

            } else {
                horizontalView.setVisibility(View.GONE);
            }
        }

        /**
         * Runs the request itself through connect(), whose callback pushes results back with
         * updateListView, and returns null instead of an action.
         */
        @Override
        protected BaseAction requestListData(RequestType requestType) {

            connect();
            return null;
        }

        @Override
        protected AbsListView createListView() {
            // A pull gesture calls refreshView, which restarts from page 0.
            PullToRefreshListView lv = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(R.layout.list_view_layout, null);
            lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshView();
                }
            });
            return lv;
        }

        @Override
        protected boolean checkHasMoreData() {
            // Logs a behaviour event each time the list asks, then returns the flag from the last
            // page.
            App.USER_BEHAVIOR.add("homepage_click_more");
            return mHasMore;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses are not consumed.
            return false;
        }

        @Override
        protected void onNewItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

    }

    /**
     * Required by MapActivity. No route is shown on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Adds the map SDK's location overlay to the map's overlay list.
     */
    private void showMyPosition() {
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        mMapView.getOverlays().add(mLocationOverlay);
    }

    /**
     * Zoom level 14 with no built-in zoom controls, and overlays keep drawing while zooming.
     * MyOverlayFor3k uses the cached projection.
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.collect_map2);
        mProjection = mMapView.getProjection();
        mMapView.setBuiltInZoomControls(false);
        mMapController = mMapView.getController();
        mMapController.setZoom(14);
        mMapView.setDrawOverlayWhenZooming(true);
    }

    /**
     * The shared manager in App is created and initialised only once per process. Every instance
     * of this activity is still bound to it through initMapActivity.
     */
    private void startMapManager() {
        if (App.sBMapMan == null) {
            App.sBMapMan = new BMapManager(getApplication());
            App.sBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
        }
        super.initMapActivity(App.sBMapMan);
    }

    private void setMapCenter(GeoPoint point) {
        mMapController.setCenter(point);

    }

    /**
     * Opens ShopInfoActivity for the shop that was tapped. Inside MainIndexActivity it starts
     * through the parent with request code 101 so the parent receives the result. Otherwise it
     * starts directly.
     */
    private View.OnClickListener mshopInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v) {
                // The tag is the row index set in setListItem, or the shop id set on the map popup.
                // The bounds check skips taps on rows whose index is no longer in mShopList, for
                // example after a refresh cleared it.
                boolean isShopId = v.getTag() instanceof String;
                int position = isShopId ? 0 : ((Integer) v.getTag()).intValue();
                if (isShopId || position < mShopList.size()) {
                    String shopId = isShopId ? (String) v.getTag() : mShopList.get(position).id;
                    Intent intent = new Intent();
                    intent.setClass(MyCollectActivity.this, ShopInfoActivity.class);
                    intent.putExtra("shopId", shopId);
                    if (getParent() instanceof MainIndexActivity) {
                        getParent().startActivityForResult(intent, 101);
                    } else {
                        startActivity(intent);
                    }

                }
            }
        }

    };

    /**
     * Passes the shop id, the id of the commodity at commodityIndex and hasMoreShares=true.
     * Callers check that the index exists before calling.
     */
    private void openShareDetail(ShopModel shop, int commodityIndex) {
        Intent intent = new Intent();
        intent.putExtra("shopId", shop.id);
        intent.putExtra("commodityId", shop.commodityList.get(commodityIndex).id);
        intent.putExtra("hasMoreShares", true);
        intent.setClass(MyCollectActivity.this, ShareDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Handles two kinds of tags. A ViewDataHolder comes from the map's commodity popup and is
     * resolved by shop id through mShopHashMap with a bounds check. A ListViewViewDataHolder comes
     * from a list thumbnail and is resolved by row index through mShopList.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v && v.getTag() instanceof ViewDataHolder) {
                ViewDataHolder mapHolder = (ViewDataHolder) v.getTag();
                ShopModel mapShop = mShopHashMap.get(mapHolder.key);
                if (mapShop != null && mapShop.commodityList != null && mapHolder.position < mapShop.commodityList.size()
                        && null != mapShop.commodityList.get(mapHolder.position)) {
                    openShareDetail(mapShop, mapHolder.position);
                }
                // Returning here keeps a map tag away from the list branch below.
                return;
            }
            if (null != v) {
                ListViewViewDataHolder holder = (ListViewViewDataHolder) v.getTag();
                if (null != holder) {
                    int position = holder.positionCommodity;
                    // Logs the commodity index of the tapped thumbnail.
                    App.USER_BEHAVIOR.add("morepic_click?r=" + position);
                    // After a refresh has cleared mShopList, taps on stale thumbnails are ignored.
                    if (mShopList.size() != 0) {
                        ShopModel sm = mShopList.get(holder.positionForShop);
                        if (sm != null && sm.commodityList != null && !sm.commodityList.isEmpty()) {
                            openShareDetail(sm, holder.positionCommodity);
                        }
                    }
                }

            }

        }
    };

    /**
     * One-item overlay that draws the marker at mLocationGeoPoint. It is built only in initShowMap
     * after that point has been set. boundCenterBottom anchors the drawable's bottom centre on the
     * point, and populate() runs after the item is added so the overlay reads size() and
     * createItem.
     */
    class MyLocationOver extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

        public MyLocationOver(Drawable mMarker) {
            super(boundCenterBottom(mMarker));
            GeoPoint p;
            p = mLocationGeoPoint;
            GeoList.add(new OverlayItem(p, "", ""));
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        @Override
        public int size() {
            return GeoList.size();
        }
    }

    /**
     * Draws the translucent 3 km circle around the current location under the other overlays drawn
     * after it.
     */
    public class MyOverlayFor3k extends Overlay {
        Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Projecting on every draw keeps the circle on the location while the map is panned.
            // metersToEquatorPixels rescales the radius at each zoom level.
            Point myScreenCoord = mProjection.toPixels(mLocationGeoPoint, null);
            // translucent circle with a 3 km radius around the current location
            paint.setARGB(0x24, 0x2b, 0xd9, 0xff);
            canvas.drawCircle(myScreenCoord.x, myScreenCoord.y, mProjection.metersToEquatorPixels(3000), paint);

            super.draw(canvas, mapView, shadow);
        }
    }

    /**
     * Needs App.sLatitude and App.sLongitude; without them it shows a toast and does nothing else.
     * The coordinates are stored as microdegrees, so a latitude of 39.9 becomes 39900000. The
     * address popup is anchored 0.009 degrees of latitude lower, so 39.900 becomes 39.891.
     */
    private void initShowMap() {
        if (Util.isEmpty(App.sLongitude) || Util.isEmpty(App.sLatitude)) {
            Util.showToast(this, getResources().getString(R.string.no_location));
            return;
        }
        double lon = Double.parseDouble(App.sLongitude);
        double lan = Double.parseDouble(App.sLatitude);
        mLocationGeoPoint = new GeoPoint((int) (lan * 1E6), (int) (lon * 1E6));
        GeoPoint addressGeoPoint = new GeoPoint((int) ((lan - 0.009) * 1E6), (int) (lon * 1E6));
        setMapCenter(mLocationGeoPoint);
        mMapView.getOverlays().add(new MyOverlayFor3k());
        Drawable marker = getResources().getDrawable(R.drawable.shopmark);
        mMapView.getOverlays().add(new MyLocationOver(marker));
        // Each popup is removed before it is added, so a repeated call after a refresh does not
        // attach it twice. Each one is anchored at the location and hidden until a tap shows it.
        mMapView.removeView(mPopShopView);
        mMapView.addView(mPopShopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
        mPopShopView.setVisibility(View.GONE);
        mMapView.removeView(mPopAddressView);
        mMapView.addView(mPopAddressView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
        mPopAddressView.setVisibility(View.GONE);
        mMapView.removeView(mPopComodityView);

        mMapView.addView(mPopComodityView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));

        mPopComodityView.setVisibility(View.GONE);

        mMapView.removeView(mPopShopNoPicView);
        mMapView.addView(mPopShopNoPicView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
        mPopShopNoPicView.setVisibility(View.GONE);

        mMapView.removeView(mPopCommodityNumbleView);
        mMapView.addView(mPopCommodityNumbleView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
        mPopCommodityNumbleView.setVisibility(View.GONE);

        // The address popup is the only one shown right away, at the shifted point.
        OverlayItem overlayItem = new OverlayItem(addressGeoPoint, "", "asd");
        showAddressPopView(overlayItem.getPoint(), overlayItem.getSnippet());
    }

    /**
     * Markers for the nearby collected shops. Each item's snippet holds the shop id, which is the
     * key into mShopHashMap used by the tap handlers. onTap(int) picks a popup by the number of
     * commodities, and onTap(GeoPoint, MapView) hides the shop and commodity popups.
     */
    class OverItemT extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
        private Context mContext;
        private ImageView mShopImageView;
        private TextView mShopTitleTextView;
        private TextView mShopContextTextView;
        private TextView mShopNoPicTitleTextView;
        private TextView mShopNoPicContextTextView;

        private MyCollectModel mModel;

        public OverItemT(Drawable marker, Context context, MyCollectModel model) {

            super(boundCenterBottom(marker));
            mShopImageView = (ImageView) mPopShopView.findViewById(R.id.collect_pop_imageview);
            mShopTitleTextView = (TextView) mPopShopView.findViewById(R.id.collect_pop_title_textview);
            mShopContextTextView = (TextView) mPopShopView.findViewById(R.id.collect_pop_context_textview);

            mShopNoPicTitleTextView = (TextView) mPopShopNoPicView.findViewById(R.id.collect_pop_title_textview);
            mShopNoPicContextTextView = (TextView) mPopShopNoPicView.findViewById(R.id.collect_pop_context_textview);

            mModel = model;
            mContext = context;
            // A null model or shop list still calls populate(), leaving an overlay with no items.
            if (null == mModel) {
                populate();
                return;
            }
            if (null == mModel.shopList) {
                populate();
                return;
            }
            int len = mModel.shopList.size();
            for (int i = 0; i < len; i++) {
                // A null shop or one with an empty id ends the loop but keeps the markers already
                // added. For shops A, null, C, only A gets a marker.
                if (null == mModel.shopList.get(i)) {
                    populate();
                    return;
                }
                if (Util.isEmpty(mModel.shopList.get(i).id)) {
                    populate();
                    return;
                }
                // A shop without a commodity list gets no marker and no map entry.
                if (null != mModel.shopList.get(i).commodityList) {
                    mShopHashMap.put(mModel.shopList.get(i).id, mModel.shopList.get(i));
                    // GeoPoint takes latitude and then longitude in microdegrees, so y goes first
                    // and x second.
                    GeoPoint p = new GeoPoint((int) (mModel.shopList.get(i).y * 1E6), (int) (mModel.shopList.get(i).x * 1E6));
                    GeoList.add(new OverlayItem(p, "", mModel.shopList.get(i).id));
                }

            }
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        @Override
        public int size() {
            return GeoList.size();
        }

        /**
         * Looks up the tapped shop by its snippet id. With more than one commodity, it fills the
         * commodity popup with one thumbnail per commodity. With one commodity that has a picture,
         * it uses the shop popup with image, name and address. In the remaining cases it uses the
         * no-picture popup. It always returns true, so the tap counts as handled.
         */
        @Override
        protected boolean onTap(int i) {
            if (null != mShopHashMap.get(GeoList.get(i).getSnippet())) {
                if (null != mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList) {
                    int size = mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.size();
                    if (size > 1) {
                        // Clears the thumbnails left from the previous marker.
                        mCollectComodityLayout.removeAllViews();
                        for (int j = 0; j < size; j++) {
                            View v = LayoutInflater.from(mContext).inflate(R.layout.collect_map_comodity_layout_item, null);

                            ImageView mShopImageView = (ImageView) v.findViewById(R.id.collect_map_commodity_imageview);
                            if (null != mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(j)
                                    && !Util.isEmpty(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(j).defaultPictureUrl)) {
                                ImageViewLoader.getInstance().download(
                                        mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(j).defaultPictureUrl,
                                        mShopImageView);

                            }
                            // The tag carries the commodity index and the shop id, and
                            // mItemClickListener resolves them through mShopHashMap.
                            ViewDataHolder holder = new ViewDataHolder();
                            holder.position = j;
                            holder.key = GeoList.get(i).getSnippet();
                            mShopImageView.setTag(holder);
                            mShopImageView.setOnClickListener(mItemClickListener);
                            mCollectComodityLayout.addView(v);
                        }
                        showComodityPopView(GeoList.get(i).getPoint());
                    } else if (size == 1) {
                        if (null != mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(0)
                                && !Util.isEmpty(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(0).defaultPictureUrl)) {
                            ImageViewLoader.getInstance().download(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(0).defaultPictureUrl, mShopImageView);
                            mShopTitleTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                            mShopContextTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                            showShopPopView(GeoList.get(i).getPoint(), GeoList.get(i).getSnippet());
                        } else {
                            mShopNoPicTitleTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                            mShopNoPicContextTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                            showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i).getSnippet());
                        }


                    } else if (size == 0) {

                        mShopNoPicTitleTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                        mShopNoPicContextTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                        showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i).getSnippet());

                    }
                } else {
                    mShopNoPicTitleTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                    mShopNoPicContextTextView.setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                    showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i).getSnippet());

                }

                MyLog.ii("MyCollectTab", mShopHashMap.get(GeoList.get(i).getSnippet()).name);
            }

            return true;
        }

        /**
         * Any tap on the map first hides the shop, commodity and no-picture popups. The address
         * popup stays.
         */
        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            mPopShopView.setVisibility(View.GONE);
            mPopComodityView.setVisibility(View.GONE);
            mPopShopNoPicView.setVisibility(View.GONE);

            return super.onTap(p, mapView);
        }

    }

    /**
     * Tag for a thumbnail in the map's commodity popup: key is the shop id in mShopHashMap and
     * position is the commodity index.
     */
    private class ViewDataHolder {
        int position = 0;
        String key;
    }
}
