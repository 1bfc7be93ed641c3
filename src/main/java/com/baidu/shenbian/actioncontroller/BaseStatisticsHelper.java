/*
 * Collects device and app details into one lazily created shared instance and attaches them to
 * outgoing actions as statistics parameters. The constructor fills the OS version and phone model.
 * update(Activity) reads the IMEI, screen size and carrier once each and refreshes the location on
 * every call, so it must run before wrapperAction or the JSON builder if they are to send real
 * values. wrapperAction picks an xda_ or sys parameter set by action type, postXdaDid sends a
 * one-time activation keyed on the IMEI, and the click helpers send click counters without reading
 * the reply.
 */
package com.baidu.shenbian.actioncontroller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.Md5;
import com.baidu.shenbian.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStatisticsHelper {
    /**
     * Created on the first call to getBaseStatisticsHelper and returned by every later call.
     */
    private static BaseStatisticsHelper sInstance;

    /**
     * 用于统计的字段
     */
    private String mImei;
    private String mPhoneModel;
    private String mSDKVersion;
    private String mChannel;
    private String mScreen;

    private String mScreenWidth;
    private String mScreenHeight;

    private String mOperatorType;// 运营商
    /**
     * Location coordinates copied from LocationHelper on each update call; they stay empty until
     * the first update.
     */
    private String bdx;
    private String bdy;

    /**
     * 激活请求回调，成功后记录已激活
     */
    private ModelCallBack mXdaCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter request) {
            // Only a right model sets the init flag; a failed activation leaves it unset, so a
            // later postXdaDid sends the request again.
            if (baseModel.isRightModel()) {
                App.getPreference().setInit();
            }
        }
    };

    /**
     * 统计 does nothing
     */
    private ITaskListener mStatisticsCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter request) {

        }
    };

    /**
     * Fields start empty so update() can tell which ones still need reading; the channel alone
     * defaults to "update".
     */
    private BaseStatisticsHelper() {
        mImei = "";
        mPhoneModel = "";
        mSDKVersion = "";
        bdx = "";
        bdy = "";
        mChannel = "update";
        mScreen = "";
        mScreenWidth = "";
        mScreenHeight = "";
        mOperatorType = "";

        // The OS release is URL-encoded as UTF-8 so it can sit in a query string; if encoding
        // throws, the version stays empty.
        if (Util.isEmpty(mSDKVersion)) {
            try {
                mSDKVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The raw model name is kept here; non-word characters are stripped only when
        // getPhoneModel is called.
        mPhoneModel = Build.MODEL;
    }

    public String getScreen() {
        return mScreen;
    }

    public void setScreen(String mScreen) {
        this.mScreen = mScreen;
    }

    public String getOperatorType() {
        return mOperatorType;
    }

    public void setOperatorType(String mOperatorType) {
        this.mOperatorType = mOperatorType;
    }

    public String getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(String mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public String getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(String mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String mImei) {
        this.mImei = mImei;
    }

    public String getPhoneModel() {
        // Stripping rewrites the field itself, so after the first call wrapperAction and the JSON
        // builder also send the cleaned name, for example "GT-I9000" becomes "GTI9000".
        mPhoneModel = mPhoneModel.replaceAll("[\\W]", "");// 去掉非单词字符
        return mPhoneModel;
    }

    public void setPhoneModel(String mPhoneModel) {
        this.mPhoneModel = mPhoneModel;
    }

    public String getSDKVersion() {
        return mSDKVersion;
    }

    public void setSDKVersion(String mSDKVersion) {
        this.mSDKVersion = mSDKVersion;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * 更新imei、屏幕尺寸、运营商和位置信息
     * 
     * @param ctx
     */
    public void update(Activity ctx) {
        // Each device value is read only while its field is still empty, so once a read succeeds,
        // later calls keep the cached value.
        if (Util.isEmpty(mImei)) {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            setImei(imei);
        }

        if (Util.isEmpty(mScreenWidth)) {
            // Width and height are stored as decimal strings and joined as widthXheight, so 480
            // and 800 give "480X800".
            mScreenWidth = "" + ctx.getWindowManager().getDefaultDisplay().getWidth();
            mScreenHeight = "" + ctx.getWindowManager().getDefaultDisplay().getHeight();

            StringBuffer sbScreen = new StringBuffer();
            sbScreen.append(mScreenWidth);
            sbScreen.append("X");
            sbScreen.append(mScreenHeight);

            mScreen = sbScreen.toString();
        }

        if (Util.isEmpty(mOperatorType)) {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            mOperatorType = telManager.getSimOperatorName();
        }

        // Location is not cached: every update call overwrites the coordinates with the helper's
        // current values.
        bdx = LocationHelper.getLocationHelper().getbdx();
        bdy = LocationHelper.getLocationHelper().getbdy();
    }

    /**
     * 返回该类的实例
     * 
     * @return
     */
    public static BaseStatisticsHelper getBaseStatisticsHelper() {
        if (null == sInstance) {
            sInstance = new BaseStatisticsHelper();
        }
        return sInstance;
    }

    /**
     * 为每个action添加统计字段
     * 
     * @return
     */
    public BaseAction wrapperAction(BaseAction action) {
        // Passport actions are returned untouched; other actions get either the xda_ set or, for
        // VI API actions, the sys set.
        if (!action.isPassportAction()) {
            if (!action.isVIAPI()) {
                // Values from an earlier wrap of the same action are cleared before the current
                // ones are added.
                removeAllStatisticParams(action);
                action.addStatisticParams("xda_did", mImei);
                action.addStatisticParams("xda_bdx", bdx);
                action.addStatisticParams("xda_bdy", bdy);
                action.addStatisticParams("xda_m", mPhoneModel);
                action.addStatisticParams("xda_ov", mSDKVersion);
                action.addStatisticParams("xda_c", mChannel);
                // The app version is a fixed literal both here and in the JSON builder, so the two
                // must change together.
                action.addStatisticParams("xda_ver", "3.0.0");
                action.addStatisticParams("xda_city_id", App.getPreference().getLastCityCode());
                
            } else {
                removeAllVIStatisticParams(action);
                action.addStatisticParams("sysDid", mImei);
                action.addStatisticParams("sysBdx", bdx);
                action.addStatisticParams("sysBdy", bdy);
                action.addStatisticParams("sysM", mPhoneModel);
                action.addStatisticParams("sysOv", mSDKVersion);
                action.addStatisticParams("sysS", mScreen);
                action.addStatisticParams("sysC", mChannel);
                action.addStatisticParams("sysVer", "3.0.0");
                action.addStatisticParams("sysCityId", App.getPreference().getLastCityCode());
                action.addStatisticParams("sysBdUserId", App.USER_ID);
                // The first-install flag maps true to "1", while the one-day flag is inverted, so
                // isOneDay true sends "0".
                action.addStatisticParams("sysFa", App.getPreference().isFirstInstallForTj() ? "1" : "0");
                action.addStatisticParams("sysFd", App.getPreference().isOneDay() ? "0" : "1");
            }
        }
        return action;
    }

    /**
     * 激活新用户
     */
    public void postXdaDid() {

        // The stored init flag gates the request, so once an activation succeeds no further one is
        // sent.
        if (!App.getPreference().getInit()) {
            // The activation key is the MD5 of the IMEI followed by a fixed suffix, so update
            // should have filled the IMEI first.
            String xda = Md5.md5s(mImei + "l0ca1");
            BaseAction action = ActionFactory.getAction("xda_did");
            action.addGetParams("xda", xda);
            action.addModelCallBack(mXdaCallBack);
            ActionController.asyncConnect(action);
        }
    }

    /**
     * 统计请求
     */
    public void sendStatisticsRequest() {
        BaseAction action = ActionFactory.getAction("statistics");
        action.addModelCallBack(mStatisticsCallBack);
        // Only the screen string is added as a query parameter, and the registered callback
        // ignores the response.
        action.addGetParams("xda_s", mScreen);
        ActionController.asyncConnect(action);
    }

    public JSONObject getStaticsticsJSONObject() {
        // Keys here differ from wrapperAction's: the version goes under xda_v, the IMEI under
        // xda_d and the carrier under xda_cr.
        JSONObject infoObject = new JSONObject();
        try {
            infoObject.put("xda_v", "3.0.0");
            infoObject.put("xda_s", mScreen);
            infoObject.put("xda_m", mPhoneModel);
            infoObject.put("xda_ov", mSDKVersion);
            infoObject.put("xda_fa", App.getPreference().isFirstInstallForTj() ? "1" : "0");
            infoObject.put("xda_fd", App.getPreference().isOneDay() ? "0" : "1");
            infoObject.put("xda_c", mChannel);
            infoObject.put("xda_d", mImei);
            infoObject.put("xda_cr", mOperatorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infoObject;
    }

    // --------------统计分享点击-----------------

    /**
     * 统计action
     * 
     * @param clickName
     */
    private void doStatisticsClickCountAction(String clickName) {
        // No callback is registered, so the response to a click counter is not read.
        BaseAction action = ActionFactory.getAction("statistics_2_3_1");
        action.addGetParams("type", "click_count");
        action.addGetParams("click_name", clickName);
        ActionController.asyncConnect(action);
    }

    /**
     * 统计 新浪
     */
    public void doStatisticsClickSina() {
        doStatisticsClickCountAction("sina");
    }

    /**
     * 统计 人人
     */
    public void doStatisticsClickRenRen() {
        doStatisticsClickCountAction("renren");
    }

    /**
     * 统计 帮助
     */
    public void doStatisticsClickHelp() {
        doStatisticsClickCountAction("help");
    }

    /**
     * 统计 登录
     */
    public void doStatisticsClickLogin() {
        doStatisticsClickCountAction("login");
    }

    /**
     * 统计 重新发送
     */
    public void doStatisticsClickRegResend() {
        doStatisticsClickCountAction("reg_resend");
    }

    /**
     * 统计 未登录拍照
     */
    public void doStatisticsClickUnLoginPhoto() {
        doStatisticsClickCountAction("unlogin_photo");
    }
    
    /**
     * 统计 上一次登录分享
     */
    public void doStatisticsClickLastLoginShare() {
        
        doStatisticsClickCountAction("last_loginshare");
    }

    /**
     * 移除所有统计参数
     * 
     * @param action
     */
    public void removeAllStatisticParams(BaseAction action) {
        // These eight names match those added by wrapperAction's xda_ branch, so the
        // clear-then-add step covers every one of them.
        String[] params = { "xda_did", "xda_bdx", "xda_bdy", "xda_m", "xda_ov", "xda_c", "xda_city_id", "xda_ver" };
        action.removeUrlStatisticParasm(params);
    }

    public void removeAllVIStatisticParams(BaseAction action) {
        // Besides the twelve sys names added by wrapperAction, pageId and sysAreaId are also
        // removed, and this class never adds either back.
        String[] params = { "pageId", "sysCityId", "sysAreaId", "sysBdx", "sysBdy", "sysM", "sysS", "sysOv", "sysVer",
                "sysC", "sysDid", "sysFd", "sysFa", "sysBdUserId" };
        action.removeUrlStatisticParasm(params);
    }
}
