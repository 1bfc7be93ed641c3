/*
 * Binds a social account, described by an AccountAuthModel, to a passport account. The user logs
 * in, with a verify code if the passport asks for one. The activity then fetches the user id,
 * activates the user when the server answers 21004, and loads a finishbind page in a WebView that
 * carries the BDUSS cookie. The page body is read back and parsed for err_no, and the code is
 * handed to mHandler on the main thread. Each step starts the next from its callback, and login
 * state lives in the AndroidPassport and PassportHelper singletons.
 */
package com.baidu.shenbian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ActiveImcb;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.AccountAuthModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 账号绑定
 */
public class AccountBindActivity extends BaseActivity {
    private static final String TAG = "AccountBindActivity";
    
    /**
     * These values match err_no codes returned by the bind page and are used as Handler message
     * codes; any other code, including -1 for unparseable markup, falls to the network error
     * branch.
     */
    private static final int BIND_SUCCESS = 0;

    /**
     * 微博已注册过深边精灵用户
     */
    private static final int BIND_ERR_ALREADY_BIND = 11;
    
    /**
     * Request code for the register screen; onActivityResult does not check it and reacts to any
     * result by rechecking login state.
     */
    private final static int WEIBO_REGISTER = 1;
    /**
     * Base of the passport pages; finishbind URLs are both built and matched by appending to it,
     * so onPageFinished only recognises pages under this exact prefix.
     */
    private String BIND_URL = Config.PASSPORT_URL;

    /** 帐号编辑框 **/
    private EditText mAccountView;
    /** 密码编辑框 **/
    private EditText mPasswordView;
    /** 验证码编辑框 **/
    private EditText mVerifyCodeEditText;
    private Button mBindSubmitButton;

    private TitleButtonView mRegisterButton;
    private ProgressDialog mProgressDialog;

    /**
     * Comes from the launching intent; nickname, avatar, os type and mkey are all read from it, so
     * the methods below assume it is non-null.
     */
    private AccountAuthModel mAuthModel;
    // 绑定WebView
    private WebView mBindView;
    // 绑定提示
    private TextView mBindTipsView;

    private RadioGroup mRadioGroup;

    private TextView mVerifyCodeChangeView;

    private ImageView mVerifyCodeImage;

    private ProgressBar mLoginProgressBar;

    private ProgressBar mVerifyCodeProgressBar;

    private LinearLayout mVerifyCodeLayout;
    private LinearLayout mLoginLayout;

    private RelativeLayout headLayout;

    /**
     * Cleared on the first submit so that a verify-code requirement left in the passport singleton
     * from an earlier login does not block the first attempt.
     */
    private boolean isFristBind = true;

    /**
     * Set when onActivityResult has already sent the user id request, so the onResume that follows
     * skips a duplicate one.
     */
    private boolean mUserIdRequestedOnResult = false;

    /**
     * Created on the main thread together with the activity, so codes posted from WebView
     * callbacks are handled on the UI thread, where views and toasts may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_SUCCESS:
                    Util.showToast(getApplicationContext(), getString(R.string.bind_succeed));

                    // An os type of "1" marks a Renren account and "2" a Sina account; any other
                    // value still finishes with RESULT_OK but skips the marking and syncing.
                    if (mAuthModel.getOsType().equals("1")) {
                        App.setRenrenBind(true);
                        setRenRenSns();
                    } else if (mAuthModel.getOsType().equals("2")) {
                        App.setSinaBind(true);
                        setSinaSns();
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                case BIND_ERR_ALREADY_BIND:
                    Util.showToast(getApplicationContext(), getString(R.string.binded_baidu_account));
                    // Logs the passport session out and clears the fields so the user can log in
                    // with a different account.
                    PassportHelper.getPassportHelper().doLogout();
                    mAccountView.setText("");
                    mPasswordView.setText("");
                    break;

                default:
                    Util.showToast(getApplicationContext(), getString(R.string.net_err));
                    break;
            }

            // Skipped once finish() has been called in the success branch.
            if (AccountBindActivity.this != null && !AccountBindActivity.this.isFinishing()) {
                mProgressDialog.dismiss();
            }
        };
    };

    /** 同步微博 */
    private void setSinaSns() {
        // Asks the server to turn on sync for platform "2", the value mHandler uses for Sina; the
        // callback only records success locally, and failures are silent.
        BaseAction action = ActionFactory.getAction(BaseAction.SET_SNS_PAGE);

        action.addPostParams("plat", "2");
        action.addPostParams("c", "1");
        action.setActionHttpPost();
        action.addModelCallBack(mSetSinaSnsCallback);
        ActionController.asyncConnect(action);
    }

    private ModelCallBack mSetSinaSnsCallback = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
            if (model.isRightModel()) {
                App.setSinaSync(true);
            }
        }
    };

    /** 同步人人 */
    private void setRenRenSns() {
        // Same request as setSinaSns with platform "1", the value mHandler uses for Renren.
        BaseAction action = ActionFactory.getAction(BaseAction.SET_SNS_PAGE);

        action.addPostParams("plat", "1");
        action.addPostParams("c", "1");
        action.setActionHttpPost();
        action.addModelCallBack(mSetRenRenSnsCallback);
        ActionController.asyncConnect(action);
    }

    private ModelCallBack mSetRenRenSnsCallback = new ModelCallBack() {
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
            if (model.isRightModel()) {
                App.setRenrenSync(true);
            }
        }
    };

    /**
     * Shows the spinner in place of the image while the passport's current verify-code image
     * loads; called after a failed login that needs a code and whenever the image or the change
     * text is tapped.
     */
    public void loadVerifyCodeImage() {
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(AndroidPassport.getPassport().getVerifyCodeImageUrl(), mVerifyCodeImage,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mVerifyCodeProgressBar.setVisibility(View.VISIBLE);
                        mVerifyCodeImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mVerifyCodeProgressBar.setVisibility(View.GONE);
                        Util.showToast(AccountBindActivity.this, getString(R.string.get_verify_code_error));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mVerifyCodeProgressBar.setVisibility(View.GONE);
                        mVerifyCodeImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mVerifyCodeProgressBar.setVisibility(View.GONE);
                        mVerifyCodeImage.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 发送登陆请求
     */
    private void sendLoginRequest() {
        String userName = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();
        String verifycode = mVerifyCodeEditText.getText().toString();

        // Both name and password are required before anything is sent; the verify code is checked
        // further down, and only when the passport needs one.
        if (Util.isEmpty(userName)) {
            Util.showToast(getApplicationContext(), getString(R.string.username_empty));
            return;
        }

        if (Util.isEmpty(password)) {
            Util.showToast(getApplicationContext(), getString(R.string.password_empty));
            return;
        }

        // The radio choice sets whether the passport treats the name as a phone number; with
        // nothing checked, the previous value stays.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_phone_name:
                // 手机号登陆
                AndroidPassport.getPassport().isphone = true;
                break;
            case R.id.radio_normal_name:
                // 用户名
                AndroidPassport.getPassport().isphone = false;
                break;
            default:
                break;
        }

        // While the radio group is still hidden (no failed login yet), a name that looks like a
        // mobile number switches to phone mode and checks that button, so the group shows the
        // choice if it appears later.
        if (Util.isMobileNo(userName)) {
            if (mRadioGroup.getVisibility() == View.GONE) {
                AndroidPassport.getPassport().isphone = true;
                mRadioGroup.check(R.id.radio_phone_name);
            }
        }

        if (isFristBind) {
            AndroidPassport.getPassport().setIsNeedVerifyCode(false);
            isFristBind = false;
        }

        // Runs after the first-bind reset, so the first submit never demands a code.
        if (AndroidPassport.getPassport().isNeedVerifyCode()) {
            if (Util.isEmpty(verifycode)) {
                Util.showToast(this, getString(R.string.code_empty));
                return;
            }
        }

        // All login input is handed to the passport singleton, which doLogin reads; the submit
        // button is swapped for a spinner until mLoginCallback restores it.
        AndroidPassport.getPassport().verifycode = verifycode;
        AndroidPassport.getPassport().setUserName(userName);
        AndroidPassport.getPassport().setPassword(password);
        AndroidPassport.getPassport().setLoginCallBack(mLoginCallback);
        mBindSubmitButton.setVisibility(View.GONE);
        mLoginProgressBar.setVisibility(View.VISIBLE);
        PassportHelper.getPassportHelper().doLogin();
    }

    /**
     * Receives the passport login result. On success it hides the radio group and requests the
     * user id. On failure it records the error number, shows the radio group so the name type can
     * be chosen, and shows the verify-code row with a fresh image only when the passport now
     * requires one.
     */
    private ModelCallBack mLoginCallback = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
            if (model instanceof PassportLoginModel) {
                PassportHelper.getPassportHelper().setLoginResult((PassportLoginModel) model);
            }

            if (model.isRightModel()) {
                sendGetUserIdRequest();    // 获取userid
                mRadioGroup.setVisibility(View.GONE);
            } else {
                App.PASSPORT_ERR_COLLECT.addLoginErr(model.getErrNo());
                mRadioGroup.setVisibility(View.VISIBLE);
                Util.showToast(AccountBindActivity.this, model.getErrMsg());

                if (AndroidPassport.getPassport().isNeedVerifyCode()) {
                    mVerifyCodeLayout.setVisibility(View.VISIBLE);
                    loadVerifyCodeImage();
                } else {
                    mVerifyCodeLayout.setVisibility(View.GONE);
                    mVerifyCodeEditText.setText("");
                }
            }
            mLoginProgressBar.setVisibility(View.GONE);
            mBindSubmitButton.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Posts a GET_USER_ID action with no parameters; it is sent after a successful login, from
     * onActivityResult, and from onResume whenever the passport is already logged in.
     */
    private void sendGetUserIdRequest() {
        BaseAction action = ActionFactory.getAction(BaseAction.GET_USER_ID);

        action.setActionHttpPost();
        action.addModelCallBack(mGetUserIdCallback);
        ActionController.asyncConnect(action);
    }

    /**
     * On success it stores the user id, account model, message count and any non-empty typed
     * credentials in the app, then starts the bind. Error number 21004 leads to the activation
     * request instead; any other failure logs out and shows the error number appended to the
     * failure text.
     */
    private ModelCallBack mGetUserIdCallback = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
            if (model.isRightModel() && model instanceof GetUserIdModel) {
                GetUserIdModel gum = (GetUserIdModel) model;
                App.USER_ID = gum.getUserId();
                App.sAccountModel = App.transferToAccountModel(gum);
                if (!(Util.isEmpty(mAccountView.getText().toString()))) {
                    App.getPreference().setUsrName(mAccountView.getText().toString());
                }
                if (!(Util.isEmpty(mPasswordView.getText().toString()))) {
                    App.getPreference().setUsrPwd(mPasswordView.getText().toString());
                }
                App.MSG_NUM = gum.getMsgTotalNum();
                sendBindRequest();
            } else {
                if (model.getErrNo() == 21004) {
                    sendActiveRequest();
                } else {
                    PassportHelper.getPassportHelper().doLogout();
                    Util.showToast(AccountBindActivity.this.getApplicationContext(), getString(R.string.login_fail)
                            + model.getErrNo());
                }
            }
            mLoginProgressBar.setVisibility(View.GONE);
            mBindSubmitButton.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Activates the logged-in user with a name from the social nickname, the device IMEI and the
     * BDUSS, and binds once activation succeeds. Nicknames of up to 7 characters are sent
     * unchanged and longer ones are cut to their first 6, so an 8-character nickname is sent as 6.
     */
    private void sendActiveRequest() {
        BaseAction action = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
        action.setCharsetUTF8();
        action.setActionHttpPost();
        String name;
        if (mAuthModel.getNickName().length() <= 7) {
            name = mAuthModel.getNickName();
        } else {
            name = mAuthModel.getNickName().substring(0, 6);
        }

        action.addPostParams("name", name);
        action.addPostParams("imei", BaseStatisticsHelper.getBaseStatisticsHelper().getImei());
        action.addPostParams("bduss", PassportHelper.getBduss());
        action.addModelCallBack(new ActiveImcb(getApplicationContext(), new OnAfterActiveListener() {

            @Override
            public void onActiveOk() {
                sendBindRequest();
            }

            @Override
            public void onActiveFailed() {
            }

        }));
        ActionController.asyncConnect(action);
    }

    /**
     * 发送绑定请求
     */
    private void sendBindRequest() {
        // 弹出进度框
        showBindProgressDialog();
        // The task resets cookies and loads the bind page; the result arrives later through the
        // WebView callbacks.
        new WebViewTask().execute();
    }

    @SuppressLint("SetJavaScriptEnabled")
    class WebViewTask extends AsyncTask<Void, Void, Boolean> {
        String domain;
        String sessionCookie;
        CookieManager cookieManager;

        public WebViewTask() {
            // Removes the scheme and the /phoenix/account/ path from the passport URL, leaving the
            // bare host used as the cookie domain.
            domain = Config.PASSPORT_URL.replace("http://", "").replace("/phoenix/account/", "");
        }

        @Override
        protected void onPreExecute() {
            // CookieSyncManager has to exist before sync() is called in onPostExecute.
            CookieSyncManager.createInstance(AccountBindActivity.this);
            cookieManager = CookieManager.getInstance();
            // The cookie takes the form "BDUSS=value; domain=host", so the page request carries
            // the current passport session.
            sessionCookie = "BDUSS=" + PassportHelper.getBduss() + "; " + "domain=" + domain;
            MyLog.d(TAG, "cookie domain: " + domain);
            // 移除所有的Cookie
            cookieManager.removeAllCookie();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 将BDUSS写入数据库
            if (sessionCookie != null) {
                // Because this runs after the wipe in onPreExecute, the WebView holds only this
                // BDUSS cookie; sync() writes it to storage before the page loads.
                cookieManager.setCookie(domain, sessionCookie);
                CookieSyncManager.getInstance().sync();
            }

            mBindView = (WebView) findViewById(R.id.bind_webview);
            mBindView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mBindView.getSettings().setJavaScriptEnabled(true);
            // At API level 8 or lower, the page text comes back through the FINISHBIND JavaScript
            // interface; on newer levels it is written with console.log and caught by
            // AccountBindChromeClient.
            if (android.os.Build.VERSION.SDK_INT <= 8) {
                mBindView.addJavascriptInterface(new AccountBindParserInterface(), "FINISHBIND");
                mBindView.setWebViewClient(new AccountBindWebViewClient());
            } else {
                // console callback
                mBindView.setWebChromeClient(new AccountBindChromeClient());
                mBindView.setWebViewClient(new AccountBindWebViewClient());
            }

            // The mkey from the auth model identifies the social account being bound.
            mBindView.loadUrl(BIND_URL + "finishbind?mkey=" + mAuthModel.getMKey());
        }
    }

    /**
     * Returns the err_no value found in the page markup, or -1 when the markup cannot be parsed as
     * XML. If there is no err_no element, the result stays 0, which mHandler treats as
     * BIND_SUCCESS.
     */
    private int parseBindResult(String html) {
        // 解析结果
        BindHandler handler = new BindHandler();
        try {
            Xml.parse(html, handler);
        } catch (SAXException e) {
            e.printStackTrace();
            return -1;
        }
        return handler.result;
    }

    /**
     * Gathers character data between element boundaries; the buffer is reset at every end tag, so
     * err_no's value is the text seen since the previous closing tag, trimmed and read as an int.
     */
    class BindHandler extends DefaultHandler {
        public int result;
        private StringBuilder builder = new StringBuilder();

        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            builder.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("err_no")) {
                result = Integer.parseInt(builder.toString().trim());
            }
            builder.setLength(0);
        }
    }

    /**
     * Exposed to the page as window.FINISHBIND on API level 8 or lower; WebView calls it off the
     * main thread, which is why handleBindResult posts to mHandler instead of touching views.
     */
    class AccountBindParserInterface {
        public void parseFinishBindHtml(String html) {
            MyLog.d(TAG, html);
            handleBindResult(html);
        }
    }

    class AccountBindWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside mBindView rather than handing it to another app.
            mBindView.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            MyLog.d(TAG, url);
            // Only the finishbind page is read back; any other finished page just becomes visible.
            if (url.contains(BIND_URL + "finishbind?")) {
                if (android.os.Build.VERSION.SDK_INT <= 8) {
                    mBindView.loadUrl("javascript:window.FINISHBIND.parseFinishBindHtml(document.body.innerHTML);");
                } else {
                    mBindView.loadUrl("javascript:console.log(document.body.innerHTML);");
                }
            }

            mBindView.setVisibility(View.VISIBLE);
        }

        /**
         * Any load error shows the network error and closes the screen without setting a result.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Util.showToast(AccountBindActivity.this, getString(R.string.net_err));
            AccountBindActivity.this.finish();
        }
    }

    /**
     * This may run off the UI thread, so only the parsed code is passed on, as the message's what
     * value.
     */
    private void handleBindResult(String resulthtml) {
        int result = parseBindResult(resulthtml);

        mHandler.sendEmptyMessage(result);
    }

    class AccountBindChromeClient extends WebChromeClient {
        /**
         * Every console message from the page is parsed as a bind result; returning true marks it
         * as handled.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MyLog.d(TAG, consoleMessage.message());
            handleBindResult(consoleMessage.message());
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("baidubind_click");
    }

    @Override
    public void onResume() {
        super.onResume();
        // While logged in, the login form is hidden and the chain starts again from the user id
        // request, unless onActivityResult has just started it.
        if (PassportHelper.getPassportHelper().isLogin()) {
            mLoginLayout.setVisibility(View.GONE);
            if (mUserIdRequestedOnResult) {
                mUserIdRequestedOnResult = false;
            } else {
                sendGetUserIdRequest();
            }
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called on return from the register screen, before onResume, so the flag set here stops
        // onResume from sending the same request twice.
        if (PassportHelper.getPassportHelper().isLogin()) {
            mLoginLayout.setVisibility(View.GONE);
            sendGetUserIdRequest();
            mUserIdRequestedOnResult = true;
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initIntentData() {
        // initLayout depends on this value; if the extra is absent, it is null and initLayout sets
        // no content view.
        mAuthModel = (AccountAuthModel) getIntent().getSerializableExtra("auth_model");
    }

    /**
     * 弹出绑定中对话框
     */
    private void showBindProgressDialog() {
        // Any exception while showing the dialog is swallowed, so the bind goes on without a
        // visible dialog.
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.prompt));
            mProgressDialog.setMessage(getString(R.string.binding));
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void initLayout() {
        if (mAuthModel != null) {
            setContentView(R.layout.account_bind_layout);
            initTitle();

            mBindTipsView = (TextView) findViewById(R.id.tips);
            mAccountView = (EditText) findViewById(R.id.login_username);
            mPasswordView = (EditText) findViewById(R.id.login_password);
            mBindSubmitButton = (Button) findViewById(R.id.login_button);
            mBindSubmitButton.setText(R.string.login_bind);

            mVerifyCodeProgressBar = (ProgressBar) findViewById(R.id.login_vcode_progressbar);

            String tips = getString(R.string.weibo_bind_tips);
            // "#@" in the tips text is the placeholder for the social nickname.
            tips = tips.replace("#@", mAuthModel.getNickName());
            mBindTipsView.setText(tips);

            headLayout = (RelativeLayout) findViewById(R.id.user_head);
            Util.fillUserHead(mAuthModel.getUserAvatar(), headLayout, false, true);

            mVerifyCodeLayout = (LinearLayout) findViewById(R.id.login_vcode);
            mVerifyCodeLayout.setVisibility(View.GONE);
            mVerifyCodeImage = (ImageView) findViewById(R.id.login_vcode_image);
            mVerifyCodeImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loadVerifyCodeImage();

                }
            });
            mVerifyCodeEditText = (EditText) findViewById(R.id.login_vcode_test);
            mVerifyCodeChangeView = (TextView) findViewById(R.id.login_vcode_change);
            mVerifyCodeChangeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loadVerifyCodeImage();
                }
            });

            mBindSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.USER_BEHAVIOR.add("baidubind_click_bind");
                    sendLoginRequest();
                }
            });
            mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            // Stays hidden until a login fails; sendLoginRequest relies on this to auto-select
            // phone mode.
            mRadioGroup.setVisibility(View.GONE);
            mLoginProgressBar = (ProgressBar) findViewById(R.id.login_progressbar);

            mLoginLayout = (LinearLayout) findViewById(R.id.login_module);
        }
    }

    @Override
    public void connect() {
    }

    @Override
    public void refreshView() {
    }

    public void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.base_title_tv);
        tv_title.setText(getString(R.string.bind));
        TitleButtonView leftTBV = (TitleButtonView) findViewById(R.id.leftTBV);
        // The left button is hidden; registration is offered on the right button.
        leftTBV.setVisibility(View.INVISIBLE);
        leftTBV.setText(R.string.login_rig);

        mRegisterButton = (TitleButtonView) findViewById(R.id.rightTBV);
        mRegisterButton.setText(R.string.login_rig);
        mRegisterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration with type "sina", the nickname shortened by the same 7/6 rule
                // as sendActiveRequest, and the sex from the auth model; the result comes back to
                // onActivityResult.
                Intent i = new Intent();
                i.setClass(AccountBindActivity.this, RegisterGetVcodeActivity.class);
                i.putExtra("type", "sina");
                String nickName;
                if (mAuthModel.getNickName().length() <= 7) {
                    nickName = mAuthModel.getNickName();
                } else {
                    nickName = mAuthModel.getNickName().substring(0, 6);
                }

                i.putExtra("nickName", nickName);
                i.putExtra("sex", mAuthModel.getIntUserSex());
                startActivityForResult(i, WEIBO_REGISTER);
                App.USER_BEHAVIOR.add("baidubind_reg");
            }
        });
    }
}
