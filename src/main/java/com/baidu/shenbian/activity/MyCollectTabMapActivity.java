/*
 * Shows the user's collected shops within 3000 metres of their current position on a Baidu map,
 * and opens detail screens when a pin or popup is tapped. onCreate builds the map, its overlays
 * and the hidden popup views. Only when App.sLongitude and App.sLatitude are both non-empty does
 * it go on to request up to 50 nearby collected shops. The response callback shows an address
 * popup with the summed commodity count and adds an OverItemT overlay, which fills the shared
 * mShopHashMap that the click listeners later read by shop id. Tapping a pin picks one of three
 * popups by how many commodities the shop has, and tapping elsewhere hides every popup.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.MyCollectsAction;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.MyCollectModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the refresh button; see onClick at the end.
 */
public class MyCollectTabMapActivity extends MapActivity implements
        View.OnClickListener {
    /**
     * Every overlay and popup view in this screen is attached to this map view.
     */
    private MapView mMapView;

    /** MapView的控制器 */
    private MapController mMapController;

    /** 定位到的位置 */
    private GeoPoint mLocationGeoPoint;

    /**
     * Captured once in initMapView; MyOverlayFor3k uses it on every draw to turn the location into
     * pixels and metres into a radius.
     */
    private Projection mProjection;

    /**
     * Built-in location overlay, added right after initMapView has cleared the overlay list so it
     * is not wiped.
     */
    private MyLocationOverlay mLocationOverlay;

    /**
     * onClick identifies the refresh button by comparing identity with this field.
     */
    private ImageView mMapRefreshImageView;

    /** 大头针pop */
    private View mPopShopView = null;

    /**
     * Popup used when a shop has more than one commodity; its thumbnails live in
     * mCollectComodityLayout.
     */
    private View mPopComodityView = null;

    /**
     * Popup with shop name and address only, used for a null or empty commodity list, or when the
     * single commodity has no picture.
     */
    private View mPopShopNoPicView = null;

    /**
     * Inflated and attached to the map hidden at the location point, like the other popups.
     */
    private View mPopCommodityNumbleView = null;

    /**
     * Popup anchored at a point and showing the nearby count title plus the current address; stays
     * null when no location is stored.
     */
    private View mPopAddressView = null;

    /**
     * Container inside mPopComodityView, cleared and refilled on each tap of a multi-commodity
     * shop.
     */
    private LinearLayout mCollectComodityLayout;

    // 店铺id -> 店铺
    private HashMap<String, ShopModel> mShopHashMap = new HashMap<String, ShopModel>();

    /**
     * Sums commodityCount over every non-null shop and returns it as a decimal string, or "" when
     * the model or its list is null. For example, shops with counts 2, null and 3 give "5". Both
     * "" and "0" make showAddressPopView show the nothing-collected text.
     */
    private String countNearCollectCommodityCount(MyCollectModel myCollectModel) {
        String nearFoodCount = "";
        if (myCollectModel == null) {
            return nearFoodCount;
        }
        if (myCollectModel.shopList == null) {
            return nearFoodCount;
        }
        // map区域收藏商品个数
        int nearCollectCommodityCount = 0;
        int shopListSize = myCollectModel.shopList.size();
        for (int i = 0; i < shopListSize; i++) {
            if (myCollectModel.shopList.get(i) != null) {
                nearCollectCommodityCount = nearCollectCommodityCount
                        + myCollectModel.shopList.get(i).commodityCount;
            }
        }
        nearFoodCount = nearCollectCommodityCount + "";

        return nearFoodCount;
    }

    /**
     * Handles taps on the no-picture popup, whose tag is the plain shop id string, and opens
     * ShopInfoActivity for that shop.
     */
    private View.OnClickListener mshopInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != v) {
                String key = (String) v.getTag();
                // The key is the shop id that OverItemT used as the map key, so the looked-up id
                // equals the key itself.
                String shopId = mShopHashMap.get(key).id;
                Intent intent = new Intent();
                intent.setClass(MyCollectTabMapActivity.this, ShopInfoActivity.class);
                intent.putExtra("shopId", shopId);
                MyCollectTabMapActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * Handles taps on the single-picture popup (holder position 0) and on each thumbnail of the
     * multi-commodity popup (holder position c); both tags are ViewDataHolder instances.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v) {
                ViewDataHolder holder = (ViewDataHolder) v.getTag();
                if (null != holder) {
                    int position = holder.position;
                    String key = holder.key;

                    // The tapped position goes into the r parameter of the behaviour log entry.
                    App.USER_BEHAVIOR.add("morepic_click?r=" + position);
                    Intent intent = new Intent();
                    String shopId = mShopHashMap.get(key).id;
                    intent.putExtra("shopId", shopId);
                    // The commodity id is added only when the shop has commodities; position is
                    // always an index taken from this same list, so it stays in range.
                    if (mShopHashMap.get(key).commodityList != null
                            && mShopHashMap.get(key).commodityList.size() > 0) {
                        intent.putExtra("commodityId", mShopHashMap.get(key).commodityList
                                .get(position).id);
                    }
                    // ShareDetailActivity always receives hasMoreShares as true from this screen.
                    intent.putExtra("hasMoreShares", true);
                    intent.setClass(MyCollectTabMapActivity.this, ShareDetailActivity.class);
                    MyCollectTabMapActivity.this.startActivity(intent);
                }
            }
        }
    };

    @Override
    protected boolean isRouteDisplayed() {

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取附近收藏商品列表
     */
    private void requestShopList() {
        // Asks for the first 50 collected items (start index 0, sort type 1) within 3000 metres of
        // the current bd coordinates. The 3000 matches the radius MyOverlayFor3k draws.
        MyCollectsAction action = new MyCollectsAction(App.USER_ID);
        action.addGetParams("sortType", "1");
        action.addGetParams("maxResults", "50");
        action.addGetParams("startIndex", "0");
        action.addGetParams("distance", "3000");
        action.addGetParams("bdx", LocationHelper.getLocationHelper().getbdx());
        action.addGetParams("bdy", LocationHelper.getLocationHelper().getbdy());
        // On a valid model: compute the count, format the title, show the address popup at the
        // user's location, then add the shop overlay and request a redraw.
        action.addModelCallBack(new ModelCallBack() {

            @Override
            public void setModel(BaseModel model, ModelCallBackStatus statusCode,
                    RequestAdapter reqAdapter) {
                if (model.isRightModel()) {
                    MyCollectModel myCollectModel = (MyCollectModel) model;
                    // 附近可以吃的个数
                    String nearFoodCount = countNearCollectCommodityCount(myCollectModel);
                    String mapPopViewTitle = String.format(
                            MyCollectTabMapActivity.this.getString(R.string.collect_map_near),
                            nearFoodCount);
                    // mLocationGeoPoint is set in initShowMap before this request is made, so the
                    // popup has an anchor.
                    showAddressPopView(mLocationGeoPoint, nearFoodCount, mapPopViewTitle);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_map_restaurant);
                    // Constructing the overlay is what fills mShopHashMap, so listeners can only
                    // resolve shops after this response arrives.
                    OverItemT items = new OverItemT(drawable, MyCollectTabMapActivity.this,
                            myCollectModel);
                    mMapView.getOverlays().add(items);
                    // postInvalidate requests a redraw without needing to be on the UI thread.
                    mMapView.postInvalidate();
                }
            }
        });
        // Runs asynchronously; setModel fires later, so the shop overlay ends up above everything
        // initShowMap added.
        ActionController.asyncConnect(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShowMap();
    }

    /**
     * 初始化地图模式
     */
    private void initShowMap() {
        // Order matters: the layout must exist before initMapView finds the map, the map manager
        // must be started before the map is used, and the popups must be inflated before
        // OverItemT's field initialisers read their children.
        setContentView(R.layout.mycollect_tab_map_layout);
        App.USER_BEHAVIOR.intoNearCollectMap();
        // Creates the shared BMapManager only on first use and binds this activity to it.
        startMapManager();
        App.sBMapMan.start();
        initMapView();
        showMyPosition();
        mMapRefreshImageView = (ImageView) findViewById(R.id.map_refresh);
        mMapRefreshImageView.setOnClickListener(this);
        mPopShopView = getLayoutInflater().inflate(R.layout.colloect_map_popshop_layout, null);
        mPopComodityView = getLayoutInflater().inflate(R.layout.collect_map_popcomodity_layout,
                null);
        mPopShopNoPicView = getLayoutInflater().inflate(R.layout.colloect_map_popshop_layout_no_image, null);
        mPopCommodityNumbleView = getLayoutInflater().inflate(R.layout.collect_map_comodity_numble_layout,
                null);
        mCollectComodityLayout = (LinearLayout) mPopComodityView
                .findViewById(R.id.collect_comodity_layout);
        // Without stored coordinates the screen only shows a toast: no circle, markers, popups
        // attached to the map, or request.
        if (!Util.isEmpty(App.sLongitude) && !Util.isEmpty(App.sLatitude)) {
            double longitude = Double.parseDouble(App.sLongitude);
            double latitude = Double.parseDouble(App.sLatitude);
            // GeoPoint takes integer microdegrees, latitude first; for example latitude 39.915
            // becomes 39915000.
            mLocationGeoPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
            setMapCenter(mLocationGeoPoint);
            // Overlay order after this block: location overlay, 3 km circle, location marker; the
            // shop pins are appended later by the response.
            mMapView.getOverlays().add(new MyOverlayFor3k());
            Drawable drawable = getResources().getDrawable(R.drawable.shopmark);
            mMapView.getOverlays().add(new MyLocationOver(drawable));
            // Each popup is attached once, anchored at the user's location and hidden; the show
            // methods later re-anchor it with updateViewLayout rather than adding it again.
            mMapView.addView(mPopShopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
            mPopShopView.setVisibility(View.GONE);
            mMapView
                    .addView(mPopComodityView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                            MapView.LayoutParams.WRAP_CONTENT, mLocationGeoPoint,
                            MapView.LayoutParams.BOTTOM_CENTER));
            mPopComodityView.setVisibility(View.GONE);
            mMapView.addView(mPopShopNoPicView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
            mPopShopNoPicView.setVisibility(View.GONE);
            mMapView.addView(mPopCommodityNumbleView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
            mPopCommodityNumbleView.setVisibility(View.GONE);
            mPopAddressView = getLayoutInflater().inflate(R.layout.colloect_map_popaddress_layout,
                    null);
            mMapView.removeView(mPopAddressView);
            mMapView.addView(mPopAddressView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, mLocationGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
            mPopAddressView.setVisibility(View.GONE);
            // 请求收藏夹--地图模式下获取菜的经纬度
            requestShopList();
        } else {
            Util.showToast(this, getResources().getString(R.string.no_location));
        }
    }

    /**
     * 自己的位置
     */
    private void showMyPosition() {
        // Adds the built-in location overlay to the overlays that initMapView has just cleared.
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        mMapView.getOverlays().add(mLocationOverlay);
    }

    /**
     * Re-anchors the address popup at pt and shows it, unless the single-picture shop popup is
     * already visible. The title is the nothing-collected text for a count of "0" or "", otherwise
     * mapPopViewTitle. The body shows the address that LocationHelper currently holds.
     */
    private void showAddressPopView(GeoPoint pt, String count, String mapPopViewTitle) {

        if (mPopShopView.isShown()) {
            // 如果大头针已经显示了 那么这个view就不显示
        } else {
            MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopAddressView, params);
            mPopAddressView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mPopAddressView.findViewById(R.id.collect_pop_title_textview);
            if ("0".equals(count) || Util.isEmpty(count)){
                tv.setText(getResources().getString(R.string.you_donot_collect_anything_near_here));
            }else{
                tv.setText(mapPopViewTitle);
            }
            TextView tv1 = (TextView) mPopAddressView
                    .findViewById(R.id.collect_pop_context_textview);
            tv1.setText(LocationHelper.getLocationHelper().getAddress());
        }
    }

    private void initMapView() {
        mMapView = (MapView) this.findViewById(R.id.collect_map);
        // Starts from an empty overlay list so only the overlays added below are drawn.
        mMapView.getOverlays().clear();
        mProjection = mMapView.getProjection();
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();
        // Initial zoom level 14, with built-in zoom controls enabled just above.
        mMapController.setZoom(14);
        mMapView.setDrawOverlayWhenZooming(true);
    }

    private void startMapManager() {
        // App.sBMapMan is static, so it is created and initialised once per process;
        // initMapActivity still runs for every activity instance.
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
     * All show methods share one pattern: if the popup is already visible they do nothing, neither
     * moving it nor logging. Otherwise they log the click, anchor the popup bottom-centre at pt
     * and make it visible.
     */
    private void showComodityPopView(GeoPoint pt) {
        if (mPopComodityView.isShown()) {
            // 如果大头针已经显示了 那么这个view就不显示
        } else {
            App.USER_BEHAVIOR.nearCollectMapClickCollect();
            MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopComodityView, params);
            mPopComodityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also tags the popup with a holder at position 0, so mItemClickListener opens the shop's
     * first commodity.
     */
    private void showShopPopView(GeoPoint pt, String key) {
        if (mPopShopView.isShown()) {
            // 如果大头针已经显示了 那么这个view就不显示
        } else {
            App.USER_BEHAVIOR.nearCollectMapClickCollect();
            MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopShopView, params);
            mPopShopView.setVisibility(View.VISIBLE);
            ViewDataHolder holder = new ViewDataHolder();
            holder.position = 0;
            holder.key = key;
            mPopShopView.setTag(holder);
            mPopShopView.setOnClickListener(mItemClickListener);
        }
    }

    /**
     * The tag here is a plain shop id string, so it must be paired with mshopInfoClickListener;
     * mItemClickListener casts its tag to ViewDataHolder and would throw ClassCastException.
     */
    private void showShopWhitNoPicPopView(GeoPoint pt, String key) {
        if (mPopShopNoPicView.isShown()) {
            // 如果大头针已经显示了 那么这个view就不显示
        } else {
            App.USER_BEHAVIOR.nearCollectMapClickCollect();
            MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER);
            mMapView.updateViewLayout(mPopShopNoPicView, params);
            mPopShopNoPicView.setVisibility(View.VISIBLE);
            mPopShopNoPicView.setTag(key);
            mPopShopNoPicView.setOnClickListener(mshopInfoClickListener);
        }
    }

    /**
     * position indexes the shop's commodityList; key is the shop id used in mShopHashMap.
     */
    private class ViewDataHolder {
        int position;

        String key;
    }

    /**
     * Draws a translucent filled circle and a stroked outline, each with a radius of 3000 metres
     * converted at equator scale, centred on the user's location. Alpha 38 of 255 gives about 15%
     * opacity for the fill and 127 about 50% for the outline.
     */
    public class MyOverlayFor3k extends Overlay {
        Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point ptCent = mProjection.toPixels(mLocationGeoPoint,
                    null);
            paint.setARGB(38, 115, 175, 255);
            paint.setAntiAlias(true);
            canvas.drawCircle(ptCent.x, ptCent.y,
                    mProjection.metersToEquatorPixels(3000.0f),
                    paint);
            Paint paintCircle = new Paint();
            paintCircle.setARGB(127, 0, 100, 255);
            paintCircle.setStrokeWidth(2);
            paintCircle.setStyle(Paint.Style.STROKE);
            paintCircle.setAntiAlias(true);
            canvas.drawCircle(ptCent.x, ptCent.y,
                    mProjection.metersToEquatorPixels(3000.0f),
                    paintCircle);
            super.draw(canvas, mapView, shadow);
        }
    }

    /**
     * Places one pin per shop whose commodityList is non-null, keeps the shop id in the pin's
     * snippet, and registers the shop in mShopHashMap so taps can resolve it.
     */
    class OverItemT extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

        private Context mContext;

        private MyCollectModel mModel;

        /**
         * Field initialisers run during construction and read children of the popups, so those
         * popups must already be inflated.
         */
        private ImageView mShopImageView = (ImageView) mPopShopView
                .findViewById(R.id.collect_pop_imageview);

        private TextView mShopTitleTextView = (TextView) mPopShopView
                .findViewById(R.id.collect_pop_title_textview);

        private TextView mShopContextTextView = (TextView) mPopShopView
                .findViewById(R.id.collect_pop_context_textview);
        private TextView mShopNoPicTitleTextView = (TextView) mPopShopNoPicView
                .findViewById(R.id.collect_pop_title_textview);

        private TextView mShopNoPicContextTextView = (TextView) mPopShopNoPicView
                .findViewById(R.id.collect_pop_context_textview);

        public OverItemT(Drawable marker, Context context, MyCollectModel myCollectModel) {
            // boundCenterBottom makes each pin's bottom-centre sit on its point.
            super(boundCenterBottom(marker));
            mModel = myCollectModel;
            mContext = context;
            if (mModel != null && mModel.shopList != null) {
                int listSize = mModel.shopList.size();
                for (int i = 0; i < listSize; i++) {
                    // 遇到无效的店铺就不再继续添加
                    if (mModel.shopList.get(i) == null || Util.isEmpty(mModel.shopList.get(i).id)) {
                        break;
                    }
                    // A shop with a null commodityList gets neither a pin nor a map entry.
                    if (mModel.shopList.get(i).commodityList != null) {
                        mShopHashMap.put(mModel.shopList.get(i).id, mModel.shopList.get(i));

                        // y is latitude and x longitude, both scaled to integer microdegrees.
                        GeoPoint p = new GeoPoint((int) (mModel.shopList
                                .get(i).y * 1e6),
                                (int) (mModel.shopList
                                        .get(i).x * 1e6));
                        GeoList.add(new OverlayItem(p, "", mModel.shopList
                                .get(i).id));
                    }
                }
            }
            // populate runs once the list is complete so the base overlay reads size and
            // createItem; it runs even when no pins were added.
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

        @Override
        protected boolean onTap(int i) {
            if (mShopHashMap.get(GeoList.get(i).getSnippet()) != null) {
                setMapCenter(GeoList.get(i).getPoint());
                if (mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList != null) {
                    int size = mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.size();
                    if (size > 1) {
                        // Old thumbnails are removed first; otherwise they would pile up across
                        // taps on different shops.
                        mCollectComodityLayout.removeAllViews();
                        for (int c = 0; c < size; c++) {
                            View childView = LayoutInflater.from(mContext).inflate(
                                    R.layout.collect_map_comodity_layout_item, null);
                            ImageView iv = (ImageView) childView
                                    .findViewById(R.id.collect_map_commodity_imageview);
                            if (mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(c) != null) {
                                if (!Util
                                        .isEmpty(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList
                                                .get(c).defaultPictureUrl)) {
                                    ImageViewLoader.getInstance().download(mShopHashMap
                                            .get(GeoList.get(i).getSnippet()).commodityList.get(c).defaultPictureUrl,
                                            iv);
                                }
                            }
                            // Each thumbnail's tag holds its index, so mItemClickListener opens
                            // exactly that commodity.
                            ViewDataHolder holder = new ViewDataHolder();
                            holder.position = c;
                            holder.key = GeoList.get(i).getSnippet();
                            iv.setTag(holder);
                            iv.setOnClickListener(mItemClickListener);
                            mCollectComodityLayout.addView(childView);
                        }
                        showComodityPopView(GeoList.get(i).getPoint());
                    } else if (size == 1) {
                        if (mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList.get(0) != null
                                && !Util.isEmpty(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList
                                        .get(0).defaultPictureUrl)) {
                            ImageViewLoader.getInstance().download(mShopHashMap
                                    .get(GeoList.get(i).getSnippet()).commodityList.get(0).defaultPictureUrl,
                                    mShopImageView);
                            mShopTitleTextView
                                    .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).commodityList
                                            .get(0).name);
                            mShopContextTextView.setText("@"
                                    + mShopHashMap.get(GeoList.get(i).getSnippet()).name + "-"
                                    + mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                            showShopPopView(GeoList.get(i).getPoint(), GeoList.get(i)
                                    .getSnippet());
                        } else {
                            mShopNoPicTitleTextView
                                    .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                            mShopNoPicContextTextView
                                    .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                            showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i)
                                    .getSnippet());

                        }

                    } else if (size == 0) {
                        mShopNoPicTitleTextView
                                .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                        mShopNoPicContextTextView
                                .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                        showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i)
                                .getSnippet());
                    }
                } else {
                    mShopNoPicTitleTextView
                            .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).name);
                    mShopNoPicContextTextView
                            .setText(mShopHashMap.get(GeoList.get(i).getSnippet()).address);
                    showShopWhitNoPicPopView(GeoList.get(i).getPoint(), GeoList.get(i).getSnippet());
                }

            }
            return true;
        }

        /**
         * Any tap on the map hides all four popups before the base class handles the tap; a tap
         * that hits a pin then reaches onTap(int) with the popups hidden, so the isShown guards
         * let the new popup appear.
         */
        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            mPopAddressView.setVisibility(View.GONE);
            mPopShopView.setVisibility(View.GONE);
            mPopComodityView.setVisibility(View.GONE);
            mPopShopNoPicView.setVisibility(View.GONE);
            return super.onTap(p, mapView);
        }
    }

    /**
     * Single marker at mLocationGeoPoint using the shopmark drawable; it is built only after that
     * point has been set.
     */
    class MyLocationOver extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

        public MyLocationOver(Drawable marker) {
            super(boundCenterBottom(marker));
            GeoList.add(new OverlayItem(mLocationGeoPoint, "", ""));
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
     * The refresh button shows a toast and, when this screen is hosted inside
     * MyCollectTabActivity, asks that parent to locate again; with any other parent or none, only
     * the toast appears.
     */
    @Override
    public void onClick(View v) {
        if (v == mMapRefreshImageView) {
            Util.showToast(this, getResources().getString(R.string.refreshing));
            Activity parentActivity = this.getParent();
            if (parentActivity != null) {
                if (parentActivity instanceof MyCollectTabActivity) {
                    ((MyCollectTabActivity) parentActivity).reLocation();
                }
            }
        }
    }
}
