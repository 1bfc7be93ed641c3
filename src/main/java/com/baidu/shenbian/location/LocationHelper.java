/*
 * Process-wide singleton that turns a raw coordinate fix into a parsed location model. getLocation
 * asks GetLocationTask for coordinates, and on success the listener sends them as x and y to the
 * mapapi action. The reply callback stores the LocationModel and notifies the registered
 * OnGetBaiDuLocationListener. startGetLocationThread repeats this on a timer, posting each fetch
 * through a Handler. The static flags are written by GetLocationTask and GetLocationThread, and
 * the getters return null until a model has been stored.
 */
package com.baidu.shenbian.location;

import android.os.Handler;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.LocationModel;

public class LocationHelper {
    private LocationModel mLocationModel;
    /**
     * Bound to the looper of the thread that first calls getLocationHelper, so posted runnables
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    private GetLocationTask mGetLocationTast = new GetLocationTask();
    public static LocationHelper instance;
    private OnGetBaiDuLocationListener onGetBaiDuLocationListener;
    private static GetLocationThread sGetLocationThread;
    private static String BLOC = "";
    /**
     * Movement threshold in meters for the movement flag; test builds overwrite it from
     * preferences.
     */
    public static int MAX_DISTANCE = 200;
    /**
     * Set on each fix in GetLocationTask. It is package-private so the location classes can write
     * it directly.
     */
    static boolean IS_OVER_MAX_DISTANCE = false;
    /**
     * Raised by GetLocationThread at start and after a large move; callers clear it with
     * reSetGetNearyByCoupon.
     */
    static boolean IS_GET_NEAR_BY_COUPON = false;

    public static String getBLOC() {
        return BLOC;
    }

    public static void setBLOC(String bLOC) {
        BLOC = bLOC;
    }

    public static void reSetBLOC() {
        BLOC = "";
    }

    private LocationHelper() {
    }

    public static boolean isGetNearyByCoupon() {
        return IS_GET_NEAR_BY_COUPON;
    }

    public static void reSetGetNearyByCoupon() {
        IS_GET_NEAR_BY_COUPON = false;
    }

    public static boolean isOverMaxDistance() {
        return IS_OVER_MAX_DISTANCE;
    }

    private ModelCallBack mLocationModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model,
                ModelCallBackStatus modelCallBackStatus,
                RequestAdapter requestAdapter) {

            // Every reply, valid or not, records its error number through App before branching.
            App.addLocationSession(model.getErrNo());

            if (model.isRightModel() == true) {
                LocationHelper.getLocationHelper().setLocationModel(
                        (LocationModel) model);
                // The model is stored even with no listener registered, so later getters still see
                // it.
                if (onGetBaiDuLocationListener != null)
                    onGetBaiDuLocationListener
                            .onGetBaiDuLocationOk(LocationHelper
                                    .getLocationHelper());
            } else {
                if (onGetBaiDuLocationListener != null) {
                    onGetBaiDuLocationListener.onGetBaiDuLocationErr();
                }
            }

        }
    };

    public void getLocation() {
        // Runs one fetch with the shared task; results arrive through getLocationListener.
        mGetLocationTast.getLocation(getLocationListener);
    }

    public static void reSetLocationControllerThread() {
        // Only a running thread is reset, which delays its next fetch by a full interval.
        if (sGetLocationThread != null && sGetLocationThread.isAlive()) {
            sGetLocationThread.reSet();
        }
    }

    public void setOnGetBaiDuLocationListener(OnGetBaiDuLocationListener o) {
        onGetBaiDuLocationListener = o;
    }

    private GetLocationListener getLocationListener = new GetLocationListener() {
        @Override
        public void onGetLocationOk(String lat, String lon) {
            // Runs on whichever thread the task used: the polling thread for a live fix, or the
            // caller's thread when offline or in test mode.
            BaseAction action = ActionFactory.getAction("mapapi");
            App.sLatitude = lat;
            App.sLongitude = lon;

            // The latitude goes in x and the longitude in y.
            action.addGetParams("x", lat);
            action.addGetParams("y", lon);
            action.addModelCallBack(mLocationModelCallBack);
            ActionController.asyncConnect(action);

        }

        @Override
        public void onGetLocationErr() {

            if (onGetBaiDuLocationListener != null) {
                // Posted to the handler, so the listener's error method runs on the handler's
                // thread, unlike the success path.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onGetBaiDuLocationListener
                                .onGetLocationErr();
                    }
                });
            }
        }
    };

    public static void getGPSLocation(GetLocationListener listener) {
        // Uses a fresh task and skips the mapapi request, giving the caller raw coordinates.
        GetLocationTask glt = new GetLocationTask();
        glt.getLocation(listener);
    }

    public void startGetLocationThread() {
        if (sGetLocationThread == null) {
            sGetLocationThread = new GetLocationThread();
        }

        // The command is replaced on each call, so an already running thread uses it on its next
        // run.
        sGetLocationThread.setCommand(new ICommand() {

            @Override
            public void exec() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A new task for each timed fetch; all tasks share the static map manager
                        // and reference location.
                        GetLocationTask glt = new GetLocationTask();
                        glt.getLocation(getLocationListener);
                    }
                });
            }
        });

        // A Thread can start only once, so a thread that is already running is left alone.
        if (!sGetLocationThread.isAlive()) {
            sGetLocationThread.start();
        }
    }

    public interface OnGetBaiDuLocationListener {

        void onGetBaiDuLocationOk(LocationHelper baidu);

        void onGetBaiDuLocationErr();

        void onGetLocationErr();
    }

    public void setLocationModel(LocationModel locationModel) {
        this.mLocationModel = locationModel;
    }

    public static LocationHelper getLocationHelper() {
        if (null == instance) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public boolean isGetLocationOk() {
        // True once any valid reply has been stored; nothing here clears it.
        return mLocationModel == null ? false : true;
    }

    public String getbdx() {
        return isGetLocationOk() ? mLocationModel.getX() : null;
    }

    public String getbdy() {
        return isGetLocationOk() ? mLocationModel.getY() : null;
    }

    public String getCityCode() {
        return isGetLocationOk() ? mLocationModel.getCityCode() : null;
    }

    public String getCityName() {
        return isGetLocationOk() ? mLocationModel.getCity() : null;
    }

    public String getAddress() {
        return isGetLocationOk() ? mLocationModel.getAddress() : null;
    }

    public String getProvinceName() {
        return isGetLocationOk() ? mLocationModel.getProvince() : null;
    }
    
    public String getProvinceId() {
        return isGetLocationOk() ? mLocationModel.getProvinceId() : null;
    }

    public String getDistrict() {
        return isGetLocationOk() ? mLocationModel.getDistrict() : null;
    }
    
    public String getAreaId() {
        return isGetLocationOk() ? mLocationModel.getAreaId() : null;
    }
}
