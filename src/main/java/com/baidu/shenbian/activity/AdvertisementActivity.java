package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.ActivityStatusModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.lang.reflect.Field;

/**
 * 
 * 促销活动界面
 * 
 */
public class AdvertisementActivity extends BaseActivity {

    /**
     * Holds the promotion page; JavaScript is enabled in initLayout so the
     * javascript:showButton(...) URLs loaded later can run.
     */
    private WebView mWebView;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct
     * because the platform keeps one managed dialog per id.
     */
    static final int LOGIN_DIALOG = 0;
    static final int SUCCESS_DIALOG = 1;
    static final int FAILED_DIALOG = 2;
    static final int SIGNUP_DIALOG = 3;
    /**
     * Activity id sent as actid in both the status query and the submit; initIntentData replaces
     * this initial value with the Intent's act_id, which is null if the extra is absent.
     */
    private String mActId = "8";
    /**
     * Only the value 3 changes behaviour: onPageFinished then shows the button and rechecks the
     * status. Defaults to 1 when the Intent has no act_type.
     */
    private int mActType = 1;//3：专门报名页

    /**
     * Page address from the Intent's url_path; only initIntentData assigns it.
     */
    private String mUrl;
    /**
     * Set when the user accepts the login prompt, so the status callback after returning from
     * LoginActivity knows to reopen the sign-up dialog; only the not-enrolled branch of that
     * callback clears it.
     */
    private boolean mIsInputPhonenum;
    /**
     * Spinner shown while a submit request runs, cancelable with back; the submit callback cancels
     * it before showing the result dialog.
     */
    private ProgressDialog mSubmitProgressDialog;
    /**
     * Stored phone number read when the sign-up dialog is built; it prefills the field only if
     * Util.isMobileNo accepts it.
     */
    private String mSavePhoneNum;
    /**
     * Only the latest status query is kept here, so onStop cancels that one; submit requests are
     * never stored in this field.
     */
    private NbAction mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Loads only if mUrl already holds a non-empty value at this point, because webHtml
        // ignores null or empty addresses.
        webHtml(mUrl);//在此处加载Url  
    }

    @Override
    protected void onResume() {
        // Re-reading the Intent before querying makes the query use the current act_id. Because
        // this runs on every resume, returning from LoginActivity also refreshes the button and
        // may reopen the sign-up dialog.
        initIntentData();
        isSignUp();
        super.onResume();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.advertisement_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setInitialScale(150); //缩放显示比例
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //设置可用javaScript  
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//是否启用内置缩放控件

        initTitle();
    }

    @Override
    public void initIntentData() {
        mUrl = getIntent().getStringExtra("url_path");
        mActId = getIntent().getStringExtra("act_id");
        mActType = getIntent().getIntExtra("act_type", 1);
    }

    @Override
    public void connect() {
    }

    public void initTitle() {
        TextView base_title_tv = (TextView) findViewById(R.id.base_title_tv);
        // The title text is cleared and the right button hidden below, leaving only the back
        // button active.
        base_title_tv.setText("");

        TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
        title_left_btn.setImageResource(R.drawable.back_icon);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_left_btn.setBackgroundResource(R.drawable.back_btn_background);

        TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
        title_right_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载活动页面
     * 
     * @param url
     */
    private void webHtml(String url) {
        // A null or empty URL is skipped, so nothing loads and no client is installed.
        if (url != null && !"".equals(url)) {
            try {
                // Installs the intercepting client before loading, so the first link click is
                // already routed through it; each call installs a fresh client.
                showButton();
                mWebView.loadUrl(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 显示/不显示报名按钮
     */
    private void showButton() {
        /** WebViewClient：WebView浏览网页调用的类 **/
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An exact match on this address is the page's enroll request; which dialog opens
                // depends on the passport login state at the moment of the click.
                String mSignupUrl = "shenbian://enroll";
                if (mSignupUrl.equals(url)) {
                    if (PassportHelper.getPassportHelper().isLogin()) {
                        showDialog(SIGNUP_DIALOG);
                    } else {
                        showDialog(LOGIN_DIALOG);
                    }

                } else {
                    // Any other link goes through webHtml into this same WebView and gets a fresh
                    // client; returning true below stops the WebView's own load, so the URL is not
                    // loaded twice.
                    webHtml(url);
                }
                return true;//返回true表示由本界面自行处理该链接
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For type 3 the button is first shown as not enrolled, then the callback of
                // isSignUp may switch it to the enrolled state once the server answers.
                if (mActType == 3) {
                    mWebView.loadUrl("javascript:showButton(1)");
                    isSignUp();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        mWebView.setWebViewClient(wvc);

    }

    /**
     * Posts actid and phone to the submitActivity action asynchronously. The action is a local
     * variable, so the cancel in onStop does not cover it.
     */
    private void signUp(String phoneNum) {
        NbAction action = NbActionFactory.getAction("submitActivity");
        action.setActionHttpType("post");
        action.addUrlParams("actid", mActId);
        action.addUrlParams("phone", phoneNum);
        action.addTaskListener(ilmcbForSignUp);
        NbActionController.asyncConnect(action);
    }

    private ModelCallBack ilmcbForSignUp = new ModelCallBack() {
        @Override
        public void setModel(NbModel nbModel, ModelCallBackStatus status) {
            // On success the page switches to the enrolled button state before the confirmation
            // dialog appears.
            if (nbModel.isRightModel()) {
                mSubmitProgressDialog.cancel();
                mWebView.loadUrl("javascript:showButton(2)"); //调用js方法  
                showDialog(SUCCESS_DIALOG);
            } else {
                if (mSubmitProgressDialog != null) {
                    mSubmitProgressDialog.cancel();
                }
                showDialog(FAILED_DIALOG);
            }
        }
    };

    /**
     * Builds a fresh GET for getActivityStatus with the current actid and replaces mAction, so
     * onStop cancels the newest query.
     */
    private void isSignUp() {
        mAction = NbActionFactory.getAction("getActivityStatus");
        mAction.setActionHttpType("get");
        mAction.addUrlParams("actid", mActId);
        mAction.addTaskListener(ilmcbForIsSignUp);
        NbActionController.asyncConnect(mAction);
    }

    private ModelCallBack ilmcbForIsSignUp = new ModelCallBack() {
        @Override
        public void setModel(NbModel nbModel, ModelCallBackStatus status) {
            // A failed response, or a model of another type, leaves the page untouched and keeps
            // mIsInputPhonenum set.
            if (nbModel.isRightModel()) {
                if (nbModel instanceof ActivityStatusModel) {
                    ActivityStatusModel activityStatusModel = (ActivityStatusModel) nbModel;
                    if (activityStatusModel.isSignUp()) {
                        mWebView.loadUrl("javascript:showButton(2)");
                    } else {
                        mWebView.loadUrl("javascript:showButton(1)");
                        // Reopens the sign-up dialog only for a user who went to log in from the
                        // prompt and is now logged in; the flag is cleared after this check so a
                        // later resume does not reopen it.
                        if (mIsInputPhonenum && PassportHelper.getPassportHelper().isLogin()) {
                            showDialog(SIGNUP_DIALOG);
                        }
                        mIsInputPhonenum = false;
                    }
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        NbActionController.cancel(mAction);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id matches no case and returns null.
        AlertDialog alertDialog = null;
        switch (id) {
        case LOGIN_DIALOG:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("需要先登录才可以报名");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Marks that the login came from this prompt; the status callback after
                    // onResume reads it once LoginActivity returns.
                    mIsInputPhonenum = true;

                    Intent intent = new Intent();
                    intent.setClass(AdvertisementActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog = builder.create();
            break;
        case SUCCESS_DIALOG:
            AlertDialog.Builder successDialog = new AlertDialog.Builder(this);
            successDialog.setTitle("提示");
            successDialog.setMessage("恭喜你已报名成功");
            successDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDialog = successDialog.create();
            break;
        case FAILED_DIALOG:
            AlertDialog.Builder failedDialog = new AlertDialog.Builder(this);
            failedDialog.setTitle("提示");
            failedDialog.setMessage("报名失败");
            failedDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDialog = failedDialog.create();
            break;
        case SIGNUP_DIALOG:
            final View layout = getLayoutInflater().inflate(R.layout.activity_signup_dialog, null);
            final EditText phoneNumEditText = (EditText) layout.findViewById(R.id.phone_num);
            // The prefill happens when the dialog is first built; because showDialog reuses the
            // dialog for this id, later openings keep whatever text the field holds.
            mSavePhoneNum = App.getPreference().getPhoneNo();
            if (Util.isMobileNo(mSavePhoneNum)) {
                phoneNumEditText.setText(mSavePhoneNum);
            }
            AlertDialog.Builder signupBuilder = new AlertDialog.Builder(this);
            signupBuilder.setTitle("活动报名");
            signupBuilder.setView(layout);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String phoneNum = phoneNumEditText.getText().toString();
                    // Accepts only an 11-character string that Util.isMobileNo also accepts; for
                    // example, a 10-digit entry sets the field error and the dialog stays open.
                    if (phoneNum.length() == 11 && Util.isMobileNo(phoneNum)) {
                        dialog.cancel();
                        signUp(phoneNum);
                        // The typed number is saved only while the stored number is the empty
                        // string, so an existing stored number is not overwritten.
                        if ("".equals(App.getPreference().getPhoneNo())) {
                            App.getPreference().setPhoneNo(phoneNum);
                        }
                        mSubmitProgressDialog = ProgressDialog.show(AdvertisementActivity.this, "", "报名提交中...", true, true); //第四个参数设置进度是否不确定，第五个参数设置对话框是否可以按退回键取消  
                        // Turns the showing flag back on and dismisses, because an earlier invalid
                        // attempt may have cleared it.
                        closeDialog(dialog);
                    } else {
                        phoneNumEditText.setError("手机号码格式错误");
                    }
                    // Runs after both branches. It clears the showing flag so that the button's
                    // automatic dismiss leaves the dialog open, which keeps the error visible for
                    // correction on invalid input.
                    setDialogNotClose(dialog);
                }
            };
            signupBuilder.setPositiveButton("确定", listener);

            signupBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Goes through closeDialog for the same reason as the valid branch: a flag
                    // cleared by an earlier invalid attempt would otherwise block the dismiss.
                    closeDialog(dialog);
                }
            });
            alertDialog = signupBuilder.create();
            break;
        }
        return alertDialog;
    }

    /**
     * Looks up mShowing on the dialog's direct superclass, which is Dialog for an AlertDialog. Any
     * reflection failure is printed and leaves the flag unchanged.
     */
    private void setDialogNotClose(DialogInterface dialog) {
        if (dialog != null) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为false，使对话框点击按钮后不被关闭
                field.set(dialog, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart to setDialogNotClose: it restores the flag before dismissing. If the field
     * cannot be found, the dismiss is skipped as well, because it sits inside the same try.
     */
    private void closeDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true，使dismiss能真正关闭对话框
                field.set(dialog, true);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
