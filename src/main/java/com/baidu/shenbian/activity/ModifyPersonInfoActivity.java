/*
 * Android screen where the signed-in user edits a profile: nickname, sex, photo, address, phone,
 * and whether posts sync to Sina and RenRen. On create it sends two async requests, one for the
 * profile and one for address and phone, and their callbacks fill the form. A photo picked from
 * the album or taken with the camera is kept both as encoded bytes (mContent) and as a Bitmap; the
 * Bitmap is recycled on pause and rebuilt from the bytes on resume. Saving checks the nickname and
 * phone, then posts the profile with the photo file and sends address and phone in a second
 * request. When the profile reply succeeds, the screen stores the sync flags, finishes with
 * RESULT_OK and logs in again with the saved credentials, reusing the same callback for the login
 * reply.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.UserAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.model.UserInfoModel;
import com.baidu.shenbian.model.bundle.UserBundleModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.content.FileBody;

public class ModifyPersonInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The
	 * account-bind screen uses code 100, which onActivityResult does not handle.
	 */
	public static final int CAPTURED_FROM_CAMERA = 1;
	public static final int PICKED_FROM_ALBUM = 2;
	private LoadingViewInterface mNormalLoadingView;
	private EditText mUserNickName;
	private ImageView mUserPhotoImageView;
	private RelativeLayout mModifaPicIconLayout;
	private LinearLayout mSynLayout;
	private Button mRegButton;
	private ProgressBar mRegProgressBar;
	private EditText mAddressEditText;
	private EditText mTelEditText;
	private LinearLayout mSexSelectLayout;
	private RadioGroup mSexSelectRadioGroup;
	private RadioButton mFemaleRadioButton;
	private LinearLayout mPhoneLayout;
	private Bitmap mBitmap;
	/**
	 * MALE and FEMALE go to the server as the "sex" value "1" or "2", the same strings the profile
	 * reply is read with.
	 */
	private static final int MALE = 1;
	private static final int FEMALE = 2;
	private int mSex = MALE;
	private UserInfoModel mUserInfoModel;
	private CheckBox mCheckBoxForRenRen;
	private CheckBox mCheckBoxForSina;
	/**
	 * Encoded bytes of the last picked or captured photo. They outlive onPause, so onResume can
	 * rebuild the recycled Bitmap from them.
	 */
	private byte[] mContent;

	/**
	 * Handles the profile reply. A valid reply fills nickname, sex, sync boxes and photo, then
	 * shows the main view; any other reply shows the error view. In both cases the nickname field
	 * gets focus and the keyboard is requested.
	 */
	private ModelCallBack mGetUserInfoCallBackListener = new ModelCallBack() {

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter arg2) {
			if (baseModel.isRightModel()) {
				mUserInfoModel = (UserInfoModel) baseModel;
				if (!Util.isEmpty(mUserInfoModel.getUserName())) {
					mUserNickName.setText(mUserInfoModel.getUserName());
				}
				String sex = mUserInfoModel.getUserSex();
				if (!Util.isEmpty(sex)) {
					// Only "1" and "2" change the selection; any other value keeps the male choice
					// set in initLayout.
					if ("1".equals(sex)) {
						mSexSelectRadioGroup.check(R.id.male);
						mSex = MALE;
					} else if ("2".equals(sex)) {
						mSex = FEMALE;
						mSexSelectRadioGroup.check(R.id.female);
					}
				}
				
				// The Sina box is checked only when the account is bound and sync is on, both "1".
				// Checking it runs its change listener, which tests App.isSinaBind() and unchecks
				// the box again if that reports no binding.
				String isSinaBind = mUserInfoModel.getIsSinaBind();
				if (!Util.isEmpty(isSinaBind)) {
					if ("1".equals(isSinaBind)) {
						MyLog.ii("ModifyPersonInfoActivity", App.sAccountModel.isSinaBind);
						String isSinaSync = mUserInfoModel.getIsSinaSync();
						if (!Util.isEmpty(isSinaSync)) {
							if("1".equals(isSinaSync)){
								mCheckBoxForSina.setChecked(true);
							}
						}
					}
				}
				
				
				String isRenRenBind =  mUserInfoModel.getIsRenRenBind();
				if(!Util.isEmpty(isRenRenBind)){
					if("1".equals(isRenRenBind)){
						String isRenRenSync = mUserInfoModel.getIsRenRenSync();
						if(!Util.isEmpty(isRenRenSync)){
							if("1".equals(isRenRenSync)){
								mCheckBoxForRenRen.setChecked(true);
							}
						}
					}
				}
				
				String head = mUserInfoModel.getUserHead();
				// The photo is loaded from the head URL straight into the image view, so on save
				// it is uploaded back through the view's drawable unless the user picks a new one.
				ImageViewLoader.getInstance().download(head, mUserPhotoImageView);
				mNormalLoadingView.showMainView();
			}else {
				mNormalLoadingView.showLoadingErrView();
			}
			mUserNickName.requestFocus();
			// The keyboard request runs on the Timer's own thread after 300 ms, not at once on the
			// UI thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
		        public void run() {
		          InputMethodManager inputManager = 
		              (InputMethodManager)ModifyPersonInfoActivity.this.getSystemService(
		                  Context.INPUT_METHOD_SERVICE);
		          inputManager.showSoftInput(mUserNickName, 2);
		          inputManager.toggleSoftInput(2, 1);
		        }
		      }, 300);
		}
	};

	/**
	 * Serves two replies: the modify-information reply and, after a successful save, the login
	 * reply, told apart by type.
	 */
	private ModelCallBack mCallBackListener = new ModelCallBack() {

		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter requestAdapter) {
			// The reply of the login below only stores the new session; it must not save and log
			// in again.
			if (baseModel instanceof PassportLoginModel) {
				PassportHelper.getPassportHelper().setLoginResult((PassportLoginModel) baseModel);
				return;
			}
			// finish() does not end this method, so the login below still runs after the screen is
			// closing.
			if (baseModel.isRightModel()) {
				App.setSinaSync(mCheckBoxForSina.isChecked());
				App.setRenrenSync(mCheckBoxForRenRen.isChecked());
				setResult(RESULT_OK);
				finish();

				AndroidPassport.getPassport().setUserName(App.getPreference().getUsrName());
				AndroidPassport.getPassport().setPassword(App.getPreference().getUsrPwd());
				// This same listener becomes the login callback; it stores the login reply (see
				// above).
				AndroidPassport.getPassport().setLoginCallBack(mCallBackListener);
				PassportHelper.getPassportHelper().doLogin();
			}

			// Reached for every modify reply, success or failure, so the save button comes back
			// after a failed save.
			mRegButton.setVisibility(View.VISIBLE);
			mRegProgressBar.setVisibility(View.GONE);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connect();
		App.USER_BEHAVIOR.add("homepage_more_edit_click");
	}

	/**
	 * The drawable is cleared before recycling so the view never draws a recycled Bitmap; mContent
	 * is kept for onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		closeSoftKeyboard();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mUserPhotoImageView.setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds only after onPause recycled the photo; on the first resume mContent is still
		// null and nothing happens.
		if (mBitmap == null && mContent != null) {
			mBitmap = getPicFromBytes(mContent, null);
			if (mBitmap != null) {
				mUserPhotoImageView.setImageBitmap(mBitmap);
			}
		}
	}
	private void closeSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUserNickName.getWindowToken(), 0);
	}

	/**
	 * Starts two independent async requests, each with its own callback: the full profile, and a
	 * UserAction for App.USER_ID that fills address and phone when its reply holds a user model.
	 */
	@Override
	public void connect() {
		BaseAction mAction = ActionFactory.getAction("get_user_information");
		mAction.addModelCallBack(mGetUserInfoCallBackListener);
		ActionController.asyncConnect(mAction);//连接
		
		UserAction userAction = new UserAction(App.USER_ID);
		userAction.setBduss(PassportHelper.getBduss());
		userAction.addModelCallBack(new ModelCallBack(){
			@Override
			public void setModel(BaseModel baseModel,
					ModelCallBackStatus status, RequestAdapter requestAdapter) {
				if(baseModel.isRightModel()){
					UserBundleModel userBundleModel = (UserBundleModel)baseModel;
					if(userBundleModel.userModel != null){
						mAddressEditText.setText(userBundleModel.userModel.address);
						mTelEditText.setText(userBundleModel.userModel.mobilePhone);
					}
				}
			}
		});
		ActionController.asyncConnect(userAction);
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.register_info);
		initTitle();
		mNormalLoadingView = new NormalLoadingView(this);
		mUserPhotoImageView = (ImageView) findViewById(R.id.reg_user_image);
		mModifaPicIconLayout = (RelativeLayout) findViewById(R.id.modifa_pic_icon_layout);
		mModifaPicIconLayout.setOnClickListener(this);
		mUserNickName = (EditText) findViewById(R.id.reg_pet_name);
		mAddressEditText = (EditText) findViewById(R.id.reg_address);
		mTelEditText = (EditText) findViewById(R.id.reg_tel);
		mSexSelectLayout = (LinearLayout) findViewById(R.id.sex_select_layout);
		// The sex controls are hidden, yet mSex is still posted on save, taking its value from the
		// profile reply.
		mSexSelectLayout.setVisibility(View.GONE);
		mSexSelectRadioGroup = (RadioGroup) findViewById(R.id.sex_select);
		mSexSelectRadioGroup.setVisibility(View.GONE);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.female);
		// The male choice is checked before the listener is set, so this call does not run it;
		// mSex already starts as MALE.
		mSexSelectRadioGroup.check(R.id.male);
		mSexSelectRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the female button counts as male.
						RadioButton radioButton = (RadioButton) findViewById(checkedId);
						if (radioButton == mFemaleRadioButton) {
							mSex = FEMALE;
						} else {
							mSex = MALE;
						}

					}
				});
		mSynLayout = (LinearLayout) findViewById(R.id.syn_layout);
		mSynLayout.setVisibility(View.VISIBLE);
		
		mCheckBoxForRenRen = (CheckBox) findViewById(R.id.btn_renren_settings);
		mCheckBoxForRenRen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checking the box without a RenRen binding shows a toast, opens the bind screen
				// with platform 1 and unchecks the box; the uncheck re-enters this listener with
				// false and does nothing. The Sina box works the same with platform 2.
				if(isChecked){
					if(!App.isRenrenBind()){
						Util.showToast(ModifyPersonInfoActivity.this, ModifyPersonInfoActivity.this.getString(R.string.has_bind_renren_yet));
						gotoAccountBind(1);
						App.USER_BEHAVIOR.add("renrenshare_into");
						mCheckBoxForRenRen.setChecked(false);
					}
				}
			}
		});

		mCheckBoxForSina = (CheckBox) findViewById(R.id.btn_sina_settings);
		mCheckBoxForSina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
				MyLog.ii("++ModifyPersonInfoActivity", App.sAccountModel.isSinaBind);
                    if(!App.isSinaBind()){
					Util.showToast(ModifyPersonInfoActivity.this, ModifyPersonInfoActivity.this.getString(R.string.not_bind_sina));
					gotoAccountBind(2);
					App.USER_BEHAVIOR.add("sinashare_into");
					mCheckBoxForSina.setChecked(false);
                    }
				}
			}
		});
		
		mRegButton = (Button) findViewById(R.id.reg_complete_btn);
		mRegButton.setText(getString(R.string.save));
		mRegButton.setOnClickListener(this);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mPhoneLayout.setVisibility(View.GONE);
		mRegProgressBar = (ProgressBar) findViewById(R.id.reg_progressbar);
		// The loading view stays until the profile reply arrives and shows either the main or the
		// error view.
		mNormalLoadingView.showLoadingView();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.base_title_tv);
		title.setText(getString(R.string.complete_information));

		TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
		leftButton.setBackgroundResource(R.drawable.back_btn_background);
		leftButton.setText(R.string.back);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notifaBack();
			}
		});

		// The right title button gets a label but stays invisible, so the screen offers only the
		// back action.
		TitleButtonView RightButton = (TitleButtonView) findViewById(R.id.rightTBV);
		RightButton.setText(getString(R.string.ignore));
		RightButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Confirm closes the screen without saving; cancel only dismisses the dialog.
	 */
	private void notifaBack() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.prompt));
		ab.setMessage(getString(R.string.person_info_is_not_save));
		ab.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		ab.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		ab.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();

		// Album pick: the whole stream is read into mContent and decoded. Any exception is
		// swallowed, leaving the view unchanged; a decode that returns null clears the view.
		if (requestCode == PICKED_FROM_ALBUM && resultCode == RESULT_OK) {
			try {
				Uri originalUri = data.getData();
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));
				mBitmap = getPicFromBytes(mContent, null);
				mUserPhotoImageView.setImageBitmap(mBitmap);
			} catch (Exception e) {
			}

		} else if (requestCode == CAPTURED_FROM_CAMERA && resultCode == RESULT_OK) {
			try {
				super.onActivityResult(requestCode, resultCode, data);
				mBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				mContent = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mUserPhotoImageView.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Returns null when bytes is null; opts is optional and picks which decodeByteArray overload
	 * runs.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	 * exception thrown while reading leaves them unclosed.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is shown and the key is consumed, so the activity finishes only when the user
		// confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			notifaBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The picture dialog opens only while external storage is mounted; otherwise a toast is
		// shown.
		if (v == mModifaPicIconLayout) {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Util.showToast(this, getString(R.string.not_SD));
				return;
			}

			final CharSequence[] items = { getString(R.string.photo_album), getString(R.string.take_photo) };

			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(
					getString(R.string.select_picture)).setItems(items,
					new DialogInterface.OnClickListener() {
						// The item index follows the items array: 0 is the album, 1 the camera.
						public void onClick(DialogInterface dialog, int item) {
							// pick from camera
							if (item == 1) {
								// to use camera
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent,
										CAPTURED_FROM_CAMERA);
							} else {

								// to select picture from photo album
								Intent intent = Util.getPhotoPickIntent();
								startActivityForResult(intent,
										PICKED_FROM_ALBUM);
							}

						}
					}).create();
			dlg.show();
		}

		if (v == mRegButton) {
			// Nickname must be non-empty and the phone must pass Util.isMobileNo; the first
			// failing check shows a toast and nothing is sent.
			if (Util.isEmpty(mUserNickName.getText().toString())) {
				Util.showToast(this, getString(R.string.input_nickname));
				return;
			}
			if (!Util.isMobileNo(mTelEditText.getText().toString())) {
				Util.showToast(this, getString(R.string.photo_num_wrong));
				return;
			}

			BaseAction mAction = ActionFactory.getAction("modify_infomation");
			mAction.setActionHttpPost();
			// Whatever the image view shows, new or downloaded, is written to user_image.jpg. The
			// file is attached as "pic" whenever it exists after that write attempt.
			Drawable drawableTemp = mUserPhotoImageView.getDrawable();
			if (drawableTemp != null) {
				Bitmap BitmapTemp = Util.drawableToBitmap(drawableTemp);
				if (BitmapTemp != null) {
					Util.writeToFile(BitmapTemp, PathConfig.USER_IMAGE_CACHE,
							"user_image.jpg");
				}
				File f = new File(PathConfig.USER_IMAGE_CACHE + "user_image.jpg");
				if (f.exists()) {
					FileBody fb = new FileBody(f);
					mAction.addFileBody("pic", fb);
				}
			}
			mAction.addPostParams("name", mUserNickName.getText().toString());
			mAction.addPostParams("sex", "" + mSex);
			// Each sync flag is always sent, "1" when its box is checked and "0" otherwise.
			if (mCheckBoxForRenRen.isChecked()) {
				mAction.addPostParams("renrensync", "1");
			} else {
				mAction.addPostParams("renrensync", "0");
			}
			if (mCheckBoxForSina.isChecked()) {
				mAction.addPostParams("sinasync", "1");
			} else {
				mAction.addPostParams("sinasync", "0");
			}
			mAction.addModelCallBack(mCallBackListener);
			ActionController.asyncConnect(mAction);// 连接

			// The button stays hidden and the progress bar shown until mCallBackListener gets the
			// modify reply.
			mRegButton.setVisibility(View.GONE);
			mRegProgressBar.setVisibility(View.VISIBLE);
			
			String address = mAddressEditText.getText().toString();
			String tel = mTelEditText.getText().toString();
			// Address and phone go in a separate UserAction marked as PUT and sent by HTTP POST.
			// Its reply is ignored, so the save result depends only on the modify request.
			UserAction mUserAction = new UserAction(App.USER_ID);
			mUserAction.setAddress(address);
			mUserAction.setMobilePhone(tel);
			mUserAction.setBduss(PassportHelper.getBduss());
			mUserAction.setReMethodPut();
			mUserAction.setActionHttpPost();
			mUserAction.addModelCallBack(new ModelCallBack(){
				@Override
				public void setModel(BaseModel baseModel,
						ModelCallBackStatus status,
						RequestAdapter requestAdapter) {
				}
			});
			ActionController.asyncConnect(mUserAction);
		}
	}
	/**
	 * Opens the account-bind screen for the given platform code (1 RenRen, 2 Sina, as the checkbox
	 * listeners use them).
	 */
	private void gotoAccountBind(int plat){
		Intent intent = new Intent();
		intent.setClass(this, AccountAuthActivity.class);
		intent.putExtra("account_type", plat);
		startActivityForResult(intent, 100);
	}

	/**
	 * Reloading repeats both requests in connect(), refilling the form from the server.
	 */
	@Override
	public void refreshView() {
		connect();
	}

}
