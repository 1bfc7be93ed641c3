/*
 * Manages the app's account session. It caches the BDUSS and ptoken credentials in static fields
 * backed by preferences. Login, registration and logout go to BaiDuPassport when the device has a
 * Baidu account, and otherwise to the app's own activities and AndroidPassport. A single lazily
 * created instance holds a flag that login and logout set, so screens can detect a switched user.
 * Login-share events update or clear the stored BDUSS, and are then forwarded to an optional
 * second listener.
 */
package com.baidu.shenbian.passport;

import android.app.Activity;
import android.content.Intent;

import com.baidu.loginshare.ILoginShareListener;
import com.baidu.loginshare.LoginShareAssistant;
import com.baidu.loginshare.LoginShareEvent;
import com.baidu.loginshare.Token;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.activity.RegisterGetVcodeActivity;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class PassportHelper {
    private static final String TAG = "PassportHelper";
    /**
     * An empty string means not yet loaded. getBduss then reads preferences, so an empty cache is
     * reread on every call.
     */
    private static String mBduss = "";
    private static String mPtoken = "";
    /**
     * LoginSuccess and doLogout set this to true, and doLogin sets it to false. It is read through
     * isChangeUser.
     */
    private boolean changeUserFlag = false;

    private PassportHelper() {
    }

    public static String getBduss() {
        if (Util.isEmpty(mBduss)) {
            mBduss = App.getPreference().getBDuss();
        }
        return mBduss;
    }

    /**
     * Empty input is logged and ignored, so this method cannot clear the credential. doLogout
     * clears it directly instead.
     */
    public void setBduss(String bduss) {
        if (Util.isEmpty(bduss)) {
            MyLog.e(TAG, "bduss is null");
            return;
        }
        mBduss = bduss;
        App.getPreference().setBDuss(bduss);

    }

    public static String getPtoken() {
        if (Util.isEmpty(mPtoken)) {
            mPtoken = App.getPreference().getPtoken();
        }
        return mPtoken;
    }

    public void setPtoken(String ptoken) {
        if (Util.isEmpty(ptoken)) {
            MyLog.e(TAG, "bduss is null");
            return;
        }
        mPtoken = ptoken;
        App.getPreference().setPtoken(ptoken);

    }

    public static PassportHelper instance;// 单例对象

    /**
     * 静态工厂方法
     */
    public static PassportHelper getPassportHelper() {
        // The instance is created on the first call, and the same one is returned afterwards.
        if (instance == null) {
            instance = new PassportHelper();
        }
        return instance;
    }

    private ILoginShareListener mOherPassportUpdateListener;

    public void setOtherPassportUpdate(ILoginShareListener otherPassPortUpdate) {
        mOherPassportUpdateListener = otherPassPortUpdate;
    }

    public ILoginShareListener initLoginShareListener = new ILoginShareListener() {

        @Override
        public void onLoginShareEvent(Token model) {
            LoginShareEvent event = model.mEvent;
            // A VALID event adopts the shared BDUSS, and any other event logs this app out as
            // well. In both cases the event is then passed on to the registered listener, if one
            // is set.
            if (event == LoginShareEvent.VALID) {
                getPassportHelper().setBduss(model.mBduss);
            } else {
                doLogout();
            }
            if (mOherPassportUpdateListener != null) {
                mOherPassportUpdateListener.onLoginShareEvent(model);
            }
        }
    };

    /**
     * Run this before login-share events are expected. It first initializes the assistant with the
     * tpl and appId from AndroidPassport, and only then installs the listener.
     */
    public void initLoginShare() {
        LoginShareAssistant.getInstance().initial(App.getApp(),
                AndroidPassport.getPassport().tpl,
                AndroidPassport.getPassport().appId);
        LoginShareAssistant.getInstance().setLoginShareListener(
                initLoginShareListener);
    }

    /**
     * 登陆成功的通知
     */
    public void LoginSuccess() {
        this.changeUserFlag = true;
        shareLoginForOthers();
    }

    /**
     * 分享登陆，分享给其他产品
     */
    private void shareLoginForOthers() {
        // Username and BDUSS are read from preferences, so the BDUSS must already be saved before
        // LoginSuccess is called, for example by setLoginResult.
        Token token = new Token();
        token.mUsername = App.getPreference().getUsrName();
        token.mBduss = App.getPreference().getBDuss();
        LoginShareAssistant.getInstance().valid(token);
    }

    public void destoryLoginShare() {
        LoginShareAssistant.getInstance().destroy();
    }

    public void setLoginResult(PassportLoginModel model) {

        // Each credential is overwritten only when the response carries a non-empty value, so an
        // empty bduss keeps the previous one. The verify-code flag, by contrast, is always copied.
        if (!Util.isEmpty(model.getBduss())) {
            setBduss(model.getBduss());
        }
        if (!Util.isEmpty(model.getPToken())) {
            AndroidPassport.getPassport().ptoken = model.getPToken();
        }
        if (!Util.isEmpty(model.getStoken())) {
            AndroidPassport.getPassport().stoken = model.getStoken();
        }
        AndroidPassport.getPassport().setIsNeedVerifyCode(model.isNeedVCode());
        if (!Util.isEmpty(model.getVcode())) {
            AndroidPassport.getPassport().vcodestr = model.getVcode();
        }
    }

    public void gotoLoginPage(Activity act, int requestCode) {
        gotoLoginPage(act, requestCode, null);
    }

    public void gotoLoginPage(Activity act, int requestCode, Intent intent) {
        // With a Baidu account, requestCode and intent go unused. Otherwise a caller's intent
        // keeps its extras and is only retargeted to LoginActivity.
        if (App.getApp().hasBaiduAccount()) {
            BaiDuPassport.getPassport().gotoLoginPage(act);
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(act, LoginActivity.class);
            act.startActivityForResult(intent, requestCode);
        }
    }

    /** 添加关注跳转登录页调用的ActivityGroup */
    public void gotoAttentionLoginPage(Activity act, int requestCode) {
        if (App.getApp().hasBaiduAccount()) {
            BaiDuPassport.getPassport().gotoLoginPage(act);
        } else {
            Intent intent = new Intent();
            intent.setClass(act, LoginActivity.class);
            // The parent activity starts the login screen and receives its result, so act must be
            // hosted inside a parent.
            act.getParent().startActivityForResult(intent, requestCode);
        }
    }

    public void gotoLoginPage(Activity act) {
        if (App.getApp().hasBaiduAccount()) {
            BaiDuPassport.getPassport().gotoLoginPage(act);
        } else {
            Intent intent = new Intent();
            intent.setClass(act, LoginActivity.class);
            act.startActivity(intent);
        }
    }

    public boolean isLogin() {
        boolean islogin = false;
        // Without a Baidu account, the user counts as logged in when the BDUSS is non-empty,
        // whether it comes from the cache or is reloaded from preferences.
        if (App.getApp().hasBaiduAccount()) {
            islogin = BaiDuPassport.isLogin();
        } else {
            mBduss = getBduss();
            if (!Util.isEmpty(mBduss)) {

                islogin = true;
            } else {
                islogin = false;
            }
        }
        return islogin;
    }

    public void doLogout() {
        if (App.getApp().hasBaiduAccount()) {
            BaiDuPassport.doLogout();
        } else {
            // The token is built before the BDUSS is cleared below, so the invalidation carries
            // the credential being revoked.
            Token token = new Token();
            token.mUsername = App.getPreference().getUsrName();
            token.mBduss = App.getPreference().getBDuss();
            token.mPtoken = AndroidPassport.getPassport().ptoken;
            LoginShareAssistant.getInstance().invalid(token);
            AndroidPassport.getPassport().doLogout();
        }
        this.changeUserFlag = true;

        // Clearing happens here for both branches and bypasses setBduss, which rejects empty
        // values.
        mBduss = "";
        App.getPreference().setBDuss("");

    }

    public void gotoRegisterPage(Activity act, int requestCode) {
        if (App.getApp().hasBaiduAccount()) {
            // With a Baidu account there is no separate registration page, so the user goes to the
            // Baidu login page.
            BaiDuPassport.getPassport().gotoLoginPage(act);
        } else {
            Intent intent = new Intent();
            intent.setClass(act, RegisterGetVcodeActivity.class);
            act.startActivityForResult(intent, requestCode);
        }
    }

    public void doLogin() {
        // The flag is reset before a login starts, and a later LoginSuccess sets it again.
        this.changeUserFlag = false;
        AndroidPassport.getPassport().doLogin();
    }

    /**
     * 用于检测用户是否已经更换
     */
    public boolean isChangeUser() {
        return changeUserFlag;
    }

    public void setChangeUserFlag(boolean changeUserFlag) {
        this.changeUserFlag = changeUserFlag;
    }
}
