/*
 * Drives the account login screen. It checks the entered name, password and optional verify code,
 * hands them to the passport layer, and then chains asynchronous actions through callbacks. A
 * successful passport login sends a user-id request. That callback saves credentials and account
 * data, reports success, and requests one pushed message to show as a system notification. A
 * user-id reply with error 21004 instead sends an activation request, and a failed activation asks
 * for a nickname and sends activation again. The screen also opens third-party account
 * authorization, registration and help pages.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.loginshare.ILoginShareListener;
import com.baidu.loginshare.LoginShareEvent;
import com.baidu.loginshare.Token;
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
import com.baidu.shenbian.actioncontroller.action.MessagesAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.model.bundle.MessagesBundleModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * Set as the click listener for every interactive view. It is passed to
 * PassportHelper.setOtherPassportUpdate in onCreate and finishes when onLoginShareEvent reports a
 * VALID token.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,ILoginShareListener {
    private EditText mUserNameEditText = null;
    private EditText mPasswordEditText = null;
    private EditText mVerifyEditText = null;
    private ImageView mCodeImageView = null;
    private Button mLoginButton = null;
    private ImageView mSinaWeiboLoginImageView = null;
    private ImageView mRenrenLoginImageView = null;
    /**
     * Holds the verify-code row, which starts GONE and is shown only when the passport reports
     * that a verify code is needed.
     */
    private LinearLayout mVerifyCodeLayout = null;
    private TextView mVerifyCodeTextView = null;
    private ProgressBar mLoginProgressBar = null;
    /**
     * Hidden until a login attempt fails. While hidden, a user name that Util.isMobileNo accepts
     * selects phone mode automatically; once shown, the checked button decides the mode.
     */
    private RadioGroup mRadioGroup = null;
    private TitleButtonView mTitleLeftButtonView = null;
    private TitleButtonView mTitleRightButtonView = null;
    private ImageView mLoginToRigsterImageView = null;
    /**
     * Phone number from the "tel_no" extra, written into the user name field on every onResume.
     */
    private String mPhoneNo;
    private NotificationManager sNotificationManager = null;
    /**
     * Request code used by both third-party account buttons, so onActivityResult handles either
     * authorization result in one branch.
     */
    public static final int SINA_WEIBO = 1;
    /**
     * Nickname typed in the dialog; sendActiveRequest adds it as the "name" parameter only when
     * Util.isEmpty rejects it as non-empty.
     */
    private String mNickname;
    
    
    /**
     * Both the nickname dialog and sendActiveRequest rely on this test of mNickname through
     * Util.isEmpty.
     */
    private boolean checkNickName() {
        if (Util.isEmpty(mNickname)) {
            return false;
        }
        return true;
    }
    
    /**
     * Shows a title-less dialog asking for a nickname. OK stores the text and, if it is non-empty,
     * resends activation and closes the dialog; otherwise it shows a toast and leaves the dialog
     * open for another try. Cancel only closes it, leaving the login unfinished.
     */
    private void showNickNameInputDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register_dialog_layout);
        final EditText nickNameEdit = (EditText) dialog.findViewById(R.id.dialog_nickname);
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stored in the field rather than passed along, because sendActiveRequest reads
                // mNickname itself.
                mNickname = nickNameEdit.getText().toString();
                if (checkNickName()) {
                    sendActiveRequest();
                    dialog.dismiss();
                } else {
                    Util.showToast(
                            getApplicationContext(),
                            getString(R.string.nickname_empty));
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Posts a UTF-8 activation request carrying the IMEI and the current BDUSS. ActiveImcb reports
     * the outcome to the listener. Success repeats the user-id request with mGetUserIdCallBack,
     * closing the loop that error 21004 opened. Failure opens the nickname dialog, whose OK button
     * calls this method again with a name.
     */
    private void sendActiveRequest() {
        final BaseAction active = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
        active.setCharsetUTF8();
        active.setActionHttpPost();
        active.addPostParams("imei", BaseStatisticsHelper.getBaseStatisticsHelper().getImei());
        active.addPostParams("bduss", PassportHelper.getBduss());
        // Before the dialog has been used mNickname is still null, so the first activation goes
        // out without a name.
        if (checkNickName()) {
            active.addPostParams("name", mNickname);
        }
        active.addModelCallBack(new ActiveImcb(this.getApplicationContext(), new OnAfterActiveListener() {
            
            @Override
            public void onActiveOk() {
                BaseAction getUserIdAction = ActionFactory.getAction(BaseAction.GET_USER_ID);
                getUserIdAction.setActionHttpPost();
                getUserIdAction.addModelCallBack(mGetUserIdCallBack);
                ActionController.asyncConnect(getUserIdAction);
            }
            
            @Override
            public void onActiveFailed() {
                showNickNameInputDialog();
            }
        }));
        ActionController.asyncConnect(active);
        
    }
    
    /** login error count */
    private int mLoginErrCount = 0;
    
    /**
     * Used both as the registration screen's request code and as its requestCodeString extra. A
     * RESULT_OK returned with this code finishes the login screen.
     */
    public static final int REQUEST_CODE_FROM_LOGIN = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportHelper.getPassportHelper().setOtherPassportUpdate(this);
        //doStatisticsClickLogin
        BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickLogin();
        
         // AndroidPassport is shared, so a verify-code requirement or phone mode left by an
         // earlier attempt is cleared here. The login callback can switch the verify code back on
         // after a failure.
         AndroidPassport.getPassport().setIsNeedVerifyCode(false);
         AndroidPassport.getPassport().isphone = false;
         // Kept for mMsgCallBack, which posts the message notification after login succeeds.
         sNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        App.USER_BEHAVIOR.add("login_into");
    }

    /**
     * Nothing is loaded here, so refreshView, which only calls this, has no effect either.
     */
    @Override
    public void connect() {
        // do nothing
    }

    /**
     * Sets the title text and styles the two title buttons by host. Embedded in MainIndexActivity,
     * both buttons carry the register text and the right one gets the more icon; standalone, they
     * become back and help. onClick uses the same parent test to send the right button to
     * MoreActivity or the help page, and the left one always finishes.
     */
    public void initTitle() {
        TextView tv = (TextView) findViewById(R.id.base_title_tv);
        tv.setText(R.string.welcome_shenbian);

        mTitleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        mTitleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);

        if (getParent() instanceof MainIndexActivity) {
            mTitleLeftButtonView.setBackgroundResource(R.drawable.button_backgrounds);
            mTitleLeftButtonView.setText(R.string.register);
            mTitleRightButtonView.setText(R.string.register);
            mTitleRightButtonView.setImageResource(R.drawable.icon_more);
        }
        else {
            mTitleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
            mTitleLeftButtonView.setText(R.string.back);
            mTitleRightButtonView.setText(R.string.help);
            mTitleRightButtonView.setBackgroundResource(R.drawable.button_backgrounds);
        }

        mTitleRightButtonView.setOnClickListener(this);
        mTitleLeftButtonView.setOnClickListener(this);
    }

    /**
     * Inflates the form, prefills it and wires the listeners. Later setText calls win, so a
     * "tel_no" extra replaces a saved user name. The saved password is filled in independently of
     * the name.
     */
    @Override
    public void initLayout() {
        /*
         * set content view
         */
        setContentView(R.layout.login_layout);

        final String phone = getIntent().getStringExtra("tel_no");
        /*
         * get components
         */
        mUserNameEditText = (EditText) findViewById(R.id.login_username);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);
      
        if(!Util.isEmpty(App.getPreference().getUsrName())){
        	mUserNameEditText.setText(App.getPreference().getUsrName());
        }
        if(!Util.isEmpty(phone)){
            mUserNameEditText.setText(phone);
            mPasswordEditText.requestFocus();
        }
        
        if(!Util.isEmpty(App.getPreference().getUsrPwd())){
        	mPasswordEditText.setText(App.getPreference().getUsrPwd());
        }

        mCodeImageView = (ImageView) findViewById(R.id.login_vcode_image);

        mVerifyEditText = (EditText) findViewById(R.id.login_vcode_test);

        mVerifyCodeTextView = (TextView) findViewById(R.id.login_vcode_change);

        mLoginButton = (Button) findViewById(R.id.login_button);
        
        mSinaWeiboLoginImageView = (ImageView) findViewById(R.id.sina_weibo_login_button);
        
        mRenrenLoginImageView = (ImageView) findViewById(R.id.renren_login_button);

        mVerifyCodeLayout = (LinearLayout) findViewById(R.id.login_vcode);
        // Stays hidden until the passport asks for a verify code, either at a login click or after
        // a failed attempt.
        mVerifyCodeLayout.setVisibility(View.GONE);
        
        mLoginProgressBar = (ProgressBar) findViewById(R.id.login_progressbar);

        mCodeImageView.setOnClickListener(this);
        mVerifyCodeTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mSinaWeiboLoginImageView.setOnClickListener(this);
        // The shared touch listener darkens the image while it is pressed and restores it on any
        // other touch action.
        mSinaWeiboLoginImageView.setOnTouchListener(mButttonTouchListener);
        mRenrenLoginImageView.setOnClickListener(this);
        mRenrenLoginImageView.setOnTouchListener(mButttonTouchListener);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Hidden until a login attempt fails; see mRadioGroup.
        mRadioGroup.setVisibility(View.GONE);
        mUserNameEditText.requestFocus();
        mLoginToRigsterImageView = (ImageView) findViewById(R.id.login_register);
        mLoginToRigsterImageView.setOnClickListener(this);
        initTitle();
    }

    /**
     * Caches the "tel_no" extra for onResume. Without the extra, mPhoneNo stays null and onResume
     * leaves the field alone.
     */
    @Override
    public void initIntentData() {
        if (getIntent().hasExtra("tel_no")) {
            mPhoneNo = getIntent().getStringExtra("tel_no");
        }
    }

    /**
     * Refills the user name each time the screen returns. The registered number from
     * Util.getRegTellNum goes in first, then mPhoneNo, so the intent's number wins when both
     * exist. Either one moves focus to the password field.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String regTellNum = Util.getRegTellNum();
        if (!Util.isEmpty(regTellNum)) {
            mUserNameEditText.setText(regTellNum);
            mPasswordEditText.requestFocus();
        }
        if (!Util.isEmpty(mPhoneNo)) {
            mUserNameEditText.setText(mPhoneNo);
            mPasswordEditText.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        closeSoftKeyboard();
    }
   
    /**
     * Each branch reacts only to its own request code. Registration returning RESULT_OK finishes
     * this screen with RESULT_OK. Third-party authorization returning RESULT_OK sets RESULT_OK and
     * then either asks MainIndexActivity to refresh, because an embedded screen is not finished,
     * or finishes. Other results leave the screen open, and the keyboard is closed in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FROM_LOGIN
                && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        if (requestCode == SINA_WEIBO && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            if (getParent() instanceof MainIndexActivity) {
                MainIndexActivity i = (MainIndexActivity) getParent();
                i.refreshLastPageForLogin();
            } else {
                finish();
            }
        }
        
        closeSoftKeyboard();
    }

    /**
     * Any view's window token identifies the whole window, so the user name field's token hides
     * the keyboard for the form; flag 0 adds no conditions.
     */
    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mUserNameEditText.getWindowToken(), 0);
    }

    /**
     * LoginCallback
     */
    private ModelCallBack mLoginCallback = new ModelCallBack() {
		
		// Receives the passport login reply after doLogin. A PassportLoginModel is handed to
		// PassportHelper.setLoginResult first, on success and failure alike. Success chains
		// GET_USER_ID and leaves the progress bar for mGetUserIdCallBack to clear. Failure records
		// the error, shows the mode radio group, the message and the verify code as needed, and
		// restores the login button.
		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {
			 if (model instanceof PassportLoginModel) {
		            PassportHelper.getPassportHelper().setLoginResult((PassportLoginModel) model);
		        }
		        if (model.isRightModel()) {
		        	   final BaseAction action = ActionFactory
		                       .getAction(BaseAction.GET_USER_ID);
		               action.setActionHttpPost();
		               action.addModelCallBack(mGetUserIdCallBack);
		               ActionController.asyncConnect(action);
		        		mRadioGroup.setVisibility(View.GONE);	
		        }
		        else {
		        	   App.PASSPORT_ERR_COLLECT.addLoginErr(model.getErrNo());
		        	   mRadioGroup.setVisibility(View.VISIBLE);	
		        	   // Only error number 4 counts toward the help dialog; other errors neither
		        	   // count nor reset the count. Example: three error-4 replies raise the count
		        	   // to 1, 2 and then 3, so the third opens creatDialogForHelp and the count
		        	   // returns to 0.
		        	   if (model.getErrNo() == 4) {
		                   mLoginErrCount++;
		               }
		                //登录错误次数
		               if (3 == mLoginErrCount) {
		                   mLoginErrCount = 0;
		                   creatDialogForHelp();
		               }
		               
		            Util.showToast(LoginActivity.this, model.getErrMsg());
		            // The passport decides, after this reply, whether a code is needed. When it
		            // is, a fresh image is fetched. When it is not, the row is hidden and any
		            // stale code is cleared so it is not sent next time.
		            if (AndroidPassport.getPassport().isNeedVerifyCode()) {
		            	  mVerifyCodeLayout.setVisibility(View.VISIBLE);  
		                loadVerifyCodeImage();
		            } else {
		            	mVerifyCodeLayout.setVisibility(View.GONE);
		                mVerifyEditText.setText("");
		            }
		            
		            // Runs only on failure; on success the progress bar keeps running until
		            // mGetUserIdCallBack finishes.
		            mLoginProgressBar.setVisibility(View.GONE);
		            mLoginButton.setVisibility(View.VISIBLE);
		        }
			
			
		}
	};

    /**
     * Looks up the image view by the same id as mCodeImageView and loads the passport's current
     * verify-code URL into it. Both the image and the change text view call this to get a new
     * code.
     */
    public void loadVerifyCodeImage() {
        final ImageView verifyCodeImageView = (ImageView) findViewById(R.id.login_vcode_image);
        ImageViewLoader.getInstance().download(
                AndroidPassport.getPassport().getVerifyCodeImageUrl(), verifyCodeImageView);
    }

    /**
     * 通过判断返回的错误码，决定是否弹出帮助dialog
     */
    protected void creatDialogForHelp() {
        // Builds a prompt whose help button logs a help click and opens the login help page in
        // StaticWebActivity, and whose retry button just cancels the dialog.
        final android.app.AlertDialog.Builder aBuilder = new android.app.AlertDialog.Builder(this);
        aBuilder.setMessage(this.getResources().getString(
                R.string.look_for_help));
        aBuilder.setTitle(getResources().getString(R.string.prompt));
        aBuilder.setPositiveButton(
                getResources().getString(R.string.help),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickHelp();
                    	
                        Intent i = new Intent();
                        i.setClass(LoginActivity.this, StaticWebActivity.class);
                        i.putExtra("title_name", getResources()
                                .getString(R.string.welcome_use_baidushenbian));
                        i.putExtra("web_url", Config.LOGIN_HELP_URL);
                        LoginActivity.this.startActivity(i);
                    }
                });

        aBuilder.setNegativeButton(
                getResources().getString(R.string.try_once_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        aBuilder.create().show();
    }

    /**
     * Dispatches by comparing the clicked view with each stored field. A view has an effect only
     * if it is one of the fields assigned in initLayout or initTitle.
     */
    @Override
    public void onClick(View v) {
        if (v == mCodeImageView) {
            loadVerifyCodeImage();
        }
        else if(v == mVerifyCodeTextView){
             // 更换验证码图片
        	loadVerifyCodeImage();
        	}
        else if (v == mLoginButton) {
            // Checks the user name, then the password, then the verify code. The first empty one
            // shows a toast and stops without contacting the passport.
            final String userName = mUserNameEditText.getText().toString();
            final String password = mPasswordEditText.getText().toString();
            final String verifycode = mVerifyEditText.getText().toString();

            if (Util.isEmpty(userName)) {
                showToast(getString(R.string.username_empty));
            }
            else {
                if (Util.isEmpty(password)) {
                    showToast(getString(R.string.password_empty));
                }
                else {
                    if (AndroidPassport.getPassport().isNeedVerifyCode()) {
                        mVerifyCodeLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        mVerifyCodeLayout.setVisibility(View.GONE);
                    }
					// The checked radio button sets the phone flag first. The mobile-number check
					// below can override it only while the group is hidden.
					switch (mRadioGroup.getCheckedRadioButtonId()) {
					case R.id.radio_normal_name:
						AndroidPassport.getPassport().isphone = false;
						break;
					case R.id.radio_phone_name:
						AndroidPassport.getPassport().isphone = true;
						break;

					default:
						break;
					}
					// Checking the phone button here also makes phone mode the preselected choice
					// once a failure reveals the group.
					if(Util.isMobileNo(userName)&&mRadioGroup.getVisibility()==View.GONE){
						AndroidPassport.getPassport().isphone = true;
						mRadioGroup.check(R.id.radio_phone_name);
					}
					
                    if (AndroidPassport.getPassport().isNeedVerifyCode()
                            && Util.isEmpty(verifycode)) {
                        showToast(getString(R.string.code_empty));
                    }
                    else {
                        // Every value is written to the shared passport before doLogin. The
                        // callback is set on each attempt so the reply comes back to this screen.
                        AndroidPassport.getPassport().verifycode = verifycode;

                        AndroidPassport.getPassport().setUserName(userName);
                        AndroidPassport.getPassport().setPassword(password);
                        AndroidPassport.getPassport().setLoginCallBack(mLoginCallback);
                        
                        // The button stays hidden while the request runs, so no second login click
                        // is possible until a callback restores it.
                        mLoginButton.setVisibility(View.GONE);
                        mLoginProgressBar.setVisibility(View.VISIBLE);
                        PassportHelper.getPassportHelper().doLogin();
                    }
                }
            }
        }

        // 帮助提示
        else if (v == mTitleRightButtonView) {
            //doStatisticsClickHelp
            BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickHelp();
            // Uses the same parent test as initTitle, so the right button opens the screen its
            // label was set for.
            if (getParent() instanceof MainIndexActivity) {
                Intent i = new Intent();
                i.setClass(this, MoreActivity.class);
                startActivityForResult(i, 0);
            }
            else {
                Intent i = new Intent();
                i.setClass(this, StaticWebActivity.class);
                i.putExtra("title_name", getResources()
                        .getString(R.string.welcome_use_baidushenbian));
                i.putExtra("web_url", Config.LOGIN_HELP_URL);
                startActivity(i);
            }
        }
        else if (v == mTitleLeftButtonView) {
            finish();
        }
        else if(v == mSinaWeiboLoginImageView ) {
            App.USER_BEHAVIOR.add("login_clicksina");
            //doStatisticsClickSina
            BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickSina();
            
            Intent i = new Intent();
            i.setClass(LoginActivity.this, AccountAuthActivity.class);
            // Both account buttons open AccountAuthActivity with request code SINA_WEIBO. They
            // differ only in the account_type extra, which is 2 here and 1 for the other button.
            i.putExtra("account_type", 2);
            startActivityForResult(i, SINA_WEIBO);
        }
        else if(v == mRenrenLoginImageView) {
            //doStatisticsClickRenRen
            BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickRenRen();
            App.USER_BEHAVIOR.add("login_clickrenren");
            
            Intent i = new Intent();
            i.setClass(LoginActivity.this, AccountAuthActivity.class);
            i.putExtra("account_type", 1);
            startActivityForResult(i, SINA_WEIBO);
        }else if (v == mLoginToRigsterImageView) {
            // When this screen was opened from registration (see isFromRegActivity), it goes back
            // by finishing rather than stacking a new registration screen.
            if (isFromRegActivity()) {
                finish();
                return;
            }
            Intent i = new Intent();
            i.putExtra(requestCodeString, REQUEST_CODE_FROM_LOGIN);
            i.setClass(LoginActivity.this, RegisterGetVcodeActivity.class);
            startActivityForResult(i, REQUEST_CODE_FROM_LOGIN);
        }

    }

    private void showToast(String toastStr) {
        Util.showToast(getApplicationContext(), toastStr);
    }

    /**
     * Requests only the newest pushed message, one result starting at index 0, with the BDUSS.
     * Nothing is sent when PassportHelper reports no login.
     */
    protected void getSystemMsg() {
        if (PassportHelper.getPassportHelper().isLogin()) {
            final MessagesAction action = new MessagesAction();
            action.setQueryTypePush();
            action.setBduss(PassportHelper.getBduss());
            action.setStartIndex(0);
            action.setMaxResults(1);
            action.addModelCallBack(mMsgCallBack);
            ActionController.asyncConnect(action);
        }
    }

    /**
     * 登录返回界面
     */
    private ModelCallBack mGetUserIdCallBack = new ModelCallBack() {

        // Handles the user-id reply after a login or an activation. Success stores the user id and
        // account model in App and saves the BDUSS, user name, password, phone mode and phone
        // number. It then marks the login complete, fetches messages, clears the last shop info
        // and leaves the screen. Error 21004 starts activation, and any other failure logs out and
        // shows a failure toast.
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status,
                RequestAdapter adapter) {

            if (model.isRightModel() && model instanceof GetUserIdModel) {
                GetUserIdModel getUserIdModel = (GetUserIdModel) model;
                App.USER_ID = getUserIdModel.getUserId();
                App.sAccountModel = App.transferToAccountModel(getUserIdModel);
                App.getPreference().setBDuss(PassportHelper.getBduss());
                // Read from the text fields when the reply arrives, so these are the submitted
                // values unless they were edited while the request ran.
                App.getPreference().setUsrName(mUserNameEditText.getText().toString());
                App.getPreference().setUsrPwd(mPasswordEditText.getText().toString());
                App.getPreference().setIsPhone(AndroidPassport.getPassport().isphone);
                App.getPreference().setPhoneNo(getUserIdModel.getPhone());
                PassportHelper.getPassportHelper().LoginSuccess();

                showToast(getString(R.string.login_success));

                getSystemMsg();

                App.getPreference().setLastShopInfo(null, null, false);
                App.MSG_NUM =getUserIdModel.getMsgTotalNum();
                // RESULT_OK tells the caller that login succeeded. When embedded in
                // MainIndexActivity, the screen is not finished and the host refreshes its last
                // page instead.
                setResult(RESULT_OK);
                if (getParent() instanceof MainIndexActivity) {
                    MainIndexActivity i = (MainIndexActivity) getParent();
                    i.refreshLastPageForLogin();
                }
                else {
                    finish();
                }

                closeSoftKeyboard();

            }
            else {
                if (model.getErrNo() == 21004) {
                	sendActiveRequest();
                }else{
                    PassportHelper.getPassportHelper().doLogout();
                    showToast(getString(R.string.login_fail));
                }
                
            }
            
            // Runs on every branch, so the login button comes back even while an activation
            // request started above is still pending.
            mLoginProgressBar.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
        }
    };
    
    
    
    /**
     * 系统消息拉取通知
     */
    private ModelCallBack mMsgCallBack = new ModelCallBack() {

        // Turns the message count in the pushed-message reply into a notification that opens
        // MsgTabActivity with the mail and message totals. Nothing is posted for a failed reply or
        // a count of "0".
        @Override
        public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter adapter) {

            if (model.isRightModel()) {
                final MessagesBundleModel newMsgListModel = (MessagesBundleModel) model;

                String msgCount = "" + newMsgListModel.messageTotal;
                String mInstationMsgTotle = "" + newMsgListModel.mailTotal;
                String mSystemMsgTotle = "" + newMsgListModel.messageTotal;
                boolean mIsSystemMsgShow = newMsgListModel.hasNewMessage();
                // msgCount is built by string concatenation, so the test compares text. A total of
                // 0 gives "0" and is skipped; a total of 3 gives "3", which goes into both format
                // strings.
                if (!Util.isEmpty(msgCount) && !msgCount.equals("0")) {
                    Notification notification = new Notification(R.drawable.icon,
                            String.format(getString(R.string.messages_notification), msgCount),
                            System.currentTimeMillis());
                    Intent intent = new Intent(LoginActivity.this, MsgTabActivity.class);

                    // NEW_TASK lets the activity start from the notification outside any task.
                    // CLEAR_TOP reuses an existing MsgTabActivity by removing the activities above
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("InstationMsgTotle", mInstationMsgTotle);
                    intent.putExtra("SystemMsgTotle", mSystemMsgTotle);
                    intent.putExtra("IsSystemMsgShow", mIsSystemMsgShow);

                    // FLAG_UPDATE_CURRENT with the fixed request code 1 keeps a single pending
                    // intent and replaces its extras with the latest totals.
                    PendingIntent pendingIntent = PendingIntent.getActivity(LoginActivity.this, 1,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // setLatestEventInfo is gone from the SDK; the builder sets the same icon, ticker, time, texts,
                    // intent and auto-cancel flag.
                    notification = new Notification.Builder(LoginActivity.this).setSmallIcon(notification.icon)
                            .setTicker(notification.tickerText).setWhen(notification.when)
                            .setContentTitle(getString(R.string.messages_prompt))
                            .setContentText(String.format(getString(R.string.message_click_format), msgCount))
                            .setContentIntent(pendingIntent).setAutoCancel(true).build();
                    // Because the id is fixed, a later notification replaces the previous one
                    // instead of adding another.
                    sNotificationManager.notify(252, notification);
                }
            }

        }
    };

    

    

    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When hosted inside a parent activity, every key press, including Back, goes to the
        // parent so it decides what happens; standalone, the default handling applies.
        final Activity currentGroup = this.getParent();
        return (currentGroup != null) ? currentGroup.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshView() {
        connect();
    }
    
    /**
     * True only when the launching intent carries requestCodeString with the value 103. A missing
     * extra or any other value gives false.
     */
    public boolean isFromRegActivity() {
        final Intent i = getIntent();
        if (i.hasExtra(requestCodeString)) {
            return 103 == i.getIntExtra(requestCodeString, -1);
        }
        return false;
    }

    /**
     * Shared by the two account image buttons. Each array is a 4x5 color matrix: the pressed one
     * keeps every channel but adds -50 to red, green and blue, darkening the image, and the other
     * is the identity. Any action other than ACTION_DOWN, MOVE included, restores the normal look.
     */
    public static final OnTouchListener mButttonTouchListener = new OnTouchListener() {
        
        public final float BT_SELECTED[] = new float[] {
            1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0,
        };
        public final float BT_NOT_SELECTED[] = new float[] {
            1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0,
        };
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ImageView btn = (ImageView) v;
                btn.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                btn.setImageDrawable(btn.getDrawable());
            }
            else {
                ImageView btn = (ImageView) v;
                btn.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                btn.setImageDrawable(btn.getDrawable());
            }
            // Returning false leaves the event unconsumed, so the button's click listener still
            // runs.
            return false;
        }
        
    };

    /**
     * Finishes the screen when a login share token reports VALID; every other event is ignored.
     */
    @Override
    public void onLoginShareEvent(Token token) {
        LoginShareEvent event = token.mEvent;
        if(event==LoginShareEvent.VALID){
            finish();
        }
        
    }

}
