/*
 * Shows, for two social platforms, either a bind button or a sync toggle, based on flags held in
 * App. Unbound platforms open AccountAuthActivity for binding, and onResume redraws both rows so a
 * finished binding shows up. Tapping a toggle posts a SET_SNS_PAGE request asking for the opposite
 * of the current sync state and shows a loading image meanwhile. The platform's callback then
 * flips the App flag on success and redraws the row. Code 2 means sina and 1 means renren, both in
 * the sync request and in the bind screen's account_type.
 */
package com.baidu.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.PersonCenterModel;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 同步设置的activity
 */
public class SyncSettingsActivity extends BaseActivity implements
		OnClickListener {

	private static final int REQUEST_SINA_DISABLE = 2;
	private static final int REQUEST_SINA_ENABLE = 1;
	private static final int REQUEST_RENREN_ENABLE = 3;
	private static final int REQUEST_RENREN_DISABLE = 4;
	public static final int REQUEST_CODE_SYNC = 111;

	private Button mSinaSettingButton;
	private Button mRenRenButton;
	private LinearLayout mSinaSyncLayout;
	private LinearLayout mRenrenSyncLayout;
	private LayoutInflater mInflater;
	/**
	 * Read only from the "model" extra and only ever null-checked: without it, the bind buttons
	 * show an error toast instead of opening binding.
	 */
	private PersonCenterModel mPersonCenterModel;
	private static final int SNS_PLAT_SINA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initLayout, run by super.onCreate, already inflates the sync images with it
		mInflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Nothing to load here, since every row is drawn from App's flags.
	 */
	@Override
	public void connect() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.sync_settings);
		mSinaSettingButton = (Button) findViewById(R.id.btn_sina_settings);
		mRenRenButton = (Button) findViewById(R.id.btn_renren_settings);
		mSinaSyncLayout = (LinearLayout) findViewById(R.id.sina_sync_check);
		mRenrenSyncLayout = (LinearLayout) findViewById(R.id.renren_sync_check);

		mSinaSettingButton.setOnClickListener(this);
		mRenRenButton.setOnClickListener(this);
		mSinaSyncLayout.setOnClickListener(this);
		mRenrenSyncLayout.setOnClickListener(this);

		refreshSinaSyncView();
		refreshRenrenSyncView();
		initTitle();
	}

	@Override
	public void initIntentData() {
		if (getIntent().hasExtra("model")) {
			mPersonCenterModel = (PersonCenterModel) getIntent()
					.getSerializableExtra("model");
		}

	}

	/**
	 * 设置同步
	 * 
	 */
	public void refreshSinaSyncView() {
		// 更新新浪微博同步界面显示
		if (App.isSinaBind()) {
			mSinaSettingButton.setVisibility(View.GONE);
			mSinaSyncLayout.setVisibility(View.VISIBLE);

			// removeAllViews comes first so the new check or uncheck image replaces the old one,
			// or the loading image, rather than stacking, since inflate with a root attaches to
			// it.
			if (!App.isSinaSync()) {
				mSinaSyncLayout.removeAllViews();
				mInflater.inflate(R.layout.sync_sina_item_uncheck_imgage,
						mSinaSyncLayout);
			} else {
				mSinaSyncLayout.removeAllViews();
				mInflater.inflate(R.layout.sync_sina_item_check_imgage,
						mSinaSyncLayout);
			}
		} else {
			mSinaSettingButton.setVisibility(View.VISIBLE);
			mSinaSyncLayout.setVisibility(View.GONE);
			mSinaSettingButton.setText("账号绑定");
		}
	}

	/**
	 * 设置同步
	 *
	 */
	public void refreshRenrenSyncView() {

		// Same as the sina row, using renren's bind and sync flags.
		if (App.isRenrenBind()) {
			mRenRenButton.setVisibility(View.GONE);
			mRenrenSyncLayout.setVisibility(View.VISIBLE);
			if (!App.isRenrenSync()) {
				mRenrenSyncLayout.removeAllViews();

				mInflater.inflate(R.layout.sync_renren_item_uncheck_imgage,
						mRenrenSyncLayout);
			} else {
				mRenrenSyncLayout.removeAllViews();
				mInflater.inflate(R.layout.sync_renren_item_check_imgage,
						mRenrenSyncLayout);
			}
		} else {
			mRenRenButton.setVisibility(View.VISIBLE);
			mRenrenSyncLayout.setVisibility(View.GONE);
			mRenRenButton.setText("人人绑定");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws after returning from AccountAuthActivity, whose result is not handled here.
		refreshSinaSyncView();
		refreshRenrenSyncView();
	}

	/**
	 * 标题组装方法
	 * 
	 */
	public void initTitle() {
		((TextView) (findViewById(R.id.base_title_tv)))
				.setText(R.string.title_sync_settings);
		TitleButtonView title_left_btn = (TitleButtonView) findViewById(R.id.leftTBV);
		title_left_btn.setImageResource(R.drawable.back_icon);
		title_left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncSettingsActivity.this.finish();
			}
		});
		title_left_btn
				.setBackgroundResource(R.drawable.back_btn_background);
		((TitleButtonView) findViewById(R.id.rightTBV))
				.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mSinaSettingButton) {
			if (mPersonCenterModel == null) {
				Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			} else {
				gotoAccountBind(2);
				App.USER_BEHAVIOR.add("sinashare_into");
			}
		} else if (v == mRenRenButton) {
			if (mPersonCenterModel == null) {
				Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			} else {
				gotoAccountBind(1);
				App.USER_BEHAVIOR.add("renrenshare_into");
			}
		} else if (v == mSinaSyncLayout) {
			// A tap on the bound row toggles sync; sendSyncRequest accepts only codes 2 and 1 and
			// ignores any other value.
			sendSyncRequest(SNS_PLAT_SINA);
		} else if (v == mRenrenSyncLayout) {
			sendSyncRequest(1);
		}
	}

	private void sendSyncRequest(int plat) {
		NbAction action;
		ModelCallBack call;
		String c;
		if (plat == SNS_PLAT_SINA) {
			action = mSetSnsSinaAction;
			call = mSyncSinaModelCallBack;
			// c names the wanted state: with sync on, c is "0" to turn it off; otherwise it is
			// "1".
			c = App.isSinaSync() ? "0" : "1";
			// 使用正在同步页面
			mSinaSyncLayout.removeAllViews();
			// The loading image stays until the callback calls refreshSinaSyncView.
			mInflater.inflate(R.layout.sync_sina_item_loading, mSinaSyncLayout);
		} else if (plat == 1) {
			action = mSetSnsRenRenAction;
			call = mSyncRenRenModelCallBack;
			c = App.isRenrenSync() ? "0" : "1";
			mRenrenSyncLayout.removeAllViews();
			mInflater.inflate(R.layout.sync_renren_item_loading,
					mRenrenSyncLayout);
		} else {
			return;
		}

		// Cancels any request still in flight on this platform's action, then takes a fresh
		// action so its parameters and listener are set only once per request.
		NbActionController.cancel(action);
		action = NbActionFactory.getAction(NbAction.SET_SNS_PAGE);
		if (plat == SNS_PLAT_SINA) {
			mSetSnsSinaAction = action;
		} else {
			mSetSnsRenRenAction = action;
		}
		action.addUrlParams("plat", plat + "");
		action.addUrlParams("c", c);
		action.setActionHttpType("post");
		action.addTaskListener(call);
		NbActionController.asyncConnect(action);
	}

	/**
	 * These first actions are never started; sendSyncRequest cancels and replaces each one before
	 * its platform's first request.
	 */
	private NbAction mSetSnsSinaAction = NbActionFactory
			.getAction(NbAction.SET_SNS_PAGE);
	private NbAction mSetSnsRenRenAction = NbActionFactory
			.getAction(NbAction.SET_SNS_PAGE);

	private ModelCallBack mSyncSinaModelCallBack = new ModelCallBack() {
		@Override
		public void setModel(NbModel nbModel, ModelCallBackStatus status) {
			// Flipping the flag matches the request, which asked for the opposite of the state
			// read when it was sent; a failed reply leaves the flag as it was.
			if (nbModel.isRightModel()) {
				App.setSinaSync(!App.isSinaSync());
				if (App.isSinaSync())
					Toast.makeText(SyncSettingsActivity.this, "同步成功",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(SyncSettingsActivity.this, "取消同步成功",
							Toast.LENGTH_SHORT).show();
			}
			// Runs on success and on failure alike, so the loading image is always replaced by the
			// current state.
			refreshSinaSyncView();
		}
	};

	private ModelCallBack mSyncRenRenModelCallBack = new ModelCallBack() {
		@Override
		public void setModel(NbModel nbModel, ModelCallBackStatus status) {
			if (nbModel.isRightModel()) {
				App.setRenrenSync(!App.isRenrenSync());
				if (App.isRenrenSync())
					Toast.makeText(SyncSettingsActivity.this, "同步成功",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(SyncSettingsActivity.this, "取消同步成功",
							Toast.LENGTH_SHORT).show();
			}
			// As for sina, this always replaces the renren loading image, whatever the reply.
			refreshRenrenSyncView();
		}
	};

	private void gotoAccountBind(int account_type) {
		Intent intent = new Intent();
		intent.setClass(SyncSettingsActivity.this, AccountAuthActivity.class);
		intent.putExtra("account_type", account_type);
		// Request code 100 is not checked anywhere here; onResume picks up the new binding
		// instead.
		startActivityForResult(intent, 100);
	}

}
