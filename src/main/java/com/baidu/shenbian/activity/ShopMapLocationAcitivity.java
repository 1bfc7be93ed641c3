package com.baidu.shenbian.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.shenbian.R;
import com.baidu.shenbian.location.MapSDKConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户位置: the shop that ShopInfoActivity.showMapPage passes (extras "name", "longitude" = the
 * shop's x, "latitude" = the shop's y) as a marker in the middle of the map, with its name in a
 * pop-up over the marker. The bus, drive and walk buttons hand the way to the shop to the device's
 * map app, since this map draws no routes itself.
 */
public class ShopMapLocationAcitivity extends MapActivity implements View.OnClickListener {
    private MapView mMapView;

    /** MapView的控制器 */
    private MapController mMapController;

    /** 商户的位置 */
    private GeoPoint mShopGeoPoint;

    /** 大头针pop */
    private View mPopView;

    private String mName;

    private double mLongitude;

    private double mLatitude;

    @Override
    protected boolean isRouteDisplayed() {
        // Only a marker and a pop-up are drawn here, never a route, so the map activity is told no
        // route is shown.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_map_location_layout);
        initIntentData();
        initTitle();
        // The map manager is bound before the MapView is used, as in MyCollectTabMapActivity.
        startMapManager();
        // The shared manager is started on every creation, after initMapActivity has bound this
        // activity to it.
        App.sBMapMan.start();
        initMapView();
        showShop();
        findViewById(R.id.bus_route).setOnClickListener(this);
        findViewById(R.id.drive_route).setOnClickListener(this);
        findViewById(R.id.walk_route).setOnClickListener(this);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        // A missing extra leaves 0.0, so the map centres on the point (0, 0) rather than failing.
        mLongitude = intent.getDoubleExtra("longitude", 0.0);
        mLatitude = intent.getDoubleExtra("latitude", 0.0);
        // GeoPoint takes latitude first, in microdegrees
        mShopGeoPoint = new GeoPoint((int) (mLatitude * 1e6), (int) (mLongitude * 1e6));
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.shop_map);
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setVisibility(View.INVISIBLE);
    }

    private void startMapManager() {
        // The manager is shared through App and created only once.
        if (App.sBMapMan == null) {
            App.sBMapMan = new BMapManager(getApplication());
            App.sBMapMan.init(MapSDKConfig.BAIDU_SHENBIAN_MAP_KEY, null);
        }
        super.initMapActivity(App.sBMapMan);
    }

    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        // Cleared so the only overlay is the shop marker that showShop adds next.
        mMapView.getOverlays().clear();
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();
        mMapController.setZoom(16);
        mMapController.setCenter(mShopGeoPoint);
    }

    /**
     * The marker, and the pop-up with the shop's name over it; the pop-up shows at first.
     */
    private void showShop() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_map_restaurant);
        mMapView.getOverlays().add(new ShopOverlay(drawable));
        // Inflated without a parent; the MapView.LayoutParams given on addView place it instead.
        mPopView = getLayoutInflater().inflate(R.layout.shop_map_location_popview, null);
        ((TextView) mPopView.findViewById(R.id.map_info)).setText(mName);
        // Anchored at the shop's point by its bottom centre, so the pop-up stays over the marker
        // while the map moves.
        mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, mShopGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bus_route) {
            showRoute(MapSDKConfig.ROUTE_TYPE_BUS);
        } else if (id == R.id.drive_route) {
            showRoute(MapSDKConfig.ROUTE_TYPE_DRIVE);
        } else if (id == R.id.walk_route) {
            showRoute(MapSDKConfig.ROUTE_TYPE_WALK);
        }
    }

    /**
     * Opens the device's map app on the shop by a geo: URI (the shop's point, labelled with its
     * name); the route type goes along as the "mode" parameter (transit, driving or walking) for
     * the app to plan the way there.
     */
    private void showRoute(int routeType) {
        String mode;
        switch (routeType) {
        case MapSDKConfig.ROUTE_TYPE_BUS:
            mode = "transit";
            break;
        case MapSDKConfig.ROUTE_TYPE_DRIVE:
            mode = "driving";
            break;
        // Any type other than bus or drive is sent as walking.
        default:
            mode = "walking";
            break;
        }
        // Gives e.g. "39.915,116.404"; digits, '.', '-' and ',' are left unencoded in the URI.
        String point = mLatitude + "," + mLongitude;
        String query = point;
        if (!Util.isEmpty(mName)) {
            // The name is encoded so spaces, '&' or parentheses in it cannot break the query or
            // the label.
            query = point + "(" + Uri.encode(mName) + ")";
        }
        Uri uri = Uri.parse("geo:" + point + "?q=" + query + "&mode=" + mode);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Util.showToast(this, R.string.no_map_app);
        }
    }

    /**
     * The shop's marker: a tap on it shows the pop-up, a tap elsewhere on the map hides it.
     */
    class ShopOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

        public ShopOverlay(Drawable marker) {
            // Bounding by centre-bottom puts the pin's tip on the shop's point.
            super(boundCenterBottom(marker));
            GeoList.add(new OverlayItem(mShopGeoPoint, mName, ""));
            // Must come after the list is filled, since populate reads size() and createItem.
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
            mPopView.setVisibility(View.VISIBLE);
            // Returning true consumes the tap on the marker.
            return true;
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // This runs for any tap on the map: the pop-up is hidden first, and super then calls
            // onTap(int) to show it again if the marker itself was hit.
            mPopView.setVisibility(View.GONE);
            return super.onTap(p, mapView);
        }
    }
}
