/*
 * Signs a user in with a third-party account inside a WebView. initIntentData builds the passport
 * start-login URL from the account_type extra, and each onResume clears cookies and loads that
 * URL. When an afterauth page on the passport host finishes loading, its body HTML is sent back to
 * Java, by console.log or, on SDK 8 and below, by a JavaScript interface, and is parsed as XML
 * into an AccountAuthModel. A bound account stores its bduss and asks for the user ID
 * asynchronously, while an unbound one opens AccountBindActivity; either path ends with RESULT_OK
 * on success.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.AccountAuthModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description 第三方帐号绑定
 */
public class AccountAuthActivity extends BaseActivity {

    private static final String TAG = "AccountAuthActivity";

    /**
     * The "#" is a placeholder that initIntentData replaces with the numeric account type; for
     * example, type 2 yields type=2.
     */
    private static final String ACCOUNT_AUTH_BASE_URL = Config.PASSPORT_URL + "startlogin?type=#&tpl=lo&u=no&display=mobile&memlogin=1";

    public static final int ACCOUNT_TYPE_RENREN = 1;
    public static final int ACCOUNT_TYPE_SINA = 2;

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private Handler mHandler = new Handler();

    private String mAccountAuthUrl;
    private int mAccountType;

    /**
     * Runs when the get-user-id request completes. For a valid GetUserIdModel it copies the user
     * ID, account model, message count and phone number into App state, then returns RESULT_OK.
     * Any other model only shows a failure toast and leaves the page open.
     */
    private ModelCallBack mGetUserIdCallback = new ModelCallBack() {

        @Override
        public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
            if (baseModel.isRightModel() && baseModel instanceof GetUserIdModel) {
                GetUserIdModel gum = (GetUserIdModel) baseModel;

                App.USER_ID = gum.getUserId();
                App.sAccountModel = App.transferToAccountModel(gum);
                App.MSG_NUM = gum.getMsgTotalNum();
                App.getPreference().setPhoneNo(gum.getPhone());

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Util.showToast(getApplicationContext(), getString(R.string.get_userinfo_fail));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntentData() {
        // getIntExtra defaults to 0 when account_type is missing, which gives type=0 in the URL
        // and the Sina behaviour tag in showAccountAuthPage.
        mAccountType = getIntent().getIntExtra("account_type", 0);

        mAccountAuthUrl = ACCOUNT_AUTH_BASE_URL.replace("#", "" + mAccountType);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.account_auth_layout);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new AccountAuthChromeClient());
        // The bridge is registered only on SDK 8 and below; newer versions get the result through
        // onConsoleMessage, and onPageFinished injects the script that matches the version.
        if (Build.VERSION.SDK_INT <= 8) {
            mWebView.addJavascriptInterface(new AccountAuthParserInterface(), "ACCOUNT_AUTH");
        }
        mWebView.setWebViewClient(new SinaAuthWebViewClient());

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressBar.setProgress(1);
    }

    @Override
    public void connect() {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading in onResume means that every return to this activity, including when
        // AccountBindActivity closes without success, clears cookies and restarts the login from
        // the first page.
        showAccountAuthPage();

        mWebView.requestFocus();
    }

    /**
     * 显示第三方认证页面
     */
    private void showAccountAuthPage() {
        // Cookies are wiped before each load so the third-party page starts without a previous
        // session; handleAuthResult relies on this when it reloads the page for an already
        // logged-in user.
        clearAuthCookie();

        if (!Util.isEmpty(mAccountAuthUrl)) {
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mAccountAuthUrl);

            if (mAccountType == ACCOUNT_TYPE_RENREN) {
                App.USER_BEHAVIOR.add("renrenlogin_into");
            } else {
                App.USER_BEHAVIOR.add("sinalogin_into");
            }
        } else {
            MyLog.e(TAG, "url is null.");
        }
    }

    /**
     * 清空授权时的cookie
     */
    private void clearAuthCookie() {
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 第三方登录可视化
     */
    class AccountAuthChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MyLog.e(TAG, consoleMessage.message());

            // A console message is treated as the result only while the WebView shows the passport
            // host's afterauth page; messages from other pages are only logged.
            if (isAuthResultPage(mWebView.getUrl())) {
                handleAuthResult(consoleMessage.message());
            }

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            finish();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * SDK 8及以下版本的接口,由页面脚本调用
     */
    class AccountAuthParserInterface {

        /**
         * The injected script calls this with document.body.innerHTML; the HTML is kept in mHtml
         * and handled in a Runnable posted to the Handler created with the activity, so the
         * WebView is accessed from that thread.
         */
        public void parseAccountAuthResult(final String html) {
            mHtml = html;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.e(TAG, mHtml);

                    if (isAuthResultPage(mWebView.getUrl())) {
                        handleAuthResult(mHtml);
                    }
                }
            });
        }
    }

    private String mHtml;

    /**
     * 当前页面是否为帐号服务器上的授权结果页
     */
    private boolean isAuthResultPage(String url) {
        // The afterauth path alone is not enough: the host must also equal, ignoring case, the
        // host of Config.PASSPORT_URL. A URL on another host that contains the path returns false,
        // and so does a null URL.
        if (url == null || !url.contains("phoenix/account/afterauth?")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String passportHost = Uri.parse(Config.PASSPORT_URL).getHost();
        return host != null && host.equalsIgnoreCase(passportHost);
    }

    /**
     * 第三方登录页面
     */
    class SinaAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays in this WebView: the URL is loaded here, and returning true
            // stops WebView from passing it to another app.
            mProgressBar.setVisibility(View.VISIBLE);

            mWebView.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.e(TAG, url);

            mProgressBar.setVisibility(View.GONE);

            if (url.contains("phoenix/account/afterauth?")) {
                // An afterauth URL that contains "error" anywhere ends the activity without
                // setting a result.
                if (url.contains("error")) {
                    finish();
                } else {
                    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    if (Build.VERSION.SDK_INT <= 8) {
                        // The javascript: URL makes the page hand its body HTML back to Java,
                        // through the ACCOUNT_AUTH bridge on SDK 8 and below, or through
                        // console.log, which onConsoleMessage receives, on newer versions.
                        mWebView.loadUrl("javascript:window.ACCOUNT_AUTH.parseAccountAuthResult(document.body.innerHTML);");
                    } else {
                        mWebView.loadUrl("javascript:console.log(document.body.innerHTML);");
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error shows a network toast and closes the activity without a result.
            Util.showToast(AccountAuthActivity.this, getString(R.string.net_err));

            finish();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * A SAX handler that gathers text into one buffer and copies it, trimmed, into the model when
     * a known element ends. The buffer is cleared at every end tag, so each element sees only the
     * text since the previous end tag.
     */
    class AuthHandler extends DefaultHandler {

        public AccountAuthModel model;

        private StringBuilder builder = new StringBuilder();

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);

            builder.append(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);

            if (localName.equalsIgnoreCase("data")) {
                // Each data element starts a new model, so when there are several, only the last
                // one's fields are returned.
                model = new AccountAuthModel();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("bduss")) {
                model.setBduss(builder.toString().trim());
            } else if (localName.equals("is_binded")) {
                model.setIsBound(builder.toString().trim());
            } else if (localName.equals("mkey")) {
                model.setMKey(builder.toString().trim());
            } else if (localName.equals("os_username")) {
                model.setNickName(builder.toString().trim());
            } else if (localName.equals("os_sex")) {
                model.setUserSex(builder.toString().trim());
            } else if (localName.equals("os_headurl")) {
                model.setUserAvatarUrl(builder.toString().trim());
            } else if (localName.equals("os_type")) {// 第三方帐号类型
                model.setOsType(builder.toString().trim());
            }

            builder.setLength(0);
        }

    }

    /**
     * Returns null when SAX reports a parse error, and also when the input parses but has no data
     * element, because the model is never set.
     */
    private AccountAuthModel parseClientData(String html) {
        AuthHandler handler = new AuthHandler();
        try {
            Xml.parse(html, handler);
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }

        return handler.model;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the AccountBindActivity launch in handleAuthResult; a successful bind
        // is passed on to this activity's caller as RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 绑定成功 退出
            setResult(Activity.RESULT_OK);

            finish();
        }

    }

    /**
     * 处理验证结果
     * 
     * @param resulthtml
     *            验证结果html
     */
    private void handleAuthResult(String resulthtml) {

        AccountAuthModel model = parseClientData(resulthtml);

        if (model != null) {
            MyLog.e(TAG, model.toString());

            // If the account is bound and the user is already logged in, a change-account toast is
            // shown and the login page reloads with cleared cookies. If it is bound and the user
            // is not logged in, a non-empty bduss is stored and the user ID requested. A bound
            // model with an empty bduss does nothing.
            if (model.isBound()) {
                if (PassportHelper.getPassportHelper().isLogin()) {// 保证是登录的
                    Util.showToast(getApplicationContext(), getString(R.string.change_account));

                    showAccountAuthPage();
                } else {
                    if (!Util.isEmpty(model.getBduss())) {
                        PassportHelper.getPassportHelper().setBduss(model.getBduss());

                        // isBound() is always true on this branch, so the Sina bind flag is set to
                        // true whatever the account type.
                        App.setSinaBind(model.isBound());

                        sendGetUserIdRequest();
                    }
                }
            } else {
                // 没绑定 要取绑定
                Intent i = new Intent();
                i.putExtra("auth_model", model);
                i.setClass(this, AccountBindActivity.class);
                startActivityForResult(i, 1);
            }
        }
    }

    /**
     * 根据bduss请求用户ID
     */
    private void sendGetUserIdRequest() {
        BaseAction action = ActionFactory.getAction(BaseAction.GET_USER_ID);
        action.setActionHttpPost();
        action.addModelCallBack(mGetUserIdCallback);
        ActionController.asyncConnect(action);
    }

}
