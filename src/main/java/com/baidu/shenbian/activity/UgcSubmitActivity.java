/*
 * Shows the form for posting a photo, or text alone, about a shop item, and submits it through the
 * upload helper. takePhotoDataIntentModel is the shared state: initLayout reads gradeId, classId
 * and imagePath from it to pick the labels and fields. The click handlers, the dialogs and okClick
 * write the user's choices and text back into it. connect starts an asynchronous tag request whose
 * callback fills mAdaptiveView and shows or hides the tag area. okClick copies the fields into the
 * model, starts the upload, caches the shop and finishes; it is reached directly when logged in,
 * or from onActivityResult after the login page returns.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetCommodityDetailModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.uploadpicture.UploadPictureHelper;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AdaptiveMarkView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 返图填写信息。
 */
public class UgcSubmitActivity extends BaseTakePhotoActivity implements
		View.OnClickListener {

	private TextView mTitleContentTextView;
	private TextView mComodityNameTextView;
	private TextView mShopNameTextVIew;
	private ImageView mPictureImageView;
	/**
	 * Only one of the two content fields is in use: each reader picks the with-picture field when
	 * imagePath is non-empty, and the no-picture field otherwise.
	 */
	private EditText mContentEidtTextWithPic;
	private EditText mContentEidtTextNoPic;
	/**
	 * Shown or hidden in opposite pairs by initLayout, depending on whether an image path exists.
	 */
	private RelativeLayout mHasPicEditTextLayout;
	private RelativeLayout mHasNoPicEditTextLayout;
	/**
	 * The icon drawables are switched by Drawable.setLevel, using the IMAGELEVEL constants below.
	 */
	private ImageView mSinaImageView;
	private ImageView mRenRenImageView;
	private ImageView mMarkLikeImageView;
	private AdaptiveMarkView mAdaptiveView;
	private LinearLayout mMarkLayout;
	private ProgressBar mMarkProgressBar;

	private ImageView mVoiceImageViewWithPic;
	private ImageView mVoiceImageViewNoPic;
	private LinearLayout mSynLayout;

	private TextView mNotLoginNotifaTextView;

	private UploadPictureHelper mUploadPictureHelper;
	private Bitmap mBitmap;
	/**
	 * Static and empty until initLayout loads them from resources; the like toggle in onClick
	 * compares the post text against these.
	 */
	private static String LIKE = "";
	private static String UNLIKE = "";

	private TextView mCommodityPriceTextView;
	private EditText mCommodityPriceEditText;

	/**
	 * Assigned only when the commodity-detail callback receives a valid model.
	 */
	private GetCommodityDetailModel mGetCommodityDetailModel;

	/**
	 * Each level mirrors the matching isSinaSns or isRenRenSns flag in the model; every place that
	 * changes one also changes the other.
	 */
	private int mSinaImageLevel;
	private int mRenRenImageLevel;
	/**
	 * Levels: 0 is not bound, 1 is bound but not syncing, and 2 is bound and syncing; only level 2
	 * sets the model's share flag to true.
	 */
	private final int IMAGELEVEL_SYNC = 2;
	private final int IMAGELEVEL_NOT_SYNC = 1;
	private final int IMAGELEVEL_NOT_BIND = 0;
	/**
	 * The bottom button repeats the title's right button: it submits when logged in and opens the
	 * login page otherwise.
	 */
	private Button mSubmitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title views are looked up by id, so the content view must already be set when
		// initTitle runs.
		App.getApp().autoSns(this);
		initTitle();
		mUploadPictureHelper = new UploadPictureHelper(this);
		App.USER_BEHAVIOR.add("completeInfo_into");
		// mCallBack is a field initializer, so it already exists when connect registers it here.
		connect();
	}

	/**
	 * The right button's label reflects the login state at creation and is not refreshed, but its
	 * click handler checks isLogin again on every tap.
	 */
	public void initTitle() {
		mTitleContentTextView = (TextView) findViewById(R.id.base_title_tv);
		mTitleContentTextView.setText(R.string.upload);
		TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleLeftButtonView
				.setBackgroundResource(R.drawable.back_btn_background);
		TitleButtonView titleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		if (PassportHelper.getPassportHelper().isLogin()) {
			titleRightButtonView.setText(R.string.submit);
		} else {
			titleRightButtonView.setText(R.string.login_and_share);
		}
		titleRightButtonView.setBackgroundResource(R.drawable.button_clicked);
		titleRightButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PassportHelper.getPassportHelper().isLogin()) {
					App.USER_BEHAVIOR.add("photocommit_desc_commit");
					okClick();
				} else {
					BaseStatisticsHelper.getBaseStatisticsHelper()
							.doStatisticsClickLastLoginShare();
					// The 0 here matches the request code that onActivityResult treats as a
					// finished login, where the submission then resumes.
					PassportHelper.getPassportHelper().gotoLoginPage(
							UgcSubmitActivity.this, 0);
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSinaSyncStatus();
		showRenrenSyncStatus();
	}

	/**
	 * Derives one of three states. For example, a bound account with sync off gives level 1 and
	 * isSinaSns false, so the post is not shared there unless the user taps the icon.
	 */
	private void showSinaSyncStatus() {
		if (!App.isSinaBind()) {
			mSinaImageLevel = IMAGELEVEL_NOT_BIND;
			takePhotoDataIntentModel.isSinaSns = false;
		} else if (!App.isSinaSync()) {
			mSinaImageLevel = IMAGELEVEL_NOT_SYNC;
			takePhotoDataIntentModel.isSinaSns = false;
		} else {
			mSinaImageLevel = IMAGELEVEL_SYNC;
			takePhotoDataIntentModel.isSinaSns = true;
		}
		// The image view must already hold a drawable, or getDrawable returns null here.
		mSinaImageView.getDrawable().setLevel(mSinaImageLevel);
	}

	private void showRenrenSyncStatus() {
		if (!App.isRenrenBind()) {
			mRenRenImageLevel = IMAGELEVEL_NOT_BIND;
			takePhotoDataIntentModel.isRenRenSns = false;
		} else if (!App.isRenrenSync()) {
			mRenRenImageLevel = IMAGELEVEL_NOT_SYNC;
			takePhotoDataIntentModel.isRenRenSns = false;
		} else {
			mRenRenImageLevel = IMAGELEVEL_SYNC;
			takePhotoDataIntentModel.isRenRenSns = true;
		}
		mRenRenImageView.getDrawable().setLevel(mRenRenImageLevel);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.take_photo_submit_layout);

		// Loaded before any click can reach the like toggle, which needs both strings.
		LIKE = getResources().getString(R.string.woxihuan);
		UNLIKE = getResources().getString(R.string.wobuxihuan);
		mComodityNameTextView = (TextView) findViewById(R.id.tv_commondity_name);
		mShopNameTextVIew = (TextView) findViewById(R.id.tv_shop_name);
		mPictureImageView = (ImageView) findViewById(R.id.iv_pic);
		mContentEidtTextWithPic = (EditText) findViewById(R.id.et_content);
		mContentEidtTextWithPic.setOnClickListener(this);
		mContentEidtTextNoPic = (EditText) findViewById(R.id.et_content_no_pic);
		mContentEidtTextNoPic.setOnClickListener(this);
		mSinaImageView = (ImageView) findViewById(R.id.iv_sina);
		mRenRenImageView = (ImageView) findViewById(R.id.iv_renren);
		mCommodityPriceTextView = (TextView) findViewById(R.id.take_photo_price);
		mCommodityPriceEditText = (EditText) findViewById(R.id.correct_et);
		mHasPicEditTextLayout = (RelativeLayout) findViewById(R.id.et_has_pic_layout);
		mHasNoPicEditTextLayout = (RelativeLayout) findViewById(R.id.et_with_no_pic_layout);

		mMarkLikeImageView = (ImageView) findViewById(R.id.mark_like);
		mAdaptiveView = (AdaptiveMarkView) findViewById(R.id.mark_other);
		mMarkLayout = (LinearLayout) findViewById(R.id.comment_mark_layout);
		mMarkProgressBar = (ProgressBar) findViewById(R.id.mark_progressbar);

		// An empty imagePath means a text-only post, so the layout without a picture is used.
		if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
			mHasPicEditTextLayout.setVisibility(View.GONE);
			mHasNoPicEditTextLayout.setVisibility(View.VISIBLE);
		} else {
			mHasPicEditTextLayout.setVisibility(View.VISIBLE);
			mHasNoPicEditTextLayout.setVisibility(View.GONE);
		}
		// 仅该品类加载标签，加载期间显示进度条
		if (takePhotoDataIntentModel.classId != ShareModel.COMMODITY) {
			mMarkLayout.setVisibility(View.GONE);
			mMarkProgressBar.setVisibility(View.GONE);
		} else {
			mMarkProgressBar.setVisibility(View.VISIBLE);
			mMarkLayout.setVisibility(View.GONE);
		}
		// Passes the screen width in pixels to mAdaptiveView before any tags are added to it.
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		mAdaptiveView.setScreenWidth(width);
		mAdaptiveView.setBackgroud(true);
		mMarkLikeImageView.setOnClickListener(this);

		mVoiceImageViewWithPic = (ImageView) findViewById(R.id.voice_with_pic);
		mVoiceImageViewNoPic = (ImageView) findViewById(R.id.voice_no_pic);

		mVoiceImageViewWithPic.setOnClickListener(this);
		mVoiceImageViewNoPic.setOnClickListener(this);
		// Run once here so the share flags in the model are set even before the first onResume.
		showSinaSyncStatus();
		showRenrenSyncStatus();

		mSynLayout = (LinearLayout) findViewById(R.id.syn_layout);
		mNotLoginNotifaTextView = (TextView) findViewById(R.id.login_notifa);
		mSubmitButton = (Button) findViewById(R.id.login_and_share_button);
		mSubmitButton.setOnClickListener(this);

		// Logged-out users see a login notice instead of the sync icons, and the bottom button
		// reads as login-and-share.
		if (PassportHelper.getPassportHelper().isLogin()) {
			mSynLayout.setVisibility(View.VISIBLE);
			mNotLoginNotifaTextView.setVisibility(View.GONE);
			mSubmitButton
					.setText(getResources().getString(R.string.share));
		} else {
			mSynLayout.setVisibility(View.GONE);
			mNotLoginNotifaTextView.setVisibility(View.VISIBLE);
			mSubmitButton.setText(getResources().getString(
					R.string.login_and_share));
		}

		mSinaImageView.setOnClickListener(this);
		mRenRenImageView.setOnClickListener(this);

		// BitmapFactory.decodeFile returns null when the file can't be decoded. In that case the
		// image view keeps its layout default, and onDestroy has nothing to recycle.
		mBitmap = BitmapFactory.decodeFile(takePhotoDataIntentModel.imagePath);
		if (mBitmap != null) {
			mPictureImageView.setImageBitmap(mBitmap);
		}
		// 按分类设置标题文字
		switch (takePhotoDataIntentModel.gradeId) {
		case ShareModel.SHOPING:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.shoping_now));
			break;
		case ShareModel.BEAUTY:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.cosmetology_now));
			break;
		case 103:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.moving_now));
			break;
		case ShareModel.CLUBBING:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.culbing_now));
			break;
		case ShareModel.KTV:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.KTV_now));
			break;
		case ShareModel.COFFEE:
			mMarkLikeImageView.setVisibility(View.GONE);
			mComodityNameTextView.setText(getResources().getString(
					R.string.coffe_now));
			break;
		// The commodity name goes through Util.getString with limit 10 and an ellipsis suffix
		// before it is formatted into the title.
		case ShareModel.EAT:
			String commodity = Util.getString(
					takePhotoDataIntentModel.commondity, 10, "...");
			// Under this grade, only the commodity class shows the like button; queue and other
			// classes hide it.
			if (takePhotoDataIntentModel.classId == ShareModel.COMMODITY) {
				mMarkLikeImageView.setVisibility(View.VISIBLE);
				mComodityNameTextView.setText(String.format(
						getResources().getString(R.string.eating_commodity_now),
						commodity));
			} else if (takePhotoDataIntentModel.classId == ShareModel.QUEUE) {
				mMarkLikeImageView.setVisibility(View.GONE);
				mComodityNameTextView.setText(getResources().getString(
						R.string.queue_now));
			} else {
				mMarkLikeImageView.setVisibility(View.GONE);
				mComodityNameTextView.setText(getResources().getString(
						R.string.eating_now));
			}
			break;
		default:
			break;
		}

		// classId decides what the extra field under the picture captures: a price, a coupon
		// expiry date, a queue size, a name, or nothing.
		switch (takePhotoDataIntentModel.classId) {
		case ShareModel.COMMODITY:
			// 单价
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.the_price_of_the_commodity));
//过滤器
			InputFilter[] Filters = new InputFilter[]{new DigitsKeyListener(false, true),new InputFilter.LengthFilter(8)};
			mCommodityPriceEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mCommodityPriceEditText.setFilters(Filters);
			mCommodityPriceEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR.add("completeInfo_click");
				}
			});
			break;
		case ShareModel.COUPON:
			// 有效期
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.coupon_time));
			// For coupons the field is filled by a date picker, which opens whenever the field
			// gains focus.
			mCommodityPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(mCommodityPriceEditText.isFocused()){
						mCommodityPriceTextView.setInputType(InputType.TYPE_NULL);
						App.USER_BEHAVIOR.add("completeInfo_click");
						showDataPickDialog();
					}
				}
			});
			// Consumes the touch so the field takes focus and cursor placement without the soft
			// keyboard. Returning true keeps the default touch handling from running a second
			// time.
			mCommodityPriceEditText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int inType = mCommodityPriceTextView.getInputType(); // backup the input type  
					mCommodityPriceEditText.setInputType(InputType.TYPE_NULL); // disable soft input  
					mCommodityPriceEditText.onTouchEvent(event); // call native handler  
					mCommodityPriceEditText.setInputType(inType); // restore input type  
					mCommodityPriceEditText.setSelection(mCommodityPriceEditText.getText().length());
					return true;
				}
			});
			break;
		case ShareModel.QUEUE:
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.queue_count));
			// For queues the field is filled by choosing one of three preset counts in a list
			// dialog, which opens when the field gains focus.
			mCommodityPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(mCommodityPriceEditText.isFocused()){
						App.USER_BEHAVIOR.add("completeInfo_click");
						showQueueCountDialog();
					}
				}
			});
			mCommodityPriceEditText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int inType = mCommodityPriceTextView.getInputType(); // backup the input type  
					mCommodityPriceEditText.setInputType(InputType.TYPE_NULL); // disable soft input  
					mCommodityPriceEditText.onTouchEvent(event); // call native handler  
					mCommodityPriceEditText.setInputType(inType); // restore input type  
					mCommodityPriceEditText.setSelection(mCommodityPriceEditText.getText().length());
					return true;
				}
			});
			break;
		case ShareModel.ENV:
			mCommodityPriceTextView.setVisibility(View.GONE);
			mCommodityPriceEditText.setVisibility(View.GONE);
			break;
		// The server, master, activity and performance classes all use a free-text field under the
		// same name label.
		case ShareModel.SERVER:
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.info_name));
			mCommodityPriceEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR.add("completeInfo_click");
				}
			});
			break;
		case ShareModel.MASTER:
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.info_name));
			mCommodityPriceEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App.USER_BEHAVIOR.add("completeInfo_click");
				}
			});
			break;
		case ShareModel.ACTIVITY:
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.info_name));
			break;
		case ShareModel.PERFORMANCE:
			mCommodityPriceTextView.setText(getResources().getString(
					R.string.info_name));
			break;
		default:
			mCommodityPriceTextView.setVisibility(View.GONE);
			mCommodityPriceEditText.setVisibility(View.GONE);
			break;
		}

		// A non-empty chineseName replaces whatever label was chosen above. It does not change
		// visibility, so the env and default cases stay hidden.
		if (!Util.isEmpty(takePhotoDataIntentModel.chineseName)) {
			mCommodityPriceTextView
					.setText(takePhotoDataIntentModel.chineseName);
		}

		// The HTML-stripped name is written back into the model, so okClick later caches this form
		// in preferences. Only the displayed copy is shortened to 15 characters.
		takePhotoDataIntentModel.shopName = Util
				.getNotHtml(takePhotoDataIntentModel.shopName);
		String shopName = Util.getString(takePhotoDataIntentModel.shopName, 15,
				"...");
		mShopNameTextVIew.setText(shopName);
		// The dialog handlers return focus here too. Keeping focus off mCommodityPriceEditText
		// matters because its focus listener opens a dialog for the coupon and queue classes.
		mShopNameTextVIew.requestFocus();
	}

	/**
	 * The field text becomes the chosen label string itself; index 0, 1 and 2 map to the three
	 * preset labels in order.
	 */
	private void showQueueCountDialog() {
		final CharSequence[] items = {
				getResources().getString(R.string.queue_count_5), 
				getResources().getString(R.string.queue_count_10), 
				getResources().getString(R.string.queue_count_15)};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				UgcSubmitActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0) {
					mCommodityPriceEditText.setText(getResources().getString(R.string.queue_count_5));
				} else if(which==1){
					mCommodityPriceEditText.setText(getResources().getString(R.string.queue_count_10));
				} else if(which==2){
					mCommodityPriceEditText.setText(getResources().getString(R.string.queue_count_15));
				}
				// Clearing focus is needed for the next tap to reopen the dialog, since the
				// listener only fires when focus changes.
				mCommodityPriceEditText.clearFocus();
				mShopNameTextVIew.requestFocus();
			}
		});
		// Cancelling with back or an outside tap also returns focus, so a cancelled choice can be
		// retried.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mCommodityPriceEditText.clearFocus();
				mShopNameTextVIew.requestFocus();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens on today's date. The result is written as year-month-day without zero padding, with
	 * the month shifted by one from Calendar's zero-based value; for example, monthOfYear 2 and
	 * dayOfMonth 5 give text ending in "-3-5".
	 */
	protected void showDataPickDialog() {
		// 获得当前的日期
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog date = new DatePickerDialog(UgcSubmitActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mCommodityPriceEditText.setText(year + "-"
								+ (monthOfYear + 1) + "-" + dayOfMonth);
						mCommodityPriceEditText.clearFocus();
						mShopNameTextVIew.requestFocus();
					}
				}, year, monthOfYear, dayOfMonth);
		// The dismiss listener runs after a date is set as well as on cancel, so focus always
		// leaves the field once the dialog closes.
		date.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mCommodityPriceEditText.clearFocus();
				mShopNameTextVIew.requestFocus();
			}
		});
		date.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's pixels, skipping a null or already recycled bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK is the return from the login page, so the submission the
		// user started continues without a second tap.
		if (requestCode == 0
				&& resultCode == RESULT_OK) {
			App.USER_BEHAVIOR.add("photocommit_desc_commit");
			mTitleContentTextView.setText(getResources().getString(
					R.string.upload));
			okClick();
		}
		// 添加顿闻返回监听
		if (requestCode == 1001 && resultCode == 101) {
			if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
				String content = mContentEidtTextNoPic.getText().toString();
				mContentEidtTextNoPic
						.setText(content + data.getStringExtra("msg"));
			} else {
				String content = mContentEidtTextWithPic.getText().toString();
				mContentEidtTextWithPic
						.setText(content + data.getStringExtra("msg"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click matches at most one view, but every check is a separate if, so each one is
		// tested in turn.
		if (v == mSinaImageView) {
			// 未绑定则跳转绑定，否则在同步与未同步状态之间切换
			if (!App.isSinaBind()) {
				Intent intent = new Intent();
				intent.setClass(UgcSubmitActivity.this,
						AccountAuthActivity.class);
				// The account_type extra tells AccountAuthActivity which account to bind: 2 here
				// and 1 for RenRen.
				intent.putExtra("account_type", 2);
				startActivity(intent);
			} else {
				// A bound account is at level 1 or 2, so the toggle flips between those two and
				// never sets level 0.
				if (mSinaImageLevel == IMAGELEVEL_NOT_SYNC) {
					mSinaImageLevel = IMAGELEVEL_SYNC;
					takePhotoDataIntentModel.isSinaSns = true;
					App.USER_BEHAVIOR.add("completeInfo_click_binding_weibo?switch=1");
				} else {
					mSinaImageLevel = IMAGELEVEL_NOT_SYNC;
					takePhotoDataIntentModel.isSinaSns = false;
					App.USER_BEHAVIOR.add("completeInfo_click_binding_weibo?switch=0");
				}
				mSinaImageView.getDrawable().setLevel(mSinaImageLevel);
			}
		}
		if (v == mRenRenImageView) {
			if (!App.isRenrenBind()) {
				// Unlike the Sina branch, this one shows a toast before opening the binding
				// screen.
				Util.showToast(UgcSubmitActivity.this,
						R.string.set_sync_option_yet);
				Intent intent = new Intent();
				intent.setClass(UgcSubmitActivity.this,
						AccountAuthActivity.class);
				intent.putExtra("account_type", 1);
				startActivity(intent);
			} else {
				if (mRenRenImageLevel == IMAGELEVEL_NOT_SYNC) {
					App.USER_BEHAVIOR.add("completeInfo_click_binding_renren?switch=1");
					mRenRenImageLevel = IMAGELEVEL_SYNC;
					takePhotoDataIntentModel.isRenRenSns = true;
				} else {
					App.USER_BEHAVIOR.add("completeInfo_click_binding_renren?switch=0");
					mRenRenImageLevel = IMAGELEVEL_NOT_SYNC;
					takePhotoDataIntentModel.isRenRenSns = false;
				}
				mRenRenImageView.getDrawable().setLevel(mRenRenImageLevel);
			}
		}
		// Toggles a like prefix on the post text. Empty text becomes LIKE with iLike true. Text
		// starting with LIKE loses its first four characters and iLike becomes false. Text that
		// contains LIKE and starts with UNLIKE has its first four characters replaced by LIKE. Any
		// other text gets LIKE prepended with iLike true.
		if (v == mMarkLikeImageView) {
			App.USER_BEHAVIOR.add("completeInfo_click_like");
			String content;
			if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
				content = mContentEidtTextNoPic.getText().toString();
			} else {
				content = mContentEidtTextWithPic.getText().toString();
			}
			if (Util.isEmpty(content)) {
				content = LIKE;
				takePhotoDataIntentModel.iLike = true;
			} else {
				if (content.contains(LIKE)) {
					if (content.startsWith(LIKE)) {
						// Text shorter than four characters that starts with LIKE is left as it
						// is, and iLike is not changed.
						if (content.length() >= 4) {
							content = content.substring(4);
							takePhotoDataIntentModel.iLike = false;
						}
					} else {
						if (content.startsWith(UNLIKE)) {
							content = LIKE + content.substring(4);
						} else {
							takePhotoDataIntentModel.iLike = true;
							content = LIKE + content;
						}
					}
				} else {
					takePhotoDataIntentModel.iLike = true;
					content = LIKE + content;
				}
			}
			// The edited text is written back to the same field it was read from, and the cursor
			// is moved to the end so typing continues after it.
			if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
				mContentEidtTextNoPic.setText(content);
				Editable etext = mContentEidtTextNoPic.getText();
				Selection.setSelection(etext, etext.length());
			} else {
				mContentEidtTextWithPic.setText(content);
				Editable etext = mContentEidtTextWithPic.getText();
				Selection.setSelection(etext, etext.length());
			}
		}
		if (v == mSubmitButton) {
			if (PassportHelper.getPassportHelper().isLogin()) {
				App.USER_BEHAVIOR.add("photocommit_desc_commit");
				okClick();
			} else {
				BaseStatisticsHelper.getBaseStatisticsHelper().doStatisticsClickLastLoginShare();
				PassportHelper.getPassportHelper().gotoLoginPage(
						UgcSubmitActivity.this, 0);
			}
		}
		// Both voice icons start the same input screen; the result handler decides which field
		// receives the text from imagePath.
		if (v == mVoiceImageViewNoPic) {
			Intent i = new Intent();
			i.setClass(UgcSubmitActivity.this, VoiceInputActivity.class);
			startActivityForResult(i, 1001);
		}
		if (v == mVoiceImageViewWithPic) {
			Intent i = new Intent();
			i.setClass(UgcSubmitActivity.this, VoiceInputActivity.class);
			startActivityForResult(i, 1001);
		}

		// Tapping a content field only records a behavior event; editing works as normal.
		if (v == mContentEidtTextNoPic || v == mContentEidtTextWithPic) {
			App.USER_BEHAVIOR.add("completeInfo_click_input");
		}
	}

	/**
	 * Copies the form into the model, checks that text-only posts have content, hands the model to
	 * the upload helper, then caches the shop and closes. Posts with an image may be submitted
	 * with empty text.
	 */
	public void okClick() {
		UgcHelper.disReShowButton();
		// The extra field's value is stored only when the model names it. For coupons the date
		// text is converted by Util.getTime; other classes store the raw text, which is empty when
		// the field is hidden.
		if (takePhotoDataIntentModel.englishName != null) {
			if (takePhotoDataIntentModel.isCoupon()) {
				String time = Util.getTime(mCommodityPriceEditText.getText()
						.toString());
				takePhotoDataIntentModel.englishValue = time;
				System.out.print(time + "..............");
			} else {
				takePhotoDataIntentModel.englishValue = mCommodityPriceEditText
						.getText().toString();
			}
		}

		if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
			takePhotoDataIntentModel.content = mContentEidtTextNoPic.getText()
					.toString();
			// Returning here skips the upload and finish, so the user stays on the form to add
			// text; the failed attempt is logged as suc=0.
			if (Util.isEmpty(takePhotoDataIntentModel.content)) {
				Util.showToast(UgcSubmitActivity.this, getResources()
						.getString(R.string.content_can_not_empty));
				App.USER_BEHAVIOR.add("completeInfo_click_submit?suc=0");
				return;
			}
		} else {
			takePhotoDataIntentModel.content = mContentEidtTextWithPic
					.getText().toString();
		}
		// Upload starts before the preferences are written. All preference writes sit inside the
		// null check.
		mUploadPictureHelper.upload(takePhotoDataIntentModel);
		// The starting activity receives result code 200 once finish runs.
		setResult(200);

		if (App.getPreference() != null) {
			// 缓存上次操作店铺的信息
			App.getPreference().setLastShopInfo(takePhotoDataIntentModel.shopId,
					takePhotoDataIntentModel.shopName,
					takePhotoDataIntentModel.isCommondityShop);
			// After caching the last shop used, the stored add-shop name and id are reset to empty
			// strings.
			App.getPreference().setAddShopName("");
			App.getPreference().setAddShopId("");
		}

		App.USER_BEHAVIOR.add("completeInfo_click_submit?suc=1");

		finish();
	}

	@Override
	public void connect() {
		BaseAction action = ActionFactory
				.getAction("get_commodity_detail");
		action.addModelCallBack(mCallBack);
		action.addGetParams("s_fcrid", takePhotoDataIntentModel.shopId);
		action.addGetParams("c_fcrid", takePhotoDataIntentModel.commodityId);
		ActionController.asyncConnect(action);
	}

	/**
	 * Handles the commodity-detail response. Each tag becomes a TextView inside mAdaptiveView's
	 * rows, and tapping one appends its text to the post.
	 */
	private ModelCallBack mCallBack = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter paramRequestConnect) {
			// A wrong or failed model hides both the tag area and the progress bar, leaving the
			// form usable without tags.
			if (baseModel.isRightModel()) {
				mGetCommodityDetailModel = (GetCommodityDetailModel) baseModel;
				// A null tag list skips everything below, so the tag area and progress bar keep
				// the state initLayout gave them.
				if (mGetCommodityDetailModel.getmCommodityTag() != null) {
					ArrayList<String> al = mGetCommodityDetailModel
							.getmCommodityTag();
					int count = al.size();
					if (0 != count) {
						// Every tag in the list is shown, starting from the first entry.
						for (int i = 0; i < count; i++) {
							mAdaptiveView.addTextView(al.get(i));
							mAdaptiveView.setTag(i);
						}
					}

					// Walks each row of mAdaptiveView and gives each TextView in it a click
					// listener; the casts expect rows to be LinearLayouts holding only TextViews.
					for (int i = 0; i < mAdaptiveView.getChildCount(); i++) {
						LinearLayout ll = (LinearLayout) mAdaptiveView
								.getChildAt(i);
						if (ll.getChildCount() > 0) {
							for (int j = 0; j < ll.getChildCount(); j++) {
								final TextView tv = (TextView) ll.getChildAt(j);
								tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										App.USER_BEHAVIOR
												.add("completeInfo_click_appraise_commodity");
										String buffer;
										if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
											buffer = mContentEidtTextNoPic
													.getText().toString();
										} else {
											buffer = mContentEidtTextWithPic
													.getText().toString();
										}
										// Tags are joined with commas. Empty text takes the tag
										// alone, and text already ending in a comma gets no extra
										// one; so "good" plus tag "spicy" gives "good,spicy".
										// Tapping the same tag again appends it again.
										int length = buffer.length();
										if (length == 0) {
											buffer += tv.getText().toString();
										} else if (buffer.endsWith(",")) {
											buffer += tv.getText().toString();
										} else {
											buffer += ","
													+ tv.getText().toString();
										}
										// The behavior event records the whole resulting text, not
										// just the tapped tag.
										App.USER_BEHAVIOR
												.add("photocommit_piccmt?tab="
														+ buffer);
										if (Util.isEmpty(takePhotoDataIntentModel.imagePath)) {
											mContentEidtTextNoPic
													.setText(buffer);
											Editable etext = mContentEidtTextNoPic
													.getText();
											Selection.setSelection(etext,
													etext.length());
										} else {
											mContentEidtTextWithPic
													.setText(buffer);
											Editable etext = mContentEidtTextWithPic
													.getText();
											Selection.setSelection(etext,
													etext.length());
										}
									}
								});
							}
						}
					}
					// The tag area is shown only for the commodity class, even when the list held
					// no tags, and the progress bar is hidden in both branches.
					if (takePhotoDataIntentModel.classId != ShareModel.COMMODITY) {
						mMarkLayout.setVisibility(View.GONE);
						mMarkProgressBar.setVisibility(View.GONE);
					} else {
						// 加载完成，有commodityTag则显示
						mMarkLayout.setVisibility(View.VISIBLE);
						mMarkProgressBar.setVisibility(View.GONE);
					}
				}
			} else {
				// 请求失败，隐藏标签区域
				mMarkLayout.setVisibility(View.GONE);
				mMarkProgressBar.setVisibility(View.GONE);
			}
		}

	};
}
