/*
 * Runs a two-screen photo picker and editor in one activity, swapping layouts with setContentView
 * and tracking the current screen in mCurView for the back key. The main screen checks login and
 * storage, then starts the camera or the gallery. onActivityResult turns the result into a file
 * path, checks its extension, stores it with its source in the inherited takePhotoDataIntentModel
 * and opens the edit screen. The edit screen decodes and shrinks the image, saves a cache copy,
 * and lets the user tap to rotate or pick a bottom-bar filter. Filters run on a worker thread
 * against a copy of mBitmap and hand the result to mHandler, which applies the current rotation on
 * the UI thread before continuing to next().
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.CImage;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.GetPhotoRotate;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoMainActivity extends BaseTakePhotoActivity implements OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; the matching code is also stored as
	 * takePhotoDataIntentModel.photoFrom.
	 */
	public static final int CAPTURED_FROM_CAMERA = 1;
	public static final int PICKED_FROM_ALBUM = 2;
	private static final String TAG = "TakePhotoEditPhotoActivity";

	/**
	 * Values held by mCurView; onKeyDown only intercepts back on the edit screen.
	 */
	private static final int CUR_VIEW_TAKE_PHOTO_MAIN = 1;
	private static final int CUR_VIEW_TAKE_PHOTO_EDIT = 2;

	// file size in KB above which the image is downsampled
	private static final int mMaxImgSize = 50;

	/**
	 * Dialog id used with showDialog and handled in onCreateDialog.
	 */
	private final int LOGIN = 1;

	static {
		// Runs once when the class is initialized, before any instance exists; if the library
		// cannot be loaded, an UnsatisfiedLinkError is thrown and the activity cannot start.
		System.loadLibrary("cimage-jni");
	}

	private Button mUploadFromPhotoButton;
	private Button mUploadFromAlbumButton;

	/**
	 * Either the file URI the camera writes to or the content URI returned by the gallery; getPath
	 * resolves it in onActivityResult.
	 */
	private Uri mImageUri;

	private ImageView mPhotoImageView;

	// 图片原图
	private Bitmap mBitmap;
	/**
	 * Ids of the views inside each bottom-bar item: the clickable image and the marker shown when
	 * that item is selected.
	 */
	private int mButtomBarImageId = R.id.pic_btn;
	private int mButtomBarImageSelectedId = R.id.pic_btn_b;

	// 点击过滤出来的图
	private Bitmap mBmpShow;
	// 点击过滤传过去的图
	private Bitmap mBmpSrc;

	/**
	 * Position of the chosen bottom-bar item, read from its tag; selects the case in imageFilter.
	 */
	private int mFilterIndex;
	private LinearLayout mBottomBarLayout;

	private GetPhotoRotate mGetPhotoRotate = new GetPhotoRotate();
	/**
	 * Rotation applied to each new filter result in mHandler; reset to 0 on entering the edit
	 * screen and when the original is restored.
	 */
	private int mCurRotate = 0;
	/**
	 * Rebuilt each time the edit screen opens; imageFilter shows it, mHandler hides it, and onStop
	 * dismisses it.
	 */
	private ProgressDialog mMyDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// On the edit screen, back returns to the main screen and the key is consumed instead of
		// leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurView == CUR_VIEW_TAKE_PHOTO_EDIT) {
			showTakePhotoMain();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which showTakePhotoMain calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showTakePhotoMain();
	}

	private int mCurView = CUR_VIEW_TAKE_PHOTO_MAIN;

	/**
	 * Order matters: the layout must be set before views are looked up, initLayouts must fill
	 * mPhotoImageView and mBottomBarLayout before initData and setBottomBarClickListener use them,
	 * and the dialog must exist before any filter runs.
	 */
	public void showTakePhotoEdit() {
		mCurView = CUR_VIEW_TAKE_PHOTO_EDIT;
		mCurRotate = 0;
		mGetPhotoRotate.reset();
		mMyDialog = new ProgressDialog(this);
		mMyDialog.setTitle("正在处理...");
		mMyDialog.setMessage("滤镜处理中...");
		mMyDialog.setCancelable(false);
		setContentView(R.layout.take_photo_upload_layout);
		initEditTitle();
		initLayouts();
		initData();
		setBottomBarClickListener(this);
		App.USER_BEHAVIOR.add("photobutton_selpic_into");
	}

	public void showTakePhotoMain() {
		mCurView = CUR_VIEW_TAKE_PHOTO_MAIN;
		// Clears any shop name and id saved in preferences each time the main screen appears.
		App.getPreference().setAddShopName("");
		App.getPreference().setAddShopId("");
		setContentView(R.layout.take_photo_main_layout);
		initTitle();
		initIntentDatas();
		mUploadFromPhotoButton = (Button) findViewById(R.id.btn_upload_from_photo);
		mUploadFromPhotoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Capture requires login, the photo folder to exist or be creatable, and an SD
				// card that is not full, in that order.
				if (!PassportHelper.getPassportHelper().isLogin()) {
					showDialog(LOGIN);
				} else if (!Util.createDir(PathConfig.TAKE_PHOTO_PATH_DEFAULT)) {
					Toast.makeText(TakePhotoMainActivity.this, R.string.WARN_CREAT_FOLDER_FAILED, Toast.LENGTH_LONG).show();
				} else {
					if (Util.isSDCardFull()) {
						Util.showToast(TakePhotoMainActivity.this, "sd卡已满");
					} else {
						uploadFromPhoto();
					}
				}
			}
		});
		mUploadFromAlbumButton = (Button) findViewById(R.id.btn_upload_from_album);
		mUploadFromAlbumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking from the album checks login and SD space but does not create the photo
				// folder.
				if (!PassportHelper.getPassportHelper().isLogin()) {
					showDialog(LOGIN);
				} else {
					if (Util.isSDCardFull()) {
						Util.showToast(TakePhotoMainActivity.this, "sd卡已满");
					} else {
						uploadFromAlbum();
					}
				}
			}
		});
	}

	protected void goTologin() {
		if (!PassportHelper.getPassportHelper().isLogin()) {
			showDialog(LOGIN);
		}
	}

	public void initTitle() {
		TextView title_middle_text = (TextView) findViewById(R.id.base_title_tv);
		title_middle_text.setText(R.string.take_pictrue);
		TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
		title_left_btn.setImageResource(R.drawable.back_icon);
		title_left_btn.setBackgroundResource(R.drawable.back_btn_background);
		title_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
		title_right_btn.setImageResource(R.drawable.back_icon);
		title_right_btn.setVisibility(View.INVISIBLE);
	}

	private void uploadFromPhoto() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write to a new file in the default photo folder; the URI is kept
		// because the result intent may not carry it.
		File out = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
		mImageUri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(imageCaptureIntent, CAPTURED_FROM_CAMERA);
	}

	private void uploadFromAlbum() {
		Intent intent = Util.getPhotoPickIntent();
		startActivityForResult(intent, PICKED_FROM_ALBUM);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the current screen unchanged.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			String imagePath = "";
			if (requestCode == PICKED_FROM_ALBUM) {
				// For the album, the chosen image's URI comes from the result intent; without one
				// nothing happens.
				mImageUri = data.getData();
				if (mImageUri == null) {
					return;
				}
			}

			// If the camera returns a bitmap in the "data" extra, it is written to a new file, and
			// that file is used instead of mImageUri.
			if (data != null && requestCode == CAPTURED_FROM_CAMERA && data.getExtras() != null && data.getExtras().get("data") != null) {
				Bitmap curBitmap = (Bitmap) data.getExtras().get("data");
				String overImagePath = Util.writeToFile(curBitmap, PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
				if (Util.isEmpty(overImagePath)) {
					Toast.makeText(this, "拍照异常", Toast.LENGTH_LONG).show();
					return;
				}
				imagePath = overImagePath;
			}

			if (Util.isEmpty(imagePath)) {
				// Otherwise the path comes from mImageUri: the camera's output file or the picked
				// content URI.
				imagePath = getPath(mImageUri);
			}
			if (imagePath != null) {
				final File file = new File(imagePath);
				if (!file.exists()) {
					Toast.makeText(this, "图片不存在", Toast.LENGTH_LONG).show();
					showTakePhotoMain();
				}
			}
			if (imagePath != null) {
				// The extension is matched anywhere in the lowercased path, so "/DCIM/IMG_1.JPG"
				// passes as ".jpg".
				String imagePathTmp = imagePath.toLowerCase();
				if (imagePathTmp.indexOf(".jpg") == -1 && imagePathTmp.indexOf(".jpeg") == -1 && imagePathTmp.indexOf(".gif") == -1
						&& imagePathTmp.indexOf(".png") == -1) {
					Toast.makeText(this, "仅支持jpg gif png 图片", Toast.LENGTH_LONG).show();
					return;
				}
			}
			takePhotoDataIntentModel.imagePath = imagePath;
			// Stores 1 for camera or 2 for album.
			takePhotoDataIntentModel.photoFrom = requestCode;
			showTakePhotoEdit();
		}
	}

	public String getPath(Uri uri) {
		String path = null;
		try {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
			if (path == null) {
				path = uri.getPath();
			}
		} catch (Exception e) {
			path = "";
		}
		return path;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOGIN:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请您先登录");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent();
					intent.setClass(TakePhotoMainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Tags each item with its position so onClick can recover the filter index. The listener goes
	 * on the inner image, not the item, and every child is cast to RelativeLayout.
	 */
	public void setBottomBarClickListener(OnClickListener mClickListener) {
		int childCount = mBottomBarLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RelativeLayout rlItem = (RelativeLayout) mBottomBarLayout.getChildAt(i);
			rlItem.setTag(i);
			rlItem.findViewById(mButtomBarImageId).setOnClickListener(mClickListener);
		}
	}

	private void initLayouts() {
		mPhotoImageView = (ImageView) findViewById(R.id.photo);
		mPhotoImageView.setOnClickListener(this);
		mBottomBarLayout = (LinearLayout) findViewById(R.id.llayout);
	}

	/**
	 * Measures the file in KB through available(); if opening or reading fails, fileSize stays 0
	 * and the image is decoded at full size.
	 */
	private void initData() {
		int fileSize = 0;
		File f = new File(takePhotoDataIntentModel.imagePath);
		try {
			InputStream is = new FileInputStream(f);
			fileSize = is.available() / 1024;
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (fileSize >= mMaxImgSize) {
			// Integer division happens before the square root. For example, 800 KB gives 800/50 =
			// 16, sqrt 4, so the image decodes at a quarter of its width and height. 120 KB gives
			// 2, sqrt about 1.41, truncated to 1, so there is no sampling.
			int sqr = (int) Math.sqrt(fileSize / mMaxImgSize);
			options.inSampleSize = sqr;
		}
		mBitmap = BitmapFactory.decodeFile(takePhotoDataIntentModel.imagePath, options);
		if (fileSize >= mMaxImgSize) {
			// Only images at or above the threshold also go through Util.resizeBitmap.
			mBitmap = Util.resizeBitmap(mBitmap, 600);
		}

		// If decoding fails, falls back to a bitmap in the "data" extra of the intent that started
		// this activity.
		if (mBitmap == null && getIntent().getExtras() != null && getIntent().getExtras().get("data") != null) {
			mBitmap = (Bitmap) getIntent().getExtras().get("data");
		}
		// The tag keeps the unfiltered bitmap so mHandler case 0 can restore it.
		mPhotoImageView.setTag(mBitmap);
		// Accepts only images where neither side is more than twice the other. For example,
		// 600x1300 fails because 1200 < 1300, and a null bitmap also fails.
		if (mBitmap != null && mBitmap.getWidth() * 2 >= mBitmap.getHeight() && mBitmap.getHeight() * 2 >= mBitmap.getWidth()) {
			Toast toast = Toast.makeText(this, "点击图片可以旋转哦", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset() + 300);
			toast.show();
			// The decoded bitmap replaces the source path with a cache copy; if that write returns
			// null, the activity finishes.
			takePhotoDataIntentModel.imagePath = Util.writeToFile(mBitmap, PathConfig.TAKE_PHOTO_PATH_CACHE, PathConfig.getPicCacheName());
			if (takePhotoDataIntentModel.imagePath != null) {
				mPhotoImageView.setImageBitmap(mBitmap);
			} else
				finish();
		} else {
			Toast.makeText(TakePhotoMainActivity.this, "图片不符合规范，请重新修改图片", Toast.LENGTH_LONG).show();
			// A rejected image sends the user back to the main screen.
			showTakePhotoMain();
		}
	}

	public void initEditTitle() {
		TextView title_middle_text = (TextView) findViewById(R.id.base_title_tv);
		title_middle_text.setText(R.string.edit_pictrue);
		TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
		// The left button returns to the main screen to choose again, and the right button
		// continues.
		title_left_btn.setText(R.string.take_photo_again);
		title_left_btn.setBackgroundResource(R.drawable.back_btn_background);
		title_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				App.USER_BEHAVIOR.add("photobutton_selpic_renew");
				showTakePhotoMain();
			}
		});
		TitleButtonView title_right_btn = (TitleButtonView) findViewById(R.id.rightTBV);
		title_right_btn.setText(R.string.go_on);

		title_right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				App.USER_BEHAVIOR.add("photobutton_selpic_next");
				if (!PassportHelper.getPassportHelper().isLogin()) {
					showDialog(LOGIN);
				}
				else {
					// Saves what the image view currently shows, including any filter and
					// rotation, rather than mBitmap; the new cache path is then used for GPS, time
					// and next().
					Drawable drawableTemp = mPhotoImageView.getDrawable();
					Bitmap BitmapTemp = Util.drawableToBitmap(drawableTemp);
					takePhotoDataIntentModel.imagePath = Util.writeToFile(BitmapTemp, PathConfig.TAKE_PHOTO_PATH_CACHE,
							PathConfig.getPicCacheNameAddFilter());
					MyLog.d(TAG, takePhotoDataIntentModel.imagePath);
					getGpsInfo();
					next();
				}
			}

			// Reads capture location and time from the just-saved file into the model; the
			// location is read without a null check.
			private void getGpsInfo() {
				Location location = Util.getGpsFromPic(takePhotoDataIntentModel.imagePath);
				takePhotoDataIntentModel.time = Util.getTimeFromPic(takePhotoDataIntentModel.imagePath);
				takePhotoDataIntentModel.longitude = String.valueOf(location.getLongitude());
				takePhotoDataIntentModel.latitude = String.valueOf(location.getLatitude());
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmaps held in fields; bitmaps set only on the image view are not tracked
		// here.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		if (mBmpShow != null && !mBmpShow.isRecycled()) {
			mBmpShow.recycle();
		}
		if (mBmpSrc != null && !mBmpSrc.isRecycled()) {
			mBmpSrc.recycle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMyDialog != null) {
			mMyDialog.dismiss();
		}
	}

	/**
	 * Hides every selection marker so onClick can then show just the chosen one.
	 */
	public void initBtn() {
		final int childCount = mBottomBarLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RelativeLayout rlItem = (RelativeLayout) mBottomBarLayout.getChildAt(i);
			rlItem.findViewById(mButtomBarImageSelectedId).setVisibility(View.INVISIBLE);
		}
	}

	public void addFlieterName(int pIndex) {
		int count = mBottomBarLayout.getChildCount();
		// An index equal to count passes this check; getChildAt returns null for it, which the
		// null check below covers.
		if (pIndex > count)
			return;
		if (pIndex < 0)
			return;
		RelativeLayout rlItem = (RelativeLayout) mBottomBarLayout.getChildAt(pIndex);
		if (rlItem != null) {
			// The filter name sent onward is the item's label text.
			takePhotoDataIntentModel.filterName = ((TextView) rlItem.findViewById(R.id.text)).getText().toString();
		}
	}

	@Override
	public void onClick(View v) {
		// All bottom-bar images share one id, so the id identifies a filter click, and the parent
		// is the tagged item.
		if (v.getId() == mButtomBarImageId) {
			initBtn();
			RelativeLayout rl = (RelativeLayout) v.getParent();
			rl.findViewById(mButtomBarImageSelectedId).setVisibility(View.VISIBLE);
			mFilterIndex = (Integer) rl.getTag();
			addFlieterName(mFilterIndex);
			imageFilter();
		} else if (v == mPhotoImageView) {
			// Marks the photo as rotated. Each tap rotates whatever is displayed by 90 degrees,
			// filtered or not.
			takePhotoDataIntentModel.round = "1";
			Drawable drawableTemp = mPhotoImageView.getDrawable();
			Bitmap BitmapTemp = Util.drawableToBitmap(drawableTemp);
			BitmapTemp = Util.rotateBitmap(BitmapTemp, 90.0F);
			mPhotoImageView.setImageBitmap(BitmapTemp);
			// Takes the rotation later applied to filter results from mGetPhotoRotate.
			mCurRotate = mGetPhotoRotate.getRotate();
		}
	}

	/**
	 * The dialog is shown on the UI thread before the worker starts. The worker filters a copy, so
	 * mBitmap itself is never changed; if that copy runs out of memory, it returns without sending
	 * a message.
	 */
	public void imageFilter() {
		mMyDialog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					mBmpSrc = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				catch (OutOfMemoryError e) {
					return;
				}
				// Index 0 and unknown indexes send message 0 to restore the original; 1 to 17 each
				// apply one CImage filter, store it in mBmpShow and send 1.
				switch (mFilterIndex) {
				case 0:
					mHandler.sendEmptyMessage(0);
					break;
				case 1:
					mBmpShow = CImage.lightPurple(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 2:
					mBmpShow = CImage.general(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 3:
					mBmpShow = CImage.StyleYiZhou(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 4:
					mBmpShow = CImage.paradise(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 5:
					mBmpShow = CImage.pollitan(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 6:
					mBmpShow = CImage.kirdeluxe(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 7:
					mBmpShow = CImage.lomo(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 8:
					mBmpShow = CImage.valentinemartini(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 9:
					mBmpShow = CImage.nashville(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 10:
					mBmpShow = CImage.toyCamera(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 11:
					mBmpShow = CImage.lomoD(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 12:
					mBmpShow = CImage.BPY(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 13:
					mBmpShow = CImage.polariod(mBmpSrc, TakePhotoMainActivity.this);
					mHandler.sendEmptyMessage(1);
					break;
				case 14:
					mBmpShow = CImage.grayscale(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 15:
					mBmpShow = CImage.HJ(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 16:
					mBmpShow = CImage.skinBeautiful(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				case 17:
					mBmpShow = CImage.denoise(mBmpSrc);
					mHandler.sendEmptyMessage(1);
					break;
				default:
					mHandler.sendEmptyMessage(0);
					break;
				}
			}
		};
		thread.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views that the worker thread must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Restores the original from the tag and resets rotation, so earlier taps to
				// rotate are dropped.
				mPhotoImageView.setImageBitmap((Bitmap) mPhotoImageView.getTag());
				mCurRotate = 0;
				mGetPhotoRotate.reset();
				if (mMyDialog != null) {
					mMyDialog.hide();
				}

				break;
			case 1:
				if (mBmpShow != null && !mBmpShow.isRecycled()) {
					// Rotates the new filter output by mCurRotate so it matches the rotation
					// already applied. The dialog is hidden rather than dismissed so imageFilter
					// can show it again.
					mBmpShow = Util.rotateBitmap(mBmpShow, mCurRotate);
					mPhotoImageView.setImageBitmap(mBmpShow);
				}
				if (mMyDialog != null) {
					mMyDialog.hide();
				}
				break;
			default:
				break;
			}
		}
	};
}
