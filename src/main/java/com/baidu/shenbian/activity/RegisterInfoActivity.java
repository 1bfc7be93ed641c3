/*
 * Collects a nickname, sex and avatar after registration and submits them to the server. Setup
 * fills the nickname from the passport, masks the phone number and opens the keyboard after a
 * short delay. A photo from the album or camera is shown in the image view. On submit, the image
 * view's drawable is written to a cache file and posted with name and sex through an asynchronous
 * action. Its callback finishes the screen with RESULT_OK whether or not the save succeeded, as
 * the skip button does.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.content.FileBody;

public class RegisterInfoActivity extends BaseActivity implements
		OnClickListener {
	private ImageView mUserPhotoImageView;
	private Bitmap mBitmap;
	private EditText mUserNickName;
	private TextView mTellPhone;
	private RadioGroup mSexSelectRadioGroup;
	private RadioButton mFemaleRadioButton;
	private Button mRegButton;
	private ProgressBar mRegProgressBar;
	/**
	 * Starts as MALE to match the radio group, which initLayout checks on male; the listener keeps
	 * it in step and it is posted as the decimal string "1" or "2".
	 */
	private int mSex = MALE;// 性别标志
	private static final int MALE = 1;// 男性
	private static final int FEMALE = 2;// 女性
	public static final int CAPTURED_FROM_CAMERA = 1;// 调用系统摄像
	public static final int PICKED_FROM_ALBUM = 2;// 调用系统相册
	public static final int RESULTCODE = 100;
	/**
	 * Bytes of the last chosen image: the raw file bytes from the album, or a JPEG re-encoding of
	 * the camera bitmap.
	 */
	private byte[] mContent;
	/**
	 * Shows the main view once layout is ready and switches to its loading state when a submit
	 * starts.
	 */
	private LoadingViewInterface mNormalLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initIntentData() {

	}

	@Override
	public void connect() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.register_info);
		initTitle();
		mNormalLoadingView = new NormalLoadingView(this);
		mUserPhotoImageView = (ImageView) findViewById(R.id.reg_user_image);
		mUserPhotoImageView.setOnClickListener(this);
		mUserNickName = (EditText) findViewById(R.id.reg_pet_name);
		mUserNickName.setText(AndroidPassport.getPassport()
				.getUserName());
		mTellPhone = (TextView) findViewById(R.id.reg_phone_numble);
		String phoneNum = AndroidPassport.getPassport()
				.getPhoneNum();
		if (!Util.isEmpty(phoneNum) && Util.isMobileNo(phoneNum)) {
			// Keeps the first three and last four characters, so 13812345678 is shown as
			// 138****5678; an empty or non-mobile number leaves the view's text unchanged.
			phoneNum = phoneNum.substring(0, 3) + "****"
					+ phoneNum.substring(7, 11);
			mTellPhone.setText(phoneNum);
		}
		mSexSelectRadioGroup = (RadioGroup) findViewById(R.id.sex_select);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.female);
		mSexSelectRadioGroup.check(R.id.male);
		mSexSelectRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked button is looked up by id and compared by reference with the
						// female button; any other id, including the male one, maps to MALE.
						RadioButton radioButton = (RadioButton) findViewById(checkedId);
						if (radioButton == mFemaleRadioButton) {// 女性
							mSex = FEMALE;
						} else {
							mSex = MALE;
						}
					}
				});

		mRegButton = (Button) findViewById(R.id.reg_complete_btn);
		mRegButton.setOnClickListener(this);
		mUserNickName.requestFocus();
		// The task runs once, 300 ms later, on the Timer's background thread rather than straight
		// away during layout.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mUserNickName, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 300);
		mRegProgressBar = (ProgressBar) findViewById(R.id.reg_progressbar);
		mNormalLoadingView.showMainView();
	}

	/* 顶层UI初始化 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.base_title_tv);
		title.setText(getString(R.string.complete_information));
		TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
		// Hidden, so skip on the right is the only title action.
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setText(getString(R.string.login));
		TitleButtonView RightButton = (TitleButtonView) findViewById(R.id.rightTBV);
		RightButton.setText(getString(R.string.ignore));
		RightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skipping returns the same RESULT_OK as a completed save, so the caller cannot
				// tell them apart by result code.
				setResult(RESULT_OK);
				finish();

				closeSoftKeyboard();

			}
		});
	}

	/**
	 * 向用户界面提供刷新方法。
	 */
	@Override
	public void refreshView() {
		connect();
	}

	/**
	 * Uses the nickname field's window token, so it needs initLayout to have run first.
	 */
	private void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUserNickName.getWindowToken(), 0); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeSoftKeyboard();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; on a cancelled pick the data intent can be null, and the
		// exception is caught, leaving the old image.
		ContentResolver resolver = getContentResolver();
		if (requestCode == PICKED_FROM_ALBUM) {
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				// The stream is fully read into bytes and closed by readStream before the bytes
				// are decoded.
				mContent = RegisterInfoActivity.readStream(resolver
						.openInputStream(Uri.parse(originalUri.toString()))); // 读取图片字节
				mBitmap = RegisterInfoActivity.getPicFromBytes(mContent, null);
				mUserPhotoImageView.setImageBitmap(mBitmap);
			} catch (Exception e) {
			}
		} else if (requestCode == CAPTURED_FROM_CAMERA) {
			try {
				super.onActivityResult(requestCode, resultCode, data);
				// The camera returns its picture as a Bitmap under the "data" extra, since no
				// output Uri is passed to it.
				mBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 100 to fill mContent.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				mContent = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs outside the try, so after a failure the view shows whatever mBitmap held
			// before, which may be null.
			mUserPhotoImageView.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Returns null for null bytes; opts is optional and selects the decode overload.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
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
	 * Copies in 1024-byte chunks until read returns -1, e.g. 2500 bytes arrive as 1024, 1024 and
	 * 452, then closes both streams, including the caller's.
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

	/**
	 * Success and failure both finish with RESULT_OK; failure shows the server's error message
	 * first. The button and progress bar are then restored.
	 */
	private ModelCallBack mCallBackListener = new ModelCallBack() {
		@Override
		public void setModel(BaseModel model, ModelCallBackStatus status,
				RequestAdapter requestAdapter) {
			if (model.isRightModel()) {
				setResult(RESULT_OK);
				finish();

				closeSoftKeyboard();
			} else {
				Util.showToast(RegisterInfoActivity.this, model.getErrMsg());
				setResult(RESULT_OK);
				finish();

				closeSoftKeyboard();
			}
			mRegButton.setVisibility(View.VISIBLE);
			mRegProgressBar.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mUserPhotoImageView) {
			// 先验证手机是否有sdcard
			String status = Environment.getExternalStorageState();
			// The picture dialog is only offered when external storage is mounted; otherwise a
			// toast is shown and nothing else happens.
			if (!status.equals(Environment.MEDIA_MOUNTED)) {
				Util.showToast(RegisterInfoActivity.this,
						getString(R.string.not_SD));
				return;
			}
			final CharSequence[] items = {
					getString(R.string.photo_album),
					getString(R.string.take_photo) };
			AlertDialog dlg = new AlertDialog.Builder(RegisterInfoActivity.this)
					.setTitle(getString(R.string.select_picture))
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// item 为 1 时调用系统相机拍照, 否则从系统相册选取图片
							if (item == 1) {
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(i, CAPTURED_FROM_CAMERA);
							} else {
								Intent i = Util.getPhotoPickIntent();
								startActivityForResult(i, PICKED_FROM_ALBUM);
							}
						}
					}).create();
			dlg.show();
		}
		if (v == mRegButton) {
			// An empty nickname blocks the submit with a prompt and sends nothing.
			if (Util.isEmpty(mUserNickName.getText().toString())) {
				Util.showToast(RegisterInfoActivity.this,
						getString(R.string.input_nickname));
			} else {
				mNormalLoadingView.showLoadingView();
				final BaseAction mAction = ActionFactory
						.getAction("modify_infomation");
				mAction.setActionHttpPost();
				// The upload uses whatever drawable the view currently shows rather than mBitmap
				// or mContent.
				Drawable drawableTemp = mUserPhotoImageView.getDrawable();
				if (null != drawableTemp) {
					Bitmap BitmapTemp = Util.drawableToBitmap(drawableTemp);
					if(BitmapTemp != null){
					// Saves the image as user_image.jpg under the user image cache path; the next
					// line builds the same path by joining the two strings directly.
					Util.writeToFile(BitmapTemp, PathConfig.USER_IMAGE_CACHE,
							"user_image.jpg");
					}
					File f = new File(PathConfig.USER_IMAGE_CACHE
							+ "user_image.jpg");
					// The file is attached as the "pic" part only when it exists at this path.
					if (f.exists()) {
						FileBody fb = new FileBody(f);
						mAction.addFileBody("pic", fb);
					}
				}
				mAction.addPostParams("name", mUserNickName.getText().toString());
				// mSex is sent as a string, e.g. 2 becomes "2".
				mAction.addPostParams("sex", mSex+"");
				mAction.addModelCallBack(mCallBackListener);
				// The request runs asynchronously, and mCallBackListener receives the result.
				ActionController.asyncConnect(mAction);
				// The button stays hidden, with the progress bar showing, until the callback swaps
				// them back.
				mRegButton.setVisibility(View.GONE);
				mRegProgressBar.setVisibility(View.VISIBLE);
			}
		}

	}
}
