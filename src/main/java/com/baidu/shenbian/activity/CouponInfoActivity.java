/*
 * Shows one coupon fetched from the server by its id and lets a signed-in user act on it. connect
 * sends the request, and mCallBack fills the screen in one of two modes picked by the send type:
 * "1" shows text with an expandable body and a phone-number dialog that posts a send request,
 * while "2" shows a picture that is saved to a file and shared as an attachment. Both modes list
 * the coupon's shops, three at first and the rest on demand, each row opening ShopInfoActivity.
 * Downloaded pictures are kept in fields and files that the click handlers check before acting.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CouponModel;
import com.baidu.shenbian.model.CouponShopModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ImageViewLoader;
import com.baidu.shenbian.util.Md5;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.EllipsizingTextView;
import com.baidu.shenbian.view.TitleButtonView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CouponInfoActivity extends BaseActivity implements
		OnClickListener {
	private ImageView mDownloadsButton;
	private LinearLayout mListLayout;
	private RelativeLayout mContentLayout;
	private LinearLayout mPicLayout;
	/**
	 * In type "1" this view sits inside mPicLayout, which that mode hides, so lookPic's load into
	 * it serves only to produce the cached file.
	 */
	private ImageView mPicImageView; // 转发到邮件图片
	private TitleButtonView mLeftButtonView;
	private TitleButtonView mRightButtonView;
	private LoadingViewInterface mNormalLoadingView;
	private Button mRetryButton;
	private TextView mCouponTitleTextView;
	private EllipsizingTextView mCouponContentTextView;
	private ImageView mCouponExpandButton;
	private TextView mMoreTextView;
	private TextView mExpandTextView;
	/**
	 * Read from the "fcrid" intent extra and sent unchanged as the request's "fcrid" parameter;
	 * null if the extra is absent.
	 */
	private String mCouponId;
	/**
	 * Shop count of the last response, kept so the "more" listener can add rows 3 to mSize-1 after
	 * the callback has returned.
	 */
	private int mSize;
	/**
	 * Decides the layout and what the download button does: "1" is the text mode, "2" the picture
	 * mode, and any other value leaves both mode-specific parts untouched.
	 */
	private String mSendType;
	private CouponModel mCouponModel;
	private TextView mCouponStartDataTextView;
	private TextView mCouponFillDataTextView;
	private TextView mCouponShopCountTextView;
	private ArrayList<CouponShopModel> mShopList;
	private static final String SEND_TO_EMAIL_NAME = "send_to_email_cache.jpg";
	private String tag = "CouponInfoActivity";
	/**
	 * Tracks the body toggle: false means capped at 5 lines, true means up to 100.
	 */
	private boolean mIsTextExpand = false;
	protected String mSavePhoneNum = "";
	/**
	 * Set only when the type "2" picture finishes loading; while null, the share action shows a
	 * "loading image" toast instead of sending.
	 */
	private Bitmap mSendToEmailBitmap = null;
	/**
	 * Set only by lookPic on a finished load and used as the ready flag for the right title
	 * button.
	 */
	private Bitmap mDownloadToPhone = null;
	/**
	 * Absolute path of the cached type "1" picture, opened by openCacheImage.
	 */
	private String mCachedImagePath;
	/**
	 * Created just before the send request and cancelled in mDownloadMessageCallback.
	 */
	private ProgressDialog mSubmitProgressDialog;
	/**
	 * Built by showDialog and shown by the caller, so each click gets a fresh dialog.
	 */
	private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// connect reads mCouponId and the loading view, so both must already be set when this
		// runs.
		connect();
	}
	
	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory; the null reset keeps later callbacks from
		// touching a recycled bitmap.
		if(mSendToEmailBitmap != null) {
			mSendToEmailBitmap.recycle();
			mSendToEmailBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void initIntentData() {
		mCouponId = getIntent().getStringExtra("fcrid");
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.coupon_info_layout);
		mNormalLoadingView = new NormalLoadingView(this);
		mCouponTitleTextView = (TextView) findViewById(R.id.coupon_title);
		mCouponContentTextView = (EllipsizingTextView) findViewById(R.id.coupon_content);
		mCouponExpandButton = (ImageView) findViewById(R.id.coupon_expand_content);
		mCouponStartDataTextView = (TextView) findViewById(R.id.coupon_begin_data);
		mDownloadsButton = (ImageView) findViewById(R.id.downloads_to_tell);
		mCouponShopCountTextView = (TextView) findViewById(R.id.shop_count);
		mMoreTextView = (TextView) findViewById(R.id.look_more);
		mListLayout = (LinearLayout) findViewById(R.id.list_layout);
		mContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		mPicLayout = (LinearLayout) findViewById(R.id.pic_layout);
		mPicImageView = (ImageView) findViewById(R.id.coupon_pic);
		mCouponFillDataTextView = (TextView) findViewById(R.id.coupon_diff_data);
		mExpandTextView = (TextView) findViewById(R.id.coupon_expand_text);
		// Both stay hidden until a response shows enough shops or a long enough body to need them.
		mMoreTextView.setVisibility(View.GONE);
		mCouponExpandButton.setVisibility(View.GONE);
		mCouponExpandButton.setOnClickListener(this);
		mDownloadsButton.setOnClickListener(this);
		initTitle();
		mRetryButton = (Button) findViewById(R.id.btn01);
		mRetryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
	}

	public void initTitle() {
		((TextView) findViewById(R.id.base_title_tv))
				.setText(R.string.coupon_info);
		mLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		mLeftButtonView.setOnClickListener(this);
		mLeftButtonView.setText(R.string.back);
		mLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		mRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		mRightButtonView.setText(R.string.look_big_pic);
		mRightButtonView.setOnClickListener(this);
		// Kept invisible until a type "1" response carries a picture path, because opening a
		// picture needs one.
		mRightButtonView.setVisibility(View.INVISIBLE);

	}
	
	@Override
	public void refreshView() {
		connect();
	}
	
	@Override
	public void connect() {
		// The loading view covers the screen until mCallBack switches it to the main,
		// network-error or loading-error view; the retry button and refreshView reuse this same
		// path.
		mNormalLoadingView.showLoadingView();

		BaseAction action = ActionFactory.getAction("new_coupon_info");

		action.addModelCallBack(mCallBack);
		action.addGetParams("fcrid", mCouponId);

		ActionController.asyncConnect(action);
	}
	
	private ModelCallBack mCallBack = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter requestAdapter) {
			// A network failure is told apart from a server reply the model rejects, which falls
			// to showLoadingErrView below.
			if (baseModel instanceof NetErrorModel) {
				mNormalLoadingView.showNetErrView();
				return;
			}
			if (baseModel.isRightModel()) {
				mNormalLoadingView.showMainView();
				mCouponModel = (CouponModel) baseModel;
				mSendType = mCouponModel.getmSendType();
				if("1".equals(mSendType)) {
					App.USER_BEHAVIOR.add("discountpage_detail_click?class="+getResources().getString(R.string.session_normal));
					// Started first so the picture is cached by the time the user taps the right
					// title button.
					lookPic();
					if (!Util.isEmpty(mCouponModel.getmPicPath())) {
						mRightButtonView.setVisibility(View.VISIBLE);
					} else {
						mRightButtonView.setVisibility(View.INVISIBLE);
					}
					mContentLayout.setVisibility(View.VISIBLE);
					mPicLayout.setVisibility(View.GONE);
					mDownloadsButton.setImageResource(R.drawable.download_to_tel);
					mCouponTitleTextView.setText(mCouponModel.getmTitle());
					mCouponContentTextView.setText(mCouponModel.getmContext());
					// Bodies over five lines are capped at five and get the expand control;
					// onClick then switches between 5 and 100 lines.
					if (mCouponContentTextView.getLineCount() > 5) {
						mCouponExpandButton.setImageResource(R.drawable.icon_down);
						mCouponExpandButton.setVisibility(View.VISIBLE);
						mExpandTextView.setText(getResources().getString(R.string.expand));
						mCouponContentTextView.setMaxLines(5);
					} else {
						mCouponExpandButton.setVisibility(View.GONE);
					}
					// The format string takes the begin and end dates in that order.
					mCouponStartDataTextView.setText(String.format(getResources()
							.getString(R.string.period_of_validity), mCouponModel
							.getmBeginData(), mCouponModel.getmEndData()));
					String diffData = mCouponModel.getmDiffData();
					// getmDiffData is parsed as a float and truncated toward zero for display; for
					// example "3.7" shows as 3. A null or non-numeric value leaves the field empty.
					try {
						float diffDataInt = Float.parseFloat(diffData);
						mCouponFillDataTextView.setText(""
								+ (int) diffDataInt);
					} catch (NumberFormatException e) {
						mCouponFillDataTextView.setText("");
					} catch (NullPointerException e) {
						mCouponFillDataTextView.setText("");
					}
					mCouponShopCountTextView.setText(String.format(getResources()
							.getString(R.string.shop_count), mCouponModel
							.getmShopCount()));
				} else if("2".equals(mSendType)) {
					App.USER_BEHAVIOR.add("discountpage_detail_click?class="+getResources().getString(R.string.session_positive));
					mRightButtonView.setVisibility(View.INVISIBLE);
					mContentLayout.setVisibility(View.GONE);
					mPicLayout.setVisibility(View.VISIBLE);
					mDownloadsButton.setImageResource(R.drawable.send_to_email);
					
					// Built from the relative path and file name given by the model, then
					// downloaded into the visible picture view.
					String picPath = Util.getPicPath(mCouponModel.getmPicRelativePath(), mCouponModel.getmPic());
					mCouponShopCountTextView.setText(String.format(getResources()
							.getString(R.string.shop_count), mCouponModel
							.getmShopCount()));
					ImageViewLoader.getInstance().download(picPath, mPicImageView, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Kept in a field so onClick can tell that the picture is ready, and
							// written to the fixed cache file that the share intent attaches.
							mSendToEmailBitmap = loadedImage;
							mPicImageView.setImageBitmap(mSendToEmailBitmap);
							Util.writeToFile(mSendToEmailBitmap, PathConfig.SEND_TO_EMAIL_PATH, SEND_TO_EMAIL_NAME);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				// Both modes fill the shop list. With 0 shops it is hidden; with 1 to 3 every row
				// is added with dividers only between rows; with more, three rows each followed by
				// a divider plus a "more" link.
				mShopList = mCouponModel.getAl();
				if (mShopList != null) {
					mSize = mShopList.size();
					if (mSize == 0) {
						mListLayout.setVisibility(View.GONE);
					} else if (mSize == 0 || mSize < 4) {
						for (int i = 0; i < mSize; i++) {
							final View itemView = LayoutInflater.from(
									CouponInfoActivity.this).inflate(
									R.layout.new_coupon_shoplist_item, null);
							TextView mShopNameTextView = (TextView) itemView
									.findViewById(R.id.shop_name);
							TextView mShopAddressTextView = (TextView) itemView.findViewById(R.id.shop_address);
							// The tag holds the row's index so the click listener can look up the
							// matching shop in mShopList.
							itemView.setTag(i);
							mShopNameTextView.setText(mShopList.get(i).getmShopName());
							mShopAddressTextView.setText(mShopList.get(i).getmShopAddress());
							itemView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int j = (Integer) itemView.getTag();
									Intent intent = new Intent();
									intent.setClass(CouponInfoActivity.this,
											ShopInfoActivity.class);
									intent.putExtra("shopId", mShopList.get(j)
											.getmShopId());
									startActivity(intent);
								}
							});
							mListLayout.addView(itemView);
							// Skipping the divider after the last row: for 3 shops this adds row,
							// divider, row, divider, row.
							if (i != mSize - 1) {
								View divView = LayoutInflater.from(
										CouponInfoActivity.this).inflate(
										R.layout.coupon_div_layout, null);
								mListLayout.addView(divView);
							}
						}
					} else if (mSize > 3) {
						for (int i = 0; i < 3; i++) {
							final View itemView = LayoutInflater.from(
									CouponInfoActivity.this).inflate(
									R.layout.new_coupon_shoplist_item, null);
							TextView mShopNameTextView = (TextView) itemView
									.findViewById(R.id.shop_name);
							TextView mShopAddressTextView = (TextView) itemView.findViewById(R.id.shop_address);
							itemView.setTag(i);
							mShopNameTextView.setText(mShopList.get(i).getmShopName());
							mShopAddressTextView.setText(mShopList.get(i).getmShopAddress());
							itemView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int j = (Integer) itemView.getTag();
									Intent intent = new Intent();
									intent.setClass(CouponInfoActivity.this,
											ShopInfoActivity.class);
									intent.putExtra("shopId", mShopList.get(j)
											.getmShopId());
									startActivity(intent);
								}
							});
							mListLayout.addView(itemView);
							// A divider follows each of the first three rows here, since more rows
							// always come after them.
							View divView = LayoutInflater.from(
									CouponInfoActivity.this).inflate(
									R.layout.coupon_div_layout, null);
							mListLayout.addView(divView);
						}
						mMoreTextView.setVisibility(View.VISIBLE);
						mMoreTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								App.USER_BEHAVIOR.add("discountpage_subinfo_click?type=4");
								// Hiding the link means it can be tapped only once, so the
								// remaining rows are added only once.
								mMoreTextView.setVisibility(View.GONE);

								// Adds the rows left over from the first three; for 5 shops this
								// appends row 3, a divider, then row 4 with no divider after it.
								for (int i = 3; i < mSize; i++) {
									final View itemView = LayoutInflater.from(
											CouponInfoActivity.this).inflate(
											R.layout.new_coupon_shoplist_item,
											null);
									TextView mShopTextView = (TextView) itemView
											.findViewById(R.id.shop_name);
									TextView mShopAddressTextView = (TextView) itemView
											.findViewById(R.id.shop_address);
									itemView.setTag(i);
									mShopTextView.setText(mShopList.get(i)
											.getmShopName());
									mShopAddressTextView.setText(mShopList.get(i)
											.getmShopAddress());
									itemView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											int j = (Integer) itemView.getTag();
											Intent intent = new Intent();
											intent.setClass(
													CouponInfoActivity.this,
													ShopInfoActivity.class);
											intent.putExtra("shopId", mShopList
													.get(j).getmShopId());
											startActivity(intent);
										}
									});
									mListLayout.addView(itemView);
									if (i != mSize - 1) {
										View divView = LayoutInflater.from(
												CouponInfoActivity.this)
												.inflate(
														R.layout.coupon_div_layout,
														null);
										mListLayout.addView(divView);
									}
								}
							}
						});
					}
				} else {
					mListLayout.setVisibility(View.GONE);
				}
			} else {
				mNormalLoadingView.showLoadingErrView();
			}
		}
	};
	
	/**
	 * Posts the coupon id and phone number to the "sendCoupon" action; the result goes to
	 * mDownloadMessageCallback.
	 */
	protected void sendDownloadMessageRequest(String fcrid, String phoneNum) {

		BaseAction action = ActionFactory.getAction("sendCoupon");
		action.setActionHttpPost();
		action.addPostParams("fcrid", fcrid);
		action.addPostParams("tel", phoneNum);
		action.addModelCallBack(mDownloadMessageCallback);
		ActionController.asyncConnect(action);

	}

	private ITaskListener mDownloadMessageCallback = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status,
				RequestAdapter requestAdapter) {
			// The progress dialog is set in showDialog's positive listener before the request is
			// sent, so it exists when the reply comes in; it is closed whatever the outcome.
			mSubmitProgressDialog.cancel();
			if (baseModel.isRightModel()) {
				Util.showToast(CouponInfoActivity.this,
						getString(R.string.submission_success));
			} else {
				Util.showToast(CouponInfoActivity.this,
						getString(R.string.submission_failed));
			}
		}
	};
	
	/**
	 * Builds the phone-number dialog into mDialog without showing it; the caller calls show. A
	 * saved phone number that passes the mobile check is filled in ahead of time.
	 */
	private void showDialog(final String fcrid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(
				R.layout.activity_signup_dialog, null);
		final EditText phoneNumEditText = (EditText) layout
				.findViewById(R.id.phone_num);
		mSavePhoneNum = App.getPreference().getPhoneNo();
		if (!Util.isEmpty(mSavePhoneNum)
				&& Util.isMobileNo(mSavePhoneNum)) {
			phoneNumEditText.setText(mSavePhoneNum);
		}
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String phoneNum = phoneNumEditText.getText()
						.toString();
				// Only an 11-character number that also passes Util.isMobileNo is accepted and
				// saved to preferences for the next dialog.
				if (phoneNum.length() == 11 && Util.isMobileNo(phoneNum)) {
					App.getPreference().setPhoneNo(phoneNum);
					dialog.cancel();
					// Indeterminate and cancelable; mDownloadMessageCallback closes it when the
					// reply comes in.
					mSubmitProgressDialog = ProgressDialog.show(
							CouponInfoActivity.this, "",
							getString(R.string.messages_downloading),
							true, true);
					sendDownloadMessageRequest(fcrid, phoneNum);
					// closeDialog must run even after cancel, because a rejected attempt earlier
					// may have cleared the showing flag, and without this the dialog would stay on
					// screen.
					closeDialog(dialog);
				} else {
					// Clears the showing flag so the dismissal that follows the button click does
					// nothing, keeping the dialog open for the user to fix the number.
					setDialogNotClose(dialog);
					phoneNumEditText.setError(getString(R.string.photo_num_wrong));
				}
			}
		};
		DialogInterface.OnClickListener listener = positiveListener;
		builder.setTitle(getString(R.string.bonus_download)).setCancelable(true).setView(layout)
				.setPositiveButton(getString(R.string.confirm), listener)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								closeDialog(dialog);
							}
						});
		mDialog = builder.create();
	}
	
	@Override
	public void onClick(View v) {
		// Flips between the capped 5-line body and the expanded one, updating the icon and label
		// to match.
		if (v == mCouponExpandButton) {
			if (mIsTextExpand) {
				mCouponExpandButton.setImageResource(R.drawable.icon_down);
				mExpandTextView.setText(getResources().getString(R.string.expand));
				mCouponContentTextView.setMaxLines(5);
				mIsTextExpand = false;
			} else {
				mCouponExpandButton.setImageResource(R.drawable.icon_up);
				mExpandTextView.setText(getResources().getString(R.string.to_originate));
				// 100 is a line cap high enough to show the full body of most coupons.
				mCouponContentTextView.setMaxLines(100);
				mIsTextExpand = true;
			}
		}
		if(v == mDownloadsButton) {
			// In type "1" a signed-in user gets the phone dialog; otherwise a prompt offers to go
			// to the login page.
			if("1".equals(mSendType)) {
				App.USER_BEHAVIOR.add("discountpage_subinfo_click?type=2");
				if(PassportHelper.getPassportHelper().isLogin()) {
					showDialog(mCouponModel.getmFcrid());
					mDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.prompt));
					builder.setMessage(getString(R.string.login_first_please));
					builder.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PassportHelper.getPassportHelper()
									.gotoLoginPage(CouponInfoActivity.this);
								}
							});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog diag = builder.create();
					diag.show();
				}
			} else if("2".equals(mSendType)) {
				App.USER_BEHAVIOR.add("discountpage_subinfo_click?type=1");
				if(PassportHelper.getPassportHelper().isLogin()) {
					// The share must wait until the picture has loaded and been written to the
					// cache file it attaches.
					if(mSendToEmailBitmap == null) {
						Toast.makeText(this, getString(R.string.loading_image), Toast.LENGTH_LONG).show();
						return;
					}
					// Same directory and name that the type "2" loader writes to, so the
					// attachment is the picture on screen.
					File file = new File(PathConfig.SEND_TO_EMAIL_PATH + SEND_TO_EMAIL_NAME);
					Intent i = new Intent(Intent.ACTION_SEND); 
					i.putExtra(Intent.EXTRA_SUBJECT, mCouponModel.getmTitle());
					i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.welcome_use_baidushenbian));
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
					i.setType("application/octet-stream"); 
					startActivity(Intent.createChooser(i, "")); 
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.prompt));
					builder.setMessage(getString(R.string.login_first_please));
					builder.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PassportHelper.getPassportHelper()
									.gotoLoginPage(CouponInfoActivity.this);
								}
							});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog diag = builder.create();
					diag.show();
				}
			}
		}
		if(v == mRightButtonView) {
			App.USER_BEHAVIOR.add("discountpage_subinfo_click?type=3");
			// mDownloadToPhone is set only after lookPic's load finishes, so it marks that
			// mCachedImagePath can be used.
			if(mDownloadToPhone == null) {
				Toast.makeText(this, getString(R.string.loading_image), Toast.LENGTH_LONG).show();
				return;
			}
			openCacheImage(mCachedImagePath);
		}
		if(v == mLeftButtonView) {
			finish();
		}
	}
	 /** 
     * 设置mShowing为false，防止dialog被关闭 
     *  
     * @param dialog 
     */  
    private void setDialogNotClose(DialogInterface dialog) {  
        if (dialog != null) {  
            try {  
                Field field = dialog.getClass().getSuperclass()  
                        .getDeclaredField("mShowing");  
                field.setAccessible(true);  
                // 将mShowing变量设为false，表示对话框已关闭  
                field.set(dialog, false);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
    }  
  
    /** 
     * 设置mShowing为true，关闭dialog 
     * @param dialog 
     */  
    private void closeDialog(DialogInterface dialog) {  
        if (dialog != null) {  
            try {  
                Field field = dialog.getClass().getSuperclass()  
                        .getDeclaredField("mShowing");  
                field.setAccessible(true);  
                field.set(dialog, true);  
                dialog.dismiss();  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
    }
    
    /**
     * Loads the type "1" picture and caches it under the MD5 of its URL plus ".jpg", so each
     * picture maps to one file. An existing file is reused by building its path from
     * PathConfig.Path rather than writing again.
     */
    private void lookPic() {
    	final String picPath = Util.getPicPath(mCouponModel.getmPicRelativePath(), mCouponModel.getmPic());
    	ImageViewLoader.getInstance().download(picPath, mPicImageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mDownloadToPhone = loadedImage;
				String fileName = Md5.md5s(picPath) + ".jpg";
				if (!Util.isFileExists(fileName)) {
					mCachedImagePath = Util.writeToFile(mDownloadToPhone,
							fileName);
				} else {
					mCachedImagePath = PathConfig.Path + fileName;
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
    }
    
    private void openCacheImage(String filepath) {
		// With no cached path there is nothing to open, so only a log entry is made.
		if (Util.isEmpty(filepath)) {
			MyLog.e(tag, "openCacheImage isEmpty ");
			MyLog.e(tag, "filepath: " + filepath);

		} else {
			Intent intent = new Intent();
			MyLog.e(tag, "openCacheImage  ");
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			Uri uri = Uri.fromFile(new File(filepath));
			intent.setDataAndType(uri, "image/*");
			startActivity(Intent.createChooser(intent, ""));
		}
	}
}
