/*
 * Drives the in-app passport requests through one shared instance. Callers fill the credential
 * fields, register one callback per request kind, then call a doXxx method. getAction builds each
 * request as a UTF-8 POST carrying tpl and appid, the doXxx method adds its own fields, and send
 * signs the request and sends it asynchronously. setRegResult and doLogout update the stored
 * tokens and password.
 */
package com.baidu.shenbian.passport;

import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.PassportRegModel;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;

/**
 * 应用内通行证：帐号或手机号登录，手机号注册（申请短信验证码、注册数据校验、注册）。
 * 调用方先设好用户名、密码等和回调，再调 doXxx；请求发往 ActionFactory 的 passport 页面，
 * 回复解析成 PassportLoginModel / PassportRegModel 后原样交给回调，由回调保存结果。
 */
public class AndroidPassport {

    private static final String PAGE_LOGIN = "passport_login";

    private static final String PAGE_REG_CODE = "applyregcode";

    private static final String PAGE_DATA_CHECK = "regdatacheck";

    private static final String PAGE_PHONE_REG = "phoneregverify";

    /**
     * Created on the first getPassport call; every caller then shares the fields below.
     */
    private static AndroidPassport instance;

    /** 产品线标识，与帐号绑定页（AccountAuthActivity）的 tpl 相同 */
    public String tpl = "lo";

    public String appId = "1";

    public String ptoken = "";

    public String stoken = "";

    /** 验证码串：服务器要求验证码时给出，用来取验证码图片，登录时带回 */
    public String vcodestr = "";

    /** 用户输入的验证码 */
    public String verifycode = "";

    /** 用户名是否为手机号 */
    public boolean isphone = false;

    /**
     * Set through setIsNeedVerifyCode once a reply asks for a captcha; while it is true, doLogin
     * also sends verifycode and vcodestr.
     */
    private boolean mIsNeedVerifyCode = false;

    private String mUserName = "";

    private String mPassword = "";

    private String mPhoneNum = "";

    /**
     * Short message code typed by the user; only getRegAction sends it.
     */
    private String mSmsCode = "";

    /**
     * One callback slot per request kind; setting a new callback replaces the old one, and each
     * doXxx uses whatever its slot holds at call time.
     */
    private ModelCallBack mLoginCallBack;

    private ModelCallBack mGetRegCodeCallBack;

    private ModelCallBack mDataCheckCallBack;

    private ModelCallBack mPhoneRegCallBack;

    private AndroidPassport() {
    }

    public static AndroidPassport getPassport() {
        if (instance == null) {
            instance = new AndroidPassport();
        }
        return instance;
    }

    /**
     * 保存注册请求返回的登录态；空字段保留原值
     */
    public static void setRegResult(PassportRegModel model) {
        // Each token is copied only when it is non-empty: a model with bduss "" leaves
        // PassportHelper's value unchanged, while a non-empty ptoken in the same model still
        // replaces the old one.
        if (!Util.isEmpty(model.getBduss())) {
            PassportHelper.getPassportHelper().setBduss(model.getBduss());
        }
        if (!Util.isEmpty(model.getPToken())) {
            getPassport().ptoken = model.getPToken();
        }
        if (!Util.isEmpty(model.getStoken())) {
            getPassport().stoken = model.getStoken();
        }
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public void setmSmsCode(String smsCode) {
        mSmsCode = smsCode;
    }

    public boolean isNeedVerifyCode() {
        return mIsNeedVerifyCode;
    }

    public void setIsNeedVerifyCode(boolean isNeedVerifyCode) {
        mIsNeedVerifyCode = isNeedVerifyCode;
    }

    /**
     * The image address is the configured base followed by vcodestr as it is, so vcodestr must be
     * set before calling.
     */
    public String getVerifyCodeImageUrl() {
        return Config.GET_CHECK_IMAGE_URL + vcodestr;
    }

    public void setLoginCallBack(ModelCallBack callBack) {
        mLoginCallBack = callBack;
    }

    public void setGetRegCodeCallBack(ModelCallBack callBack) {
        mGetRegCodeCallBack = callBack;
    }

    public void setDataCheckCallBack(ModelCallBack callBack) {
        mDataCheckCallBack = callBack;
    }

    public void setPhoneRegCallBack(ModelCallBack callBack) {
        mPhoneRegCallBack = callBack;
    }

    /**
     * 登录：用户名（或手机号）和密码；服务器要求验证码时带上验证码和验证码串
     */
    public void doLogin() {
        BaseAction action = getAction(PAGE_LOGIN);
        action.addPostParams("username", mUserName);
        action.addPostParams("password", mPassword);
        action.addPostParams("isphone", isphone ? "1" : "0");
        // Both public captcha fields must be filled before doLogin while mIsNeedVerifyCode is
        // true, since they are sent only then.
        if (mIsNeedVerifyCode) {
            action.addPostParams("verifycode", verifycode);
            action.addPostParams("vcodestr", vcodestr);
        }
        send(action, mLoginCallBack);
    }

    /**
     * 给手机号下发注册短信验证码
     */
    public void doSendSmsCode() {
        BaseAction action = getAction(PAGE_REG_CODE);
        action.addPostParams("phonenum", mPhoneNum);
        send(action, mGetRegCodeCallBack);
    }

    /**
     * 注册前校验用户名、密码和短信验证码
     */
    public void doDataCheck() {
        send(getRegAction(PAGE_DATA_CHECK), mDataCheckCallBack);
    }

    /**
     * 手机号注册，成功时返回新帐号的 bduss
     */
    public void doReg() {
        send(getRegAction(PAGE_PHONE_REG), mPhoneRegCallBack);
    }

    /**
     * 退出登录：清掉 token 和保存的密码（bduss 由 PassportHelper 清）
     */
    public void doLogout() {
        // Clears the in-memory tokens and the saved ptoken and password; stoken has no saved copy
        // in this class.
        ptoken = "";
        stoken = "";
        mPassword = "";
        App.getPreference().setPtoken("");
        App.getPreference().setUsrPwd("");
    }

    /**
     * Data check and registration send the same four fields, so both share this builder and differ
     * only by page.
     */
    private BaseAction getRegAction(String pageInfo) {
        BaseAction action = getAction(pageInfo);
        action.addPostParams("phonenum", mPhoneNum);
        action.addPostParams("username", mUserName);
        action.addPostParams("password", mPassword);
        action.addPostParams("smscode", mSmsCode);
        return action;
    }

    /**
     * passport 请求以 POST 发出，都带 tpl 和 appid
     */
    private BaseAction getAction(String pageInfo) {
        BaseAction action = ActionFactory.getAction(pageInfo);
        action.setCharsetUTF8();
        action.setActionHttpPost();
        // Added here, before any page fields, so they are part of the signature that send
        // computes.
        action.addPostParams("tpl", tpl);
        action.addPostParams("appid", appId);
        return action;
    }

    /**
     * 最后加上签名 sig（NbAction.getPassportSig：全部参数按名排序，值按 UTF-8 编码，
     * 拼成 k1=v1&k2=v2&...&sign_key=密钥 后取 MD5），再发出
     */
    private void send(BaseAction action, ModelCallBack callBack) {
        // sig must be added last: it is computed from the parameters already on the action, so a
        // parameter added after this line would be left out of the signature.
        action.addPostParams("sig", action.getPassportSig(action.getSigParams(), BaseAction.SIG_KEY));
        action.addModelCallBack(callBack);
        // The request runs asynchronously, so doXxx returns before the callback fires.
        ActionController.asyncConnect(action);
    }
}
