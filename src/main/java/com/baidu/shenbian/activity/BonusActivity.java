/*
 * Shows the coupons ("bonus" items) of one shop, identified by the s_fcrid intent extra, and lets
 * a logged-in user have a chosen coupon sent to a phone number. initLayout wires everything in a
 * fixed order: loading view, item container, the two network callbacks, then the first request.
 * reflash asks the getCouponDetail action for the list, and mBonusDetailModelCallback inflates one
 * row per coupon through addBonusItem. A row's button opens the phone-number dialog from
 * showDialog, whose confirm handler posts sendCoupon with mDownloadMessageCallback. That callback
 * closes the progress dialog that the confirm handler opened.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CouponDetailModel;
import com.baidu.shenbian.model.CouponModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

import java.lang.reflect.Field;
import java.util.List;

public class BonusActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Created in showLoading and switched between loading, main and error states by both the fetch
	 * and its callback.
	 */
	private LoadingViewInterface mNormalLoadingView;	
	private View mBonusItemView;
    private LinearLayout mBonusItemLayout; 
    /**
     * Handles the sendCoupon reply; it cancels mSubmitProgressDialog, which the phone dialog's
     * confirm handler opens just before sending.
     */
    private ITaskListener mDownloadMessageCallback;  //信息下载回调
    private ITaskListener mBonusDetailModelCallback; //奖品页面回调
    private ProgressDialog mSubmitProgressDialog;	
    protected String mSavePhoneNum = "";	
    private Context mContext;
    private String mShopId;
    private String mShopName;
    
    private boolean mIsFromCoupon = false;
    
    private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public void initIntentData() {
    	mShopId = getIntent().getStringExtra("s_fcrid");
    	mShopName = getIntent().getStringExtra("s_name");	
    	
    	// The extra is read only when present, so an intent without it keeps the false default.
    	if (getIntent().hasExtra(ShopInfoActivity.SHOP_INFO_FROM_COUPON)) {
    		mIsFromCoupon = getIntent().getBooleanExtra(ShopInfoActivity.SHOP_INFO_FROM_COUPON,false);
    	}
	}
    
	private void initTitle() {
		TextView titleContentTextView = (TextView) findViewById(R.id.base_title_tv);
		titleContentTextView.setText(getString(R.string.bonus_detail));
		
		TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
		titleLeftButtonView.setText(R.string.back);
		titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
		TitleButtonView titleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		titleRightButtonView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.bonus_layout);
		// Must run before showBonusItems, which uses mNormalLoadingView right away.
		showLoading();
		
        mContext = getApplicationContext();
        // The callback appends coupon rows to this container, so it has to be looked up before the
        // first request goes out.
        mBonusItemLayout = (LinearLayout)findViewById(R.id.bonus_item_layout); 
        mBonusItemView = View.inflate(getApplicationContext(), R.layout.bonus_layout_item, null);
        
		// Both callbacks must exist before showBonusItems, because reflash registers
		// mBonusDetailModelCallback on its action.
		setCallBack();
		
		showBonusItems();
		
		initTitle();
	}

	@Override
	public void connect() {

	}
	
	// 数据回调设置
	private void setCallBack() {
		mDownloadMessageCallback = new ModelCallBack(){
			@Override
			public void setModel(BaseModel baseModel,
					ModelCallBackStatus status, RequestAdapter adapter) {

				// The progress dialog always exists here, since sendDownloadMessageRequest is only
				// called right after it is shown.
				mSubmitProgressDialog.cancel();
				if (baseModel.isRightModel()) {
					Util.showToast(BonusActivity.this, getString(R.string.submission_success));
				} else {
					Util.showToast(BonusActivity.this, getString(R.string.submission_failed));
				}
			}
		};
		
		mBonusDetailModelCallback = new ModelCallBack(){
			@Override
			public void setModel( BaseModel baseModel,
					ModelCallBackStatus status, RequestAdapter adapter) {
				// Any failed reply, or a model of another type, leaves the error view showing
				// instead of the list.
				if (baseModel.isRightModel() && baseModel instanceof CouponDetailModel) {
					CouponDetailModel mCouponDetailModel = (CouponDetailModel)baseModel;
					List<CouponModel> couponModelList = mCouponDetailModel.getCouponModelList();
					if ( couponModelList != null){
						int couponNum = couponModelList.size();
						if (couponNum > 0) {
							for (int i = 0; i < couponNum; i++) {
								CouponModel couponModel = couponModelList.get(i);
								if (couponModel != null) {
									// Only the final index gets the bottom line style, e.g. with 3
									// coupons only i == 2; if that last entry is null, no row gets
									// it.
									boolean last = false;
									if (i == (couponNum - 1)) {
										last = true;
									}
									addBonusItem(couponModel, last, i);
								} 
							}
						}
					}
					
					mNormalLoadingView.showMainView();
				} else {
					mNormalLoadingView.showLoadingErrView();
				}
			}
		};
	}
	
    private void showLoading() {
    	mNormalLoadingView = new NormalLoadingView(BonusActivity.this);
    	mNormalLoadingView.showLoadingView();
    }

	// 加载数据
	protected void reflash() {
		// Switches the screen back to the loading state on every call, including refreshView
		// retries.
		mNormalLoadingView.showLoadingView();
		BaseAction action = ActionFactory.getAction("getCouponDetail");
		action.addGetParams("s_fcrid", mShopId);
		if (mIsFromCoupon) {
			// This marker goes out as a GET parameter, while sendCoupon sends the same pair as a
			// statistic parameter.
			action.addGetParams("clickFrom", "couponPush");
		}
		action.addModelCallBack(mBonusDetailModelCallback);
		ActionController.asyncConnect(action);
	}
	
	// 展示奖品信息
	private void showBonusItems() {
		// The main view only shows for a moment, because reflash at once switches to the loading
		// view until the reply comes.
		mNormalLoadingView.showMainView();
		reflash();
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	// 添加优惠券
	private void addBonusItem(final CouponModel couponModel, boolean isLast, int i) {
		// A fresh view is inflated for each coupon, replacing the one inflated in initLayout, so
		// every row owns its own widgets.
		mBonusItemView = View.inflate(mContext, R.layout.bonus_layout_item, null);
		TextView bonusTitle = (TextView) mBonusItemView.findViewById(R.id.bonus_title);
		TextView bonusShopName = (TextView) mBonusItemView.findViewById(R.id.bonus_shop_name);
		TextView bonusTime = (TextView) mBonusItemView.findViewById(R.id.bonus_time);
		TextView bonusContext = (TextView) mBonusItemView.findViewById(R.id.bonus_context);
		Button botton = (Button) mBonusItemView.findViewById(R.id.msg_botton);
		LinearLayout mBonusLine = (LinearLayout)mBonusItemView.findViewById(R.id.bonus_dotted_line_thin);
		if (isLast) {
			mBonusLine.setBackgroundResource(R.drawable.bonus_dotted_line_bottom);
		}
		
		if (couponModel.getmTitle() != null) {
			// Tapping the title opens CouponInfoActivity for this coupon's fcrid; a coupon without
			// a title gets no listener and no text.
			bonusTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BonusActivity.this, CouponInfoActivity.class);
					intent.putExtra("fcrid", couponModel.getmFcrid());
					startActivity(intent);
				}
			});
		}
		
		if(couponModel.getmTitle() != null) {
			bonusTitle.setText(String.format(getString(R.string.bracket_format), couponModel.getmTitle()));
		}
		
		if (mShopName != null) {
			bonusShopName.setText(mShopName);
		}
		
		if(couponModel.getmBegintime() != null && couponModel.getmEndtime() != null) {
			bonusTime.setText(String.format(getString(R.string.period_of_validity), couponModel.getmBegintime(), couponModel.getmEndtime()));
		}
		
		if (couponModel.getmContext() != null) {
			bonusContext.setText(couponModel.getmContext());
		}
		// The send button is shown only for coupons the model flags this way; all others have it
		// removed from the layout.
		if (couponModel.ismIsTel()) {	// 手机短信是否可下载
			botton.setVisibility(View.VISIBLE);
			botton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (PassportHelper.getPassportHelper().isLogin()) {
						// A new dialog is built on every tap, bound to this coupon's fcrid, and
						// replaces mDialog.
						showDialog(couponModel.getmFcrid());
						mDialog.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(BonusActivity.this);
						builder.setTitle(BonusActivity.this.getString(R.string.prompt));
						builder.setMessage(BonusActivity.this.getString(R.string.login_first_please));
						builder.setPositiveButton(BonusActivity.this.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										PassportHelper.getPassportHelper().gotoLoginPage(BonusActivity.this);
									}
								});
						builder.setNegativeButton(BonusActivity.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		} else {
			botton.setVisibility(View.GONE);
		}
		
		// Tags are 1-based, so the first coupon's row is tagged 1.
		mBonusItemView.setTag(i+1);
		mBonusItemLayout.addView(mBonusItemView);
		mBonusItemLayout.getChildCount();
	}
	
	// 展示获取奖品的信息输入框
	private void showDialog(final String fcrid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BonusActivity.this);
		View layout = getLayoutInflater().inflate(R.layout.activity_signup_dialog, null);
		final EditText phoneNumEditText = (EditText) layout.findViewById(R.id.phone_num);
		// A stored number is filled in only if it passes Util.isMobileNo.
		mSavePhoneNum = App.getPreference().getPhoneNo();
		if (Util.isMobileNo(mSavePhoneNum)) {
			phoneNumEditText.setText(mSavePhoneNum);
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String phoneNum = phoneNumEditText.getText().toString();
				// Input must be exactly 11 characters and pass Util.isMobileNo. Otherwise the
				// dialog is kept open and an error is shown on the field.
				if(phoneNum.length() != 11 || !Util.isMobileNo(phoneNum)){
					setDialogNotClose(dialog);
					phoneNumEditText.setError(getString(R.string.photo_num_wrong));
					return;
				}

				// 存用户输入的手机号
				if("".equals(App.getPreference().getPhoneNo())){
					App.getPreference().setPhoneNo(phoneNum);
				}

				dialog.cancel();
				// The progress dialog is indeterminate and can be cancelled;
				// mDownloadMessageCallback closes it when the reply arrives.
				mSubmitProgressDialog = ProgressDialog.show(BonusActivity.this, "",
						getString(R.string.messages_downloading), true, true);
				sendDownloadMessageRequest(fcrid, phoneNum);
				// Restores the flag that setDialogNotClose may have cleared on an earlier invalid
				// entry, then dismisses the dialog.
				closeDialog(dialog);
			}
		};


		builder.setTitle(getString(R.string.bonus_download)).setCancelable(true)
				.setView(layout).setPositiveButton(getString(R.string.confirm), listener)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						closeDialog(dialog);
					}
				});

		mDialog = builder.create();
	}
	
	// 向服务器发送获取奖品的信息请求
	protected void sendDownloadMessageRequest(String fcrid, String phoneNum) {
        BaseAction action = ActionFactory.getAction("sendCoupon");
        // The coupon id and phone number go in the POST body.
        action.setActionHttpPost();
        action.addPostParams("fcrid", fcrid);
        action.addPostParams("tel", phoneNum);
        if (mIsFromCoupon) { // 从优惠券push进入，记录request
        	action.addStatisticParams("clickFrom", "couponPush");
        }
		action.addModelCallBack(mDownloadMessageCallback);
		ActionController.asyncConnect(action);
	}
	
	// 显示supper为false,以在点击确定按钮时不会让dialog自己关闭
	private void setDialogNotClose(DialogInterface dialog) {
		// Writes false into the private mShowing field declared on the dialog class's superclass.
		// Any reflection failure is only printed, and the dialog then behaves as usual.
		try {
			if(dialog != null) {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 关闭dialog
	private void closeDialog(DialogInterface dialog) {
		// Sets the same mShowing field back to true before dismiss, undoing setDialogNotClose. If
		// reflection fails, dismiss is skipped along with it.
		try {
			if(dialog != null) {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshView(){
		// Retrying re-sends getCouponDetail; rows already added stay, and new ones are appended
		// after them.
		reflash();
	}
}
