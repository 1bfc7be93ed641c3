/*
 * Obtains one latitude/longitude fix and reports it to a GetLocationListener. The constructor
 * creates the shared map manager on first use and builds a listener. That listener writes each fix
 * into App's static coordinates and tracks whether the device has moved MAX_DISTANCE from the last
 * reference point. getLocation answers at once from saved preferences when offline or when test
 * coordinates are enabled. Otherwise it starts updates and polls from a background thread until a
 * fix arrives or ten seconds pass, then stops the manager.
 */
package com.baidu.shenbian.location;

import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.util.Util;

/**
 * 获取定位信息
 *
 */
class GetLocationTask {
    private LocationListener mLocationListener;
    /**
     * Set by the listener when a fix arrives after getLocation asked for updates.
     */
    private volatile boolean mHasNewFix;
    /**
     * Reference point for the movement check, shared by all instances. It only moves when a fix
     * lands at least MAX_DISTANCE away.
     */
    private static Location OLD_LOCATION;
    /**
     * Latest fix received by any instance.
     */
    private static Location NEW_LOCATION;

    public GetLocationTask() {
        // The manager is created and initialised once per process and reused by every task.
        if (App.sBMapMan == null) {
            App.sBMapMan = new BMapManager(App.getApp());
            App.sBMapMan
                    .init(MapSDKConfig.BAIDU_SHENBIAN_MAP_KEY, null);
        }

        // Test builds read the movement threshold from preferences.
        if (App.IS_TEST) {
            LocationHelper.MAX_DISTANCE = App.getPreference().getCouponDistance();
        }

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                if (location != null) {
                    String lat = location.getLatitude() + "";
                    String lon = location.getLongitude() + "";

                    App.sLatitude = lat;
                    App.sLongitude = lon;

                    if (App.IS_TEST) {
                        App.getPreference().setLastLat(lat);
                        App.getPreference().setLastLon(lon);
                    }

                    NEW_LOCATION = location;
                    mHasNewFix = true;
                    // Reset on each fix, then set true on the first fix ever or when the move is
                    // large.
                    LocationHelper.IS_OVER_MAX_DISTANCE = false;
                    if (OLD_LOCATION == null) {
                        OLD_LOCATION = NEW_LOCATION;
                        LocationHelper.IS_OVER_MAX_DISTANCE = true;
                    } else {
                        // distanceTo gives meters. With MAX_DISTANCE 200, a fix 250 m away sets
                        // the flag and becomes the new reference, while one 150 m away leaves both
                        // unchanged.
                        if (NEW_LOCATION.distanceTo(OLD_LOCATION) >= LocationHelper.MAX_DISTANCE) {
                            LocationHelper.IS_OVER_MAX_DISTANCE = true;
                            OLD_LOCATION = NEW_LOCATION;
                        }
                    }
                }

            }
        };
    }

    public void initMapLocation() {
        App.sBMapMan.getLocationManager().requestLocationUpdates(
                mLocationListener);
        App.sBMapMan.start();
    }

    // 获取百度的定位点信息
    public void getLocation(final GetLocationListener location) {

        // 网络不可用时使用上次保存的位置
        if (!App.getApp().isNetWorkAvailable()) {
            // Offline requests report the last saved coordinates without starting the map manager,
            // and the listener is called on the caller's thread.
            App.sLatitude = App.getPreference().getLastLat();
            App.sLongitude = App.getPreference().getLastLon();
            location.onGetLocationOk(App.sLatitude, App.sLongitude);
            return;
        }

        if (App.IS_TEST) {
            if (App.getPreference().getEnLonAndLat()) {
                App.sLatitude = App.getPreference().getLat();
                App.sLongitude = App.getPreference().getLon();
                location.onGetLocationOk(App.sLatitude, App.sLongitude);
                return;
            }
        }

        // Cleared before updates start so a fix from an earlier request does not end this poll.
        mHasNewFix = false;
        initMapLocation();
        new Thread() {
            @Override
            public void run() {

                // Polling every 200 ms against a 10000 ms limit gives 50 checks before the error
                // path.
                int curTime = 0;
                int maxTime = 10 * 1000; // 10 秒的超时时间
                boolean isRun = true;
                while (isRun) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    curTime += 200;
                    // On timeout, updates and the manager are stopped and the error is reported
                    // from this background thread.
                    if (curTime == maxTime) {
                        isRun = false;
                        App.sBMapMan.getLocationManager().removeUpdates(
                                mLocationListener);
                        App.sBMapMan.stop();
                        location.onGetLocationErr();
                        continue;
                    }

                    // Keeps waiting until the listener delivers a fix after this request began.
                    if (!mHasNewFix
                            || (Util.isEmpty(App.sLatitude)
                            & Util.isEmpty(App.sLongitude))) {
                        isRun = true;
                        continue;
                    }

                    isRun = false;
                    // remove location listener
                    App.sBMapMan.getLocationManager().removeUpdates(
                            mLocationListener);
                    App.sBMapMan.stop();
                    // Success is reported on the polling thread, not the caller's thread.
                    location.onGetLocationOk(App.sLatitude, App.sLongitude);
                }
            }
        }.start();

    }

}
