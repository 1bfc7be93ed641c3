/*
 * Runs the last step of phone registration, where the user types the SMS verification code and the
 * password twice, then submits. doRegister checks the input locally, then a chain of asynchronous
 * callbacks runs in this order: get a user name from the server, run the passport data check,
 * register, and send an activation POST. On success it opens RegisterInfoActivity, and on any
 * failure the shared errMsg field is set and showErrToast shows it. A Timer posts once a second to
 * a Handler, which counts the resend button down through the shared mCountDown and mTimer fields.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.EffectiveUserNameModel;
import com.baidu.shenbian.model.PassportRegModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSetPasswordActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Result sent back to the caller when RegisterInfoActivity returns RESULT_OK or
     * RESULT_CANCELED.
     */
    private static final int RESULTCODE = 100;

    private EditText mVerfiyCodeEditText;

    private EditText mPasswordEditText;

    private EditText mRePasswordEditText;

    private Button mStartButton;

    private View mStarProgressBar;

    private Button mReGetVerfiyCodeButton;

    private View mReGetVerfiyCodeProgressBar;

    private TextView mTelNumTextView;

    private String mTelNum;

    private String mSmsCode;

    private String mPassword;

    private RefreshButtonCountDown mResendCountDown;

    private String mEffectiveUserName;

    private BaseAction mGetEffectiveUserNameAction;
    
    /**
     * Last error text from a failed step. showErrToast and showErrDialog read it, so each failure
     * path assigns it before calling them.
     */
    private String errMsg = "";
    
    private Timer mTimer;
    
    /**
     * Seconds left on the resend countdown. 60 is the idle value: the Handler resets to it when a
     * count ends, and isCountDown tests for it.
     */
    private int mCountDown = 60;
    
    /**
     * Result sent back when the user confirms leaving through the exit dialog.
     */
    private static final int RESULTCODE_EXIT = 101;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("registerpage_click");
        // Created once per activity and reused by doRegister on every submit attempt.
        mGetEffectiveUserNameAction = ActionFactory.getAction("effective_username");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay on screen after the activity loses the
        // foreground.
        closeSoftKeyboard();
    }

    @Override
    public void connect() {
        // do nothing
    }

    @Override
    public void initIntentData() {
        // If the extra is absent, mTelNum stays null, the phone number view keeps its layout text,
        // and a null is later saved as the user name after a successful activation.
        if (getIntent().hasExtra("tel_num")) {
            mTelNum = getIntent()
                    .getStringExtra("tel_num");
        }

    }

    /**
     * Second link in the chain, after the user-name lookup. A passing data check starts the
     * passport registration, whose answer goes to mPhoneRegCallBack.
     */
    private ModelCallBack mRegDataCheckModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status,
                RequestAdapter adapter) {
            // Stores any registration result with the passport, whether it succeeded or not,
            // before deciding which branch to take.
            if (model instanceof PassportRegModel) {
                AndroidPassport.setRegResult((PassportRegModel) model);
            }
            if (model.isRightModel()) {
                AndroidPassport.getPassport().setPhoneRegCallBack(
                        mPhoneRegCallBack);
                AndroidPassport.getPassport().doReg();
            } else {
                App.PASSPORT_ERR_COLLECT.addRegisterErr(model.getErrNo());
                // Uses the server's own message, so the toast reads as the failure text followed
                // by that message.
                errMsg = model.getErrMsg();
                showErrToast();
            }
        }

    };

    /**
     * Third link in the chain. It gets the answer from doReg, and only a correct model moves on to
     * activation.
     */
    private ModelCallBack mPhoneRegCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status,
                RequestAdapter adapter) {
            if (model instanceof PassportRegModel) {
                AndroidPassport.setRegResult((PassportRegModel) model);
            }
            if (model.isRightModel()) {
                sendActiveRequest();
            } else {
                App.PASSPORT_ERR_COLLECT.addRegisterErr(model.getErrNo());
                errMsg = model.getErrMsg();
                showErrToast();
            }

        }

    };

    /**
     * Sends an HTTP POST in UTF-8 with the device IMEI and the passport session value (bduss).
     * ActiveImcb handles the reply and calls back onActiveOk or onActiveFailed.
     */
    private void sendActiveRequest() {
        BaseAction action = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
        action.setCharsetUTF8();
        action.setActionHttpPost();
        action.addPostParams("imei", BaseStatisticsHelper
                .getBaseStatisticsHelper().getImei());
        action.addPostParams("bduss", PassportHelper.getBduss());
        action.addModelCallBack(new ActiveImcb(getApplicationContext(),
                new OnAfterActiveListener() {

                    @Override
                    public void onActiveOk() {
                        Util.showToast(RegisterSetPasswordActivity.this,
                                getString(R.string.register_success));
                        // Saves the phone number as the stored user name, so it is only set once
                        // activation has succeeded.
                        App.getPreference().setUsrName(mTelNum);
                        Intent i = new Intent();
                        i.setClass(RegisterSetPasswordActivity.this,
                                RegisterInfoActivity.class);
                        // The request code is 0. The result code it returns decides in
                        // onActivityResult whether this screen also closes.
                        startActivityForResult(i, 0);

                    }

                    @Override
                    public void onActiveFailed() {
                        errMsg = getString(R.string.activate_failed);
                        showErrToast();
                    }

                }));
        ActionController.asyncConnect(action);
    }

    /**
     * First link in the chain. A correct reply gives the user name that is passed to the passport
     * together with the password and SMS code that doRegister captured. After that the data check
     * is started.
     */
    private ModelCallBack mGetEffectiveUserNameModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status,
                RequestAdapter adapter) {
            if (model.isRightModel()) {
                // The cast assumes a correct reply to the effective_username action is always an
                // EffectiveUserNameModel.
                mEffectiveUserName = ((EffectiveUserNameModel) model).getName();
                AndroidPassport.getPassport().setUserName(mEffectiveUserName);
                AndroidPassport.getPassport().setPassword(mPassword);
                AndroidPassport.getPassport().setmSmsCode(mSmsCode);
                AndroidPassport.getPassport().setDataCheckCallBack(
                        mRegDataCheckModelCallBack);
                AndroidPassport.getPassport().doDataCheck();
            } else {
                App.PASSPORT_ERR_COLLECT.addRegisterErr(model.getErrNo());
                errMsg = getString(R.string.get_username_error);
                showErrToast();
            }
            // Logged for both outcomes. The error number in the query string tells a success apart
            // from a failure.
            App.USER_BEHAVIOR.add("registerpage_click_reg?result=" + model.getErrNo());
        }

    };

    

    /**
     * Hides the progress bar and shows the start button again so the user can retry. With an empty
     * errMsg, only the generic failure text is shown.
     */
    public void showErrToast() {
        mStarProgressBar.setVisibility(View.GONE);
        mStartButton.setVisibility(View.VISIBLE);
        if (Util.isEmpty(errMsg)) {
            Util.showToast(RegisterSetPasswordActivity.this,
                    getString(R.string.register_failed));
        } else {
            Util.showToast(RegisterSetPasswordActivity.this,
                    getString(R.string.register_failed) + errMsg);
        }
    }

    /**
     * Same reset as showErrToast, but uses a dialog. Its confirm button calls doRegister again
     * with whatever the fields now hold.
     */
    public void showErrDialog() {
        mStarProgressBar.setVisibility(View.GONE);
        mStartButton.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        if (Util.isEmpty(errMsg)) {
            builder.setMessage(getString(R.string.register_failed)
                    + getString(R.string.register_retry));
        } else {
            builder.setMessage(getString(R.string.register_failed) + errMsg
                    + getString(R.string.register_retry));
        }
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doRegister();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    

    /**
     * Checks the input in this order: code present, both passwords present, both at least 6
     * characters, both single-byte, both equal. The first failure shows a toast and returns before
     * any network call.
     */
    public void doRegister() {
        mSmsCode = mVerfiyCodeEditText.getText().toString();
        if (Util.isEmpty(mSmsCode)) {
            Util.showToast(this, getString(R.string.verify_code_cant_not_be_empty));
            return;
        }

        mPassword = mPasswordEditText.getText().toString();
        String repassword = mRePasswordEditText.getText().toString();

        if (Util.isEmpty(mPassword) || Util.isEmpty(repassword)) {
            Util.showToast(this, getString(R.string.password_no_empty));
            return;
        }
        // Example: "abc12" has length 5, so the toast asks for at least six characters.
        if ((mPassword.length() < 6) || (repassword.length() < 6)) {
            Util.showToast(this, getString(R.string.password_at_last_six));
            return;
        }

        // getBytes uses the platform default charset, so any character encoded as more than one
        // byte makes the byte count larger than the char count. Example: "abc中" has 4 chars but 6
        // UTF-8 bytes, so it is rejected.
        if (mPassword.getBytes().length != mPassword.length()) {
            Util.showToast(this, getString(R.string.password_not_chinese));
            return;
        }
        if (repassword.getBytes().length != repassword.length()) {
            Util.showToast(this, getString(R.string.password_not_chinese));
            return;
        }

        // Compared only after both passwords have passed the checks, so a mismatch is the last
        // reason a submit can be rejected.
        if (!mPassword.equals(repassword)) {
            Util.showToast(this, getString(R.string.password_not_the_same));
            return;
        }
        // Swaps the button for the progress bar to block repeat submits while the request runs.
        // Every failure path restores it through showErrToast.
        mStarProgressBar.setVisibility(View.VISIBLE);
        mStartButton.setVisibility(View.GONE);
        mGetEffectiveUserNameAction.setActionHttpPost();
        mGetEffectiveUserNameAction
                .addModelCallBack(mGetEffectiveUserNameModelCallBack);
        ActionController.asyncConnect(mGetEffectiveUserNameAction);

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.register_set_password);
        initTitle();
        mStartButton = (Button) findViewById(R.id.start_button);
        mStartButton.setOnClickListener(this);
        mVerfiyCodeEditText = (EditText) findViewById(R.id.input_vcode);
        mPasswordEditText = (EditText) findViewById(R.id.reg_password);
        mRePasswordEditText = (EditText) findViewById(R.id.reg_repassword);
        mStarProgressBar = findViewById(R.id.start_progressbar);
        mReGetVerfiyCodeProgressBar = findViewById(R.id.re_get_code_progressbar);
        mTelNumTextView = (TextView) findViewById(R.id.reg_phone_num);
        // mTelNum comes from initIntentData, so it has to be set before the layout is built for
        // the number to appear.
        if (!Util.isEmpty(mTelNum)) {
            mTelNumTextView.setText(mTelNum);
        }
        mReGetVerfiyCodeButton = (Button) findViewById(R.id.re_get_vcode_btn);
        mResendCountDown = new RefreshButtonCountDown();
        mReGetVerfiyCodeButton.setOnClickListener(this);
        // This runs after setOnClickListener, which makes a view clickable. Running the countdown
        // later leaves the resend button disabled until the first count ends.
        mResendCountDown.reSendCountDown(mReGetVerfiyCodeButton);
        mVerfiyCodeEditText.requestFocus();
        // display software keyboard
        Timer timer = new Timer();
        // Runs on a Timer thread 300 ms after the layout is set, asking the input method service
        // to show the keyboard for the code field.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mVerfiyCodeEditText, 2);
                inputManager.toggleSoftInput(2, 1);
            }
        }, 300);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(R.string.register);
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActInCountDown();
            }
        });
        TitleButtonView RightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        RightButton.setText(getString(R.string.login));
        RightButton.setVisibility(View.INVISIBLE);
        
    }

    /**
     * Uses the code field's window token. It is called from onPause and before finishing, so the
     * field must already have been found by initLayout.
     */
    private void closeSoftKeyboard() {
        // close software keyboard
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mVerfiyCodeEditText.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is consumed here, so the default handler does not also finish the
            // activity while the confirmation dialog is shown.
            finishActInCountDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // The non-short-circuit | still gives a logical OR. Any other result code leaves this
        // screen open.
        boolean isFinishToMain = resultCode==RESULT_OK | resultCode==RESULT_CANCELED;
        if(isFinishToMain){
            // Passes the result on to the activity that started this one and closes it.
            setResult(RESULTCODE);
            finish();
            closeSoftKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            doRegister();
        } else if (v == mReGetVerfiyCodeButton) {
            App.USER_BEHAVIOR.add("registerpage_click_resend");
            BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickRegResend();
            // Shows the progress bar instead of the button until the passport replies. The
            // callback below restores the button for both success and failure.
            mReGetVerfiyCodeButton.setVisibility(View.GONE);
            mReGetVerfiyCodeProgressBar.setVisibility(View.VISIBLE);
            AndroidPassport.getPassport().setGetRegCodeCallBack(
                    new ModelCallBack() {

                        @Override
                        public void setModel(BaseModel model,
                                ModelCallBackStatus status, RequestAdapter adapter) {
                            mReGetVerfiyCodeButton.setVisibility(View.VISIBLE);
                            mReGetVerfiyCodeProgressBar
                                    .setVisibility(View.GONE);
                            // The SMS resend reply is stored with the passport in the same way as
                            // the registration replies.
                            if (model instanceof PassportRegModel) {
                                AndroidPassport
                                        .setRegResult((PassportRegModel) model);
                            }
                            if (model.isRightModel()) {
                                Util.showToast(
                                        RegisterSetPasswordActivity.this,
                                        getString(R.string.verify_code_send_success));
                            } else {
                                Util.showToast(
                                        RegisterSetPasswordActivity.this,
                                        model.getErrMsg());
                                App.PASSPORT_ERR_COLLECT.addRegisterErr(model.getErrNo());
                            }
                        }

                    });
            // The callback has to be registered before this call so the reply reaches this screen.
            AndroidPassport.getPassport().doSendSmsCode();
            // Starts a new 60-second count right away, which turns the button off again.
            mResendCountDown.reSendCountDown(mReGetVerfiyCodeButton);

        }
    }

    /**
     * Asks before leaving. Confirming sends RESULTCODE_EXIT, and cancelling keeps the user on this
     * screen.
     */
    private void showFinishDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.prompt));
            builder.setMessage(getString(R.string.confirmation_exit_the_register));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            setResult(RESULTCODE_EXIT);
                            finish();
                            closeSoftKeyboard();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
    }
    /**
     * Both the title back button and the hardware back key come here. When the count is idle (60),
     * the screen closes at once. While the resend countdown is running, the user has to confirm
     * first.
     */
    private void finishActInCountDown(){
        if (mResendCountDown.isCountDown()) {
            finish();
            closeSoftKeyboard();
        } else {
            showFinishDialog();
        }
    }

    /**
     * Inner helper that drives the resend button's label and clickability. It shares mCountDown
     * and mTimer with the activity, so only one count is tracked at a time.
     */
    class RefreshButtonCountDown {

        private Button mButton;

        /**
         * Created on the thread that builds the activity, so the Timer thread's messages are
         * handled there, where the button can be changed.
         */
        private Handler mHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    // From 60, each tick takes one off and shows the new value, so the label reads
                    // 59 down to 1. The tick that arrives at 1 resets everything instead.
                    if(mCountDown!=1){
                        mCountDown--;
                        String time = String.format(getResources()
                                .getString(R.string.re_send_countdown),
                                ""+mCountDown);
                        mButton.setText(time);
                        mButton.setBackgroundResource(R.drawable.search_clear_btn_pressed);
                    } else {
                        mButton.setClickable(true);
                        mButton.setBackgroundResource(R.drawable.search_clear_btn);
                        mTimer.cancel();
                        mTimer = null;
                        mCountDown = 60;
                        mButton.setText(getResources().getString(
                            R.string.refresh_idcode));
                    }
                    
                    break;
                default:

                    break;
                }
            }
        };
        
        /**
         * True only while no count is in progress, because mCountDown sits at 60 between counts.
         */
        private boolean isCountDown(){
            return mCountDown==60;
        }
        /**
         * Disables mReGetVerfiyCodeButton whatever button is passed in, while the Handler updates
         * the passed one. Both calls in the code pass the same button.
         */
        private void reSendCountDown(Button button){
            mButton = button;
            mReGetVerfiyCodeButton.setClickable(false);
            mTimer = new Timer();
            // With no first delay and a 1000 ms period, the first tick shows 59 at once, 1 is
            // shown about 58 seconds later, and the reset comes at about 59 seconds.
            mTimer.schedule(new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }

    }

    @Override
    public void refreshView() {
        // connect is empty here, so a refresh does nothing on this screen.
        connect();
    }

}
