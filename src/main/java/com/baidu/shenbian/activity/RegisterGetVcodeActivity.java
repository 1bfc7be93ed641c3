/*
 * Takes the user's phone number as the first step of registration and asks the passport service to
 * send an SMS code to it. getVcode checks the number and hands it, with mGetRegCodeModelCallBack,
 * to the AndroidPassport singleton. The callback opens RegisterSetPasswordActivity on success or
 * reports the error, and offers a jump to login when the number is already bound. onActivityResult
 * closes this screen with RESULT_OK once login or a later step reports success.
 * isFromLoginActivity decides whether the login offer finishes back to the caller or starts a
 * login page.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.PassportRegModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class RegisterGetVcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when this screen opens the login page; an OK result for it finishes this
     * screen too.
     */
    public final static int REQUEST_CODE_FROM_REG = 103;

    private Button mGetVocdeButton;
    private ModelCallBack mGetRegCodeModelCallBack;
    private CheckBox mIsReadAggrementCheckBox;
    private TextView mRegAggrementTextView;
    private EditText mPhoneNumEditText;
    private ProgressBar mRegProgressBar;

    /**
     * Error number from the passport service that brings up the bound-phone dialog instead of a
     * toast.
     */
    private final static int TELPHONE_IS_BIND = 130020;
    
    /**
     * Result code that makes this screen finish with RESULT_OK, whichever started activity returns
     * it.
     */
    private static final int RESULTCODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once here, so every SMS request shares one callback; it touches views, so the
        // layout must exist before a response arrives.
        mGetRegCodeModelCallBack = new ModelCallBack() {

            @Override
            public void setModel(BaseModel baseModel, ModelCallBackStatus ctrlId,
                    RequestAdapter requestAdapter) {
                // The button and progress bar are restored before the outcome is checked, so a
                // failure leaves the user able to try again.
                mRegProgressBar.setVisibility(View.GONE);
                mGetVocdeButton.setVisibility(View.VISIBLE);
                if (baseModel instanceof PassportRegModel) {
                    // Only a PassportRegModel response is stored as the registration result; the
                    // success and error handling below runs for any model.
                    AndroidPassport.setRegResult((PassportRegModel) baseModel);
                }

                if (baseModel.isRightModel()) {
                     
                    Util.showToast(RegisterGetVcodeActivity.this,
                            getString(R.string.sms_send_success));
                    Intent i = new Intent();
                    i.putExtra("tel_num", mPhoneNumEditText.getText().toString());
                    i.setClass(RegisterGetVcodeActivity.this, RegisterSetPasswordActivity.class);
                    // The number goes along as tel_num; when that screen returns, only a
                    // RESULTCODE result finishes this one.
                    RegisterGetVcodeActivity.this.startActivityForResult(i, 0);
                    App.USER_BEHAVIOR.add("authcode_click?result="
                            + getString(R.string.sms_send_success));
                } else {
                    // The error number is recorded before the branch, so bound-phone errors are
                    // counted as well.
                    App.PASSPORT_ERR_COLLECT.addRegisterErr(baseModel.getErrNo());
                    String errMsg = baseModel.getErrMsg();
                    if (baseModel.getErrNo() == TELPHONE_IS_BIND) {
                        RegisterGetVcodeActivity.this.creatDialog();
                    } else {
                        Util.showToast(RegisterGetVcodeActivity.this, errMsg);
                    }

                    App.USER_BEHAVIOR.add("authcode_click?result=" + errMsg);
                }
                  
           }
        };
    }

    protected void creatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.phone_is_bind_notifa));
        builder.setTitle(getResources().getString(R.string.phone_is_bind));
        builder.setPositiveButton(getResources().getString(R.string.ok_space),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       
                        // When login opened this screen, the number is saved through
                        // Util.setRegTellNum and this screen finishes back to its caller.
                        // Otherwise a login page is opened for result, with the number as tel_no.
                        if (RegisterGetVcodeActivity.this.isFromLoginActivity()) {
                            RegisterGetVcodeActivity.this.finish();
                            Util.setRegTellNum(mPhoneNumEditText.getText().toString());
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("tel_no", mPhoneNumEditText.getText().toString());
                            intent.putExtra(requestCodeString, REQUEST_CODE_FROM_REG);
                            PassportHelper.getPassportHelper().gotoLoginPage(
                                    RegisterGetVcodeActivity.this, REQUEST_CODE_FROM_REG, intent);

                        }
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel_space),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        // A dialog shown from a finishing activity can fail because its window may already be
        // gone, so it is skipped in that case.
        if (false == this.isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.register_get_vcode_layout);
        initTitle();
        mGetVocdeButton = (Button) findViewById(R.id.get_vcode_btn);
        mGetVocdeButton.setOnClickListener(this);

        mRegAggrementTextView = (TextView) findViewById(R.id.reg_aggrement);
        mRegAggrementTextView.setOnClickListener(this);
        mIsReadAggrementCheckBox = (CheckBox) findViewById(R.id.is_read_agreement);
        // The agreement box starts checked, so the code request is blocked only if the user
        // unticks it.
        mIsReadAggrementCheckBox.setChecked(true);
        mPhoneNumEditText = (EditText) findViewById(R.id.user_phone_numble);
        mRegProgressBar = (ProgressBar) findViewById(R.id.reg_progressbar);
        mPhoneNumEditText.requestFocus();
    }

    @Override
    public void initIntentData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, using the phone field's
        // window token.
        closeSoftKeyboard();
    }

    /**
     * Nothing is loaded when the screen opens; the only request is the SMS one started from
     * getVcode, so refreshView does nothing either.
     */
    @Override
    public void connect() {
    }

    private void initTitle() {
        TextView barTitle = (TextView) this.findViewById(R.id.base_title_tv);
        barTitle.setText(R.string.register);

        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterGetVcodeActivity.this.finish();
            }
        });

        TitleButtonView RightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        RightButton.setText(getString(R.string.login));
        // The right title button gets a label but stays invisible, so it still holds its place in
        // the bar.
        RightButton.setVisibility(View.INVISIBLE);
    }

    private void getVcode() {
        String phoneNum = mPhoneNumEditText.getText().toString();

        // The checks run in order: empty input, then a number that is not a mobile number, each
        // give a toast and send nothing.
        if (Util.isEmpty(phoneNum)) {
            Util.showToast(this, getString(R.string.please_enter_phonenum));
        } else if (!Util.isMobileNo(phoneNum)) {
            Util.showToast(this, getString(R.string.please_enter_correct_phonenum));
        } else {
            // The button is hidden while the request runs, so it cannot be tapped again until the
            // callback brings it back.
            mRegProgressBar.setVisibility(View.VISIBLE);
            mGetVocdeButton.setVisibility(View.GONE);
            AndroidPassport.getPassport().setPhoneNum(phoneNum);
            AndroidPassport.getPassport().setGetRegCodeCallBack(mGetRegCodeModelCallBack);
            AndroidPassport.getPassport().doSendSmsCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Either check can end this screen: an OK from the login page opened under
        // REQUEST_CODE_FROM_REG, or RESULTCODE from any child such as the password screen. In both
        // cases the caller sees RESULT_OK.
        if (requestCode == RegisterGetVcodeActivity.REQUEST_CODE_FROM_REG
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            closeSoftKeyboard();
        }
        
        if (resultCode == RESULTCODE) {
            setResult(RESULT_OK);
            finish();
            closeSoftKeyboard();
        }
    }

    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhoneNumEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == mGetVocdeButton) {
            // An unchecked agreement stops the request with a toast before the number is even
            // read.
            if (!mIsReadAggrementCheckBox.isChecked()) {
                Util.showToast(this, getString(R.string.read_register_agreement));
                return;
            }
            getVcode();
        }
        if (v == mRegAggrementTextView) {
            // Each tap on the agreement text builds and shows a new Dialog holding the agreement
            // layout.
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater
                    .inflate(R.layout.reg_dialog_layout, (ViewGroup) findViewById(R.id.dialog));
            Dialog dialog = new Dialog(RegisterGetVcodeActivity.this);
            dialog.setTitle(getString(R.string.treaty));
            dialog.setContentView(layout);
            dialog.show();
        }
    }

    @Override
    public void refreshView() {
        connect();
    }

    public boolean isFromLoginActivity() {
        // True only when the requestCodeString extra is 104: a value of 103, or no extra at all,
        // gives false.
        boolean b = false;
        Intent intent = getIntent();
        if (intent.hasExtra(requestCodeString)) {
            if (intent.getIntExtra(requestCodeString, -1) == 104) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }
}
