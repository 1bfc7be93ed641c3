/*
 * Registers a new account and then activates it with a nickname. The form fields (user name,
 * password, confirmation, nickname, sex) are checked locally, and a server reply arrives in
 * mRegisterModelCallBack. A non-zero error number is turned into a message by checkErrorNumber,
 * and the captcha row is revealed when the server asks for one. On success the bduss is stored in
 * PassportHelper, the static isRegSuc flag is set, and doActive posts the activation, asking for a
 * nickname in a dialog if the form left it empty. The stored mRegistrationModel is shared state
 * that decides whether later local checks demand a captcha.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.control.ActiveImcb;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.RegistrationModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Base64;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AQueryImageDownloader;
import com.baidu.shenbian.view.TitleButtonView;

public class RegisterActivity extends BaseActivity {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private EditText mNicknameEditText;
    private EditText mVerifyCodeEditText;

    private RadioGroup mSexSelectRadioGroup;
    private RadioButton mMaleRadioButton;
    private RadioButton mFemaleRadioButton;

    private Button mRegisterButton;
    
    private ImageView mVerifyCodeImageView;
    private LinearLayout mVerifyCodeLayout;

    /**
     * Latest server reply; when non-null and it asks for a verify code, checkUserInfo also
     * requires the captcha field, and reset clears it.
     */
    private RegistrationModel mRegistrationModel;

    private String mName;
    private String mPassword;
    private String mNickname;
    private String mVerifyCode;
    /**
     * Starts as MALE to match the radio group's initial check of R.id.male in initLayout; only the
     * group's change listener updates it.
     */
    private int mSex = MALE;

    // 注册的来源,进入的activity
    private String mType;

    /**
     * The only errNo the callback treats as success; every other value goes to checkErrorNumber.
     */
    private static final int SUCCESSFUL = 0;

    private static final int MALE = 1;
    private static final int FEMALE = 2;

    // 基本错误
    private static final int ERROR_SYSTEM_PARAMETER = -1;
    private static final int ERROR_SYSTEM_SIGNATURE = -2;
    private static final int ERROR_SYSTEM_TPL_APPID_MISSING = -3;
    private static final int ERROR_SYSTEM_UNAUTH_IP = -4;
    private static final int ERROR_SYSTEM_CERT_EXPIRED = -5;
    private static final int ERROR_SYSTEM_CERT_ID_NOT_EXIST = -6;

    // 用户名错误
    private static final int ERROR_NO_NAME = 10;
    private static final int ERROR_NAME_TOO_LONG = 11;
    private static final int ERROR_NAME_CONTAIN_ILLEGAL_CHAR = 12;
    private static final int ERROR_FORMAT = 13;
    private static final int ERROR_NAME_EXIST = 14;
    private static final int ERROR_NAME_UNUSABLE = 15;
    private static final int ERROR_UNKNOWN = 16;
    
    private static final int ERROR_NO_PASSWORD = 20;
    private static final int ERROR_PASSWORD_TOO_SHORT = 21;
    private static final int ERROR_PASSWORD_CONTAIN_ILLEGAL_CHAR = 23;
    private static final int ERROR_PASSWORD_TOO_SIMPLE = 24;
    
    private static final int ERROR_VERIFY_CODE_NEED = 40;
    private static final int ERROR_VERIFY_CODE_WRONG_FORMAT = 41;
    private static final int ERROR_VERIFY_CODE_WRONG = 42;
    
    private static final int ERROR_AUTO_LOGIN = 46;
    
    // 标记注册成功
    public static boolean isRegSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a page-entry event in the shared behaviour log.
        App.USER_BEHAVIOR.add("register_into");
    }

    @Override
    public void initIntentData() {
        // Without the extra, mType stays null, and every later test checks for null first, so a
        // null source behaves like any non-"sina" source.
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getStringExtra("type");
        }
    }

    @Override
    public void connect() {
    }

    public void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.base_title_tv);
        titleTextView.setText(R.string.register);
        TitleButtonView leftTitleButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        leftTitleButtonView.setVisibility(View.INVISIBLE);
        TitleButtonView rightTitleButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        rightTitleButtonView.setText(R.string.login);
        // A "sina" source hides the login shortcut; mType must already be read by initIntentData
        // when this runs, or the button stays visible.
        if (mType != null && mType.equals("sina")) {
            rightTitleButtonView.setVisibility(View.GONE);
        } else {
            rightTitleButtonView.setVisibility(View.VISIBLE);
        }
        rightTitleButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps the back button from returning to the registration form
                // after switching to login.
                RegisterActivity.this.finish();
            }
        });
    }

    @Override
    public void initLayout() {
        // Android requires window features to be requested before setContentView, otherwise it
        // throws; the title bar comes from the layout instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registration_layout);
        initTitle();

        mUserNameEditText = (EditText) findViewById(R.id.name);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        mPasswordConfirmEditText = (EditText) findViewById(R.id.password_confirm);
        mNicknameEditText = (EditText) findViewById(R.id.nickname);
        mSexSelectRadioGroup = (RadioGroup) findViewById(R.id.sex_select);
        mMaleRadioButton = (RadioButton) findViewById(R.id.male);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.female);
        mRegisterButton = (Button) findViewById(R.id.regiter_button);

        // Checking male before the listener is attached means the listener does not fire for this
        // initial state, and mSex is already MALE by default.
        mSexSelectRadioGroup.check(R.id.male);

        mSexSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                // Any other id maps to MALE, including a cleared group, where checkedId is -1 and
                // findViewById finds no view.
                if (radioButton == mFemaleRadioButton) {
                    mSex = FEMALE;
                } else {
                    mSex = MALE;
                }
            }
        });

        // 验证码
        mVerifyCodeLayout = (LinearLayout) findViewById(R.id.verify_code);
        // Hidden until the server answers with ERROR_VERIFY_CODE_NEED, which makes
        // checkErrorNumber show this row and load the image.
        mVerifyCodeLayout.setVisibility(View.GONE);
        mVerifyCodeImageView = (ImageView) findViewById(R.id.verify_code_image);
        mVerifyCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });
        mVerifyCodeEditText = (EditText) findViewById(R.id.verify_code_edit);

        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
    }

    private void refreshVerifyCode() {

    }

    /**
     * Returns true only when every local check passes. The && short-circuits, so an empty name
     * stops before the password is checked, and at most one toast appears per call. For example,
     * name "abc" with password "123456" twice and no stored model gives true; the same input after
     * a reply that needed a code also needs a non-empty captcha.
     */
    private boolean checkUserInfo() {
        boolean result = false;

        mName = mUserNameEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();
        if (checkUserName(mName) && checkPassword(mPassword)) {
            if (isNeedVerify()) {
                mVerifyCode = mVerifyCodeEditText.getText().toString();
                if (!chechVerifyCode()) {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean checkUserName(String name) {
        boolean result = false;
        // Reads the mName field rather than the parameter; checkUserInfo assigns mName just before
        // calling, so both hold the same text there.
        if (Util.isEmpty(mName)) {
            Toast.makeText(getApplicationContext(), "您输入的用户名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkPassword(String password) {
        boolean result = false;
        if (Util.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "您输入的密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(getApplicationContext(), "您输入的密码小于6位", Toast.LENGTH_SHORT).show();
        } else {
            String password_confirm = mPasswordConfirmEditText.getText().toString();
            // Compared against mPassword, which checkUserInfo has just set to the same text as the
            // parameter.
            if (Util.isEmpty(password_confirm) || !password_confirm.equals(mPassword)) {
                Toast.makeText(getApplicationContext(), "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean chechVerifyCode() {
        return !Util.isEmpty(mVerifyCode);
    }

    private boolean isNeedVerify() {
        // True only after a server reply that set the need-vcode flag; before any reply, or after
        // reset, no captcha is required.
        return mRegistrationModel != null && mRegistrationModel.isNeedVcode();
    }

    private void reset() {
        // Dropping the stored reply turns off the captcha requirement for the next local check.
        mRegistrationModel = null;
    }

    private ModelCallBack mRegisterModelCallBack = new ModelCallBack() {

        @Override
        public void setModel(NbModel mdl, ModelCallBackStatus status) {
            // Logs the error code for every reply, including ones that are not RegistrationModel,
            // so mdl must be non-null here.
            App.USER_BEHAVIOR.add("register_click?errcode=" + mdl.getErrNo());
            if (mdl instanceof RegistrationModel) {
                // Stored before either branch, so a reply that asks for a code is seen by
                // isNeedVerify on the next attempt.
                mRegistrationModel = (RegistrationModel) mdl;
                if (mRegistrationModel.getErrNo() != SUCCESSFUL) {
                    checkErrorNumber();
                } else {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Must be saved before doActive, because sendActiveRequest reads the bduss
                    // back from PassportHelper.
                    PassportHelper.getPassportHelper().setBduss(mRegistrationModel.getBduss());
                    
                    // 标记注册成功
                    isRegSuc = true;

                    doActive();
                }
            }
        }
    };

    private void checkErrorNumber() {
        // Maps each known server code to one toast; an unlisted code falls to default and shows
        // nothing. For example, errNo 14 shows the "name already registered" message.
        switch (mRegistrationModel.getErrNo()) {
            case ERROR_SYSTEM_PARAMETER:
                Toast.makeText(this, "接口参数错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SYSTEM_SIGNATURE:
                Toast.makeText(this, "签名错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SYSTEM_TPL_APPID_MISSING:
                Toast.makeText(this, "未找到的tpl+appid组合", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SYSTEM_UNAUTH_IP:
                Toast.makeText(this, "访问方IP未授权", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SYSTEM_CERT_EXPIRED:
                Toast.makeText(this, "证书已失效", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SYSTEM_CERT_ID_NOT_EXIST:
                Toast.makeText(this, "指定的cert_id不存在", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_FORMAT:
                Toast.makeText(this, "注册数据格式错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NAME_EXIST:
                Toast.makeText(this, "此用户名已被注册，请另换一个", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NAME_TOO_LONG:
                Toast.makeText(this, "用户名最长不得超过7个汉字，或14个字节(数字，字母和下划线)",
                        Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NAME_CONTAIN_ILLEGAL_CHAR:
                Toast.makeText(this,
                        "用户名仅可使用汉字、数字、字母和下划线" + mRegistrationModel.getErrNo(),
                        Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NAME_UNUSABLE:
                Toast.makeText(this, "此用户名不可使用", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_UNKNOWN:
                Toast.makeText(this, "注册时发生未知错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NO_PASSWORD:
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NO_NAME:
                Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_CONTAIN_ILLEGAL_CHAR:
                Toast.makeText(this, "密码包含非法字符", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_TOO_SHORT:
                Toast.makeText(this, "密码长度太短", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_TOO_SIMPLE:
                Toast.makeText(this, "密码结构太简单", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_VERIFY_CODE_NEED:
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                // Reveals the captcha row and loads the challenge image, whose URL is
                // Config.GET_CHECK_IMAGE_URL followed by the reply's vcode string, into the
                // clickable image view.
                mVerifyCodeLayout.setVisibility(View.VISIBLE);
                AQueryImageDownloader downloader = new AQueryImageDownloader();
                downloader.download(Config.GET_CHECK_IMAGE_URL + mRegistrationModel.getVcodeStr(),
                        mVerifyCodeImageView, false);
                break;
            case ERROR_VERIFY_CODE_WRONG_FORMAT:
                Toast.makeText(this, "验证码格式错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_VERIFY_CODE_WRONG:
                Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_AUTO_LOGIN:
                Toast.makeText(this, "自动登录错误", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }

    private String convertToBase64(String text) {
        // getBytes uses the platform default charset, so non-ASCII text encodes differently on
        // platforms whose defaults differ.
        return Base64.encode(text.getBytes());
    }

    private void doActive() {
        // A nickname typed on the form skips the dialog and activates at once; an empty one opens
        // the dialog.
        mNickname = mNicknameEditText.getText().toString();
        if (!checkNickName()) {
            showNickNameInputDialog();
        } else {
            sendActiveRequest();
        }
    }

    private boolean checkNickName() {
        return !Util.isEmpty(mNickname);
    }

    private void showNickNameInputDialog() {
        // A new dialog is built on each call, since onActiveFailed may call this again after an
        // earlier one was dismissed.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_dialog_layout);

        final EditText nickNameEdit = (EditText) dialog.findViewById(R.id.dialog_nickname);
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNickname = nickNameEdit.getText().toString();
                // On empty input the dialog stays open with a toast; otherwise the request is sent
                // and the dialog closed. Cancel only dismisses it, so no activation is sent.
                if (!checkNickName()) {
                    Toast.makeText(RegisterActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendActiveRequest();
                    dialog.dismiss();
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void sendActiveRequest() {
        NbAction action = NbActionFactory.getAction(NbAction.ACTIVE_PAGE);
        // Posts UTF-8 parameters: the chosen nickname and the bduss saved on registration success.
        action.setCharsetUTF8();
        action.setActionHttpType("post");
        action.addUrlParams("name", mNickname);
        action.addUrlParams("bduss", PassportHelper.getPassportHelper().getBduss());

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and can return null on devices without
        // telephony; the value is added as is.
        String imei = tm.getDeviceId();
        action.addUrlParams("imei", imei);

        // ActiveImcb delivers the activation outcome to this listener: success or failure.
        action.addTaskListener(new ActiveImcb(getApplicationContext(), new OnAfterActiveListener() {

            @Override
            public void onActiveOk() {
                // A "sina" caller gets RESULT_OK and this screen closes; other sources open the
                // personal centre and leave this activity on the back stack.
                if (mType != null && mType.equals("sina")) {
                    RegisterActivity.this.setResult(Activity.RESULT_OK);
                    RegisterActivity.this.finish();
                } else {
                    gotoUserInfoPage();

                }
            }

            @Override
            public void onActiveFailed() {
                // On failure the nickname dialog reopens so the user can enter another nickname
                // and resend.
                showNickNameInputDialog();

            }

        }));

        // Returns at once; the listener above runs when the response arrives.
        NbActionController.asyncConnect(action);
    }

    private void gotoUserInfoPage() {
        Intent intent = new Intent(this, PersonCenterActivity.class);
        // The personal centre receives a "flag" extra holding the string "1".
        intent.putExtra("flag", "1");
        startActivity(intent);
    }
}
