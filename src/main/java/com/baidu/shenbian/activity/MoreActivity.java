/*
 * Settings screen that lays out a list of entries and sends every tap through one onClick, which
 * opens other screens, shares text, runs a version check, logs in or out, binds accounts or offers
 * cache clearing. Login state from PassportHelper decides whether the logged-in section is visible
 * and which label the login controls show. That state is checked again in onResume and in
 * onActivityResult after the login or bind screen returns. The version check builds its
 * ModelCallBack just before starting an async request; the callback shows an update dialog, and a
 * forced update ends the process through exit(). onResume also refreshes the count of browsed
 * shops.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.dbcontroller.ShopHistoryController;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.VersionModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.uploadpicture.UploadPictureService;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.FileCacheHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.TitleButtonView;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each view is bound once in initLayout; onClick compares the tapped view to these fields by
	 * identity, so a view not stored here gets no action.
	 */
	private TextView mLatestBrowseTextView, mCheckUpdateTextView,
			mLogoutTextView, mModifaPersonInfoTextView, mBandForRenRenTextView,
			mBandForSinaTextView, mAboutUsTextView, mFeedbackTextView,
			mTellFriendsTextView, mSwitchCityTextView, mCouponTextView,
			mLawTextView, mClearCacheTextView;
	/**
	 * Group of entries for logged-in users: hidden in initLayout when logged out and by the logout
	 * entry, and shown again after a successful login result.
	 */
	private LinearLayout mHasLoginLayout;
	private Button mLoginButton;
	/**
	 * Replaced on every tap of the check-update entry and handed to the version action as its
	 * result handler.
	 */
	private ModelCallBack mCheckUpdateModelCallBack;

	/**
	 * Request code for the login page; onActivityResult does not compare it, so a RESULT_OK from
	 * the bind screen (code 100) runs the same refresh.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds a behaviour tag on every creation of this screen.
		App.USER_BEHAVIOR.add("homepage_more_click");
	}

	/**
	 * Empty hook; this screen reads no intent extras.
	 */
	@Override
	public void initIntentData() {
	}

	/**
	 * Empty hook, so refreshView has no effect here.
	 */
	@Override
	public void connect() {
	}

	@Override
	public void initLayout() {
		// onResume and onClick use the fields assigned only in this method, so it has to run
		// before them.
		setContentView(R.layout.more_layout);
		TextView title = (TextView) findViewById(R.id.base_title_tv);
		title.setText(getText(R.string.settings));
		TitleButtonView leftBtv = (TitleButtonView) findViewById(R.id.leftTBV);
		leftBtv.setText(R.string.back);
		leftBtv.setBackgroundResource(R.drawable.back_btn_background);
		leftBtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TitleButtonView rightBtv = (TitleButtonView) findViewById(R.id.rightTBV);
		rightBtv.setImageResource(R.drawable.back_icon);
		rightBtv.setBackgroundResource(R.drawable.back_btn_background);
		// INVISIBLE rather than GONE, so the unused right button still takes its space in the
		// title bar.
		rightBtv.setVisibility(View.INVISIBLE);

		mCouponTextView = (TextView) findViewById(R.id.coupon_textview);
		mSwitchCityTextView = (TextView) findViewById(R.id.switch_city);
		mLatestBrowseTextView = (TextView) findViewById(R.id.latest);
		mTellFriendsTextView = (TextView) findViewById(R.id.tell_friends);
		mFeedbackTextView = (TextView) findViewById(R.id.feedback);
		mAboutUsTextView = (TextView) findViewById(R.id.about_us);
		mLogoutTextView = (TextView) findViewById(R.id.more_logout);
		mBandForRenRenTextView = (TextView) findViewById(R.id.band_for_renren);
		mBandForSinaTextView = (TextView) findViewById(R.id.band_for_sina_weibo);
		mModifaPersonInfoTextView = (TextView) findViewById(R.id.modifa_person_info);
		mHasLoginLayout = (LinearLayout) findViewById(R.id.has_login_layout);
		mLawTextView = (TextView) findViewById(R.id.law);
		mClearCacheTextView = (TextView) findViewById(R.id.clearCache);
		// Sets the logged-in section's visibility from the login state at the time the layout is
		// built.
		if (PassportHelper.getPassportHelper().isLogin()) {
			mHasLoginLayout.setVisibility(View.VISIBLE);
		} else {
			mHasLoginLayout.setVisibility(View.GONE);
		}

		mCheckUpdateTextView = (TextView) findViewById(R.id.check_update);
		mLoginButton = (Button) findViewById(R.id.login);

		// With a saved last city, the entry reads the change-city format filled with that name;
		// with none, it keeps the text from the layout.
		if (!Util.isEmpty(App.getPreference().getLastCityName())) {
			mSwitchCityTextView.setText(String.format(
					getString(R.string.change_city_format), App
							.getPreference().getLastCityName()));
		}

		mCouponTextView.setOnClickListener(this);
		mSwitchCityTextView.setOnClickListener(this);
		mLatestBrowseTextView.setOnClickListener(this);
		mTellFriendsTextView.setOnClickListener(this);
		mFeedbackTextView.setOnClickListener(this);
		mAboutUsTextView.setOnClickListener(this);
		mCheckUpdateTextView.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mModifaPersonInfoTextView.setOnClickListener(this);
		mBandForSinaTextView.setOnClickListener(this);
		mBandForRenRenTextView.setOnClickListener(this);
		mLogoutTextView.setOnClickListener(this);
		mLawTextView.setOnClickListener(this);
		mClearCacheTextView.setOnClickListener(this);
		// Only changes the label to logout; when logged out the button keeps the text from the
		// layout.
		if (PassportHelper.getPassportHelper().isLogin()) {
			mLoginButton.setText(getString(R.string.logout));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result, or a user still logged out, leaves the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (PassportHelper.getPassportHelper().isLogin()) {
				mLogoutTextView.setText(getString(R.string.logout));
				mHasLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the history database on each resume and closes it right after counting, so no
		// connection is kept while the screen is shown.
		ShopHistoryController dbcontroller = new ShopHistoryController(
				getApplicationContext());
		int sum = dbcontroller.getCount();
		dbcontroller.closeDB();
		// For example, 3 stored shops show the title followed by "(3)", while 0 shows the plain
		// title.
		if (sum != 0) {
			String lastbrowse = getString(R.string.last_view_title);
			lastbrowse = lastbrowse + "(" + sum + ")";
			mLatestBrowseTextView.setText(lastbrowse);
		} else {
			mLatestBrowseTextView.setText(getString(R.string.last_view_title));
		}
		// Only switches the labels to logout; the logout paths in onClick set the login labels
		// themselves.
		if (PassportHelper.getPassportHelper().isLogin()) {
			mLoginButton.setText(getString(R.string.logout));
			mLogoutTextView.setText(getString(R.string.logout));
		}
	}

	public void gotoLoginPage() {
		AlertDialog.Builder ab = new AlertDialog.Builder(MoreActivity.this);
		ab.setTitle(getString(R.string.prompt));
		ab.setMessage(getString(R.string.first_login_please));
		// Confirming opens the login page with REQUEST_CODE, so the result comes back through
		// onActivityResult; cancelling only closes the dialog.
		ab.setPositiveButton(getString(R.string.login),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PassportHelper.getPassportHelper().gotoLoginPage(
								MoreActivity.this, REQUEST_CODE);
					}
				});
		ab.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ab.create().show();
	}

	private void setCheckUpdateCallback() {
		mCheckUpdateModelCallBack = new ModelCallBack() {

			@Override
			public void setModel(BaseModel baseModel,
					ModelCallBackStatus modelCallBackStatus,
					RequestAdapter requestAdapter) {
				// Acts only on a valid VersionModel; any other result produces neither a dialog
				// nor a toast.
				if (baseModel.isRightModel()
						&& baseModel instanceof VersionModel) {
					final VersionModel vm = (VersionModel) baseModel;
					String meg = vm.getMeg();
					final String version = vm.getCurVersion();
					// The notes are split on "@@" and numbered under a header of the last-version
					// label, the version, and the version-update label; "A@@B" gives the lines
					// "1、A" and "2、B".
					String[] megs = meg.split("@@");
					meg = getString(R.string.last_version) + version + "\n\n"
							+ version
							+ getString(R.string.version_update)
							+ "\n";
					for (int j = 0; j < megs.length; j++) {
						meg = meg + (j + 1) + "、" + megs[j] + "\n";
					}

					// When no update is flagged, only a toast saying the app is up to date is
					// shown.
					if (vm.isUpdate()) {
						// Not cancelable, so the back key cannot dismiss it and the user has to
						// pick update or later.
						AlertDialog adForCheckUpload = new AlertDialog.Builder(
								MoreActivity.this)
								.setTitle(
										MoreActivity.this
												.getString(R.string.new_verson))
								.setCancelable(false)
								.setMessage(meg)
								.setPositiveButton(
										MoreActivity.this
												.getString(R.string.update),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Opens the update URL in a viewer; for a forced
												// update the process is killed right after that
												// screen is started.
												String url = vm.getUrl();
												Uri uri = Uri.parse(url);
												Intent browseItent = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(browseItent);
												if (vm.isForceUpdate()) {
													exit();
												}
											}
										})
								.setNeutralButton(
										MoreActivity.this
												.getString(R.string.later),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// For a forced update, choosing later also ends the
												// process instead of returning to the app.
												if (vm.isForceUpdate()) {
													exit();
												} else {
													dialog.cancel();
												}
											}
										}).create();
						adForCheckUpload.show();
					} else {
						Util.showToast(MoreActivity.this,
								R.string.latest_version);
					}
				}

			}
		};
	}

	/**
	 * Tears down app-wide state in order (map manager destroyed and cleared, preference flag set,
	 * notifications cancelled, upload service stopped, timer cancelled) and then kills this
	 * process, so nothing after killProcess runs.
	 */
	public void exit() {
		if (App.sBMapMan != null) {
			App.sBMapMan.destroy();
			App.sBMapMan = null;
		}
		App.getPreference().setNotFirstInstallForTj();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
		stopService(new Intent(this, UploadPictureService.class));
		App.getTimer().cancel();
		App.getTimer().cancel();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onClick(View v) {
		// Only the profile, the two bind entries and the logout entry need the network first;
		// offline they show an error toast, while all other entries, including check update and
		// the login button, go on.
		if (!App.getApp().isNetWorkAvailable()
				&& (v == mModifaPersonInfoTextView
						|| v == mBandForSinaTextView
						|| v == mBandForRenRenTextView || v == mLogoutTextView)) {
			Util.showToast(this, getString(R.string.net_err));
		} else if (v == mSwitchCityTextView) {
			Intent intent = new Intent();
			intent.setClass(this, CityChangeActivity.class);
			startActivity(intent);
		} else if (v == mLatestBrowseTextView) {
			Intent intent = new Intent();
			intent.setClass(this, HistoryActivity.class);
			startActivity(intent);
		} else if (v == mFeedbackTextView) {
			Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (v == mAboutUsTextView) {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		} else if (v == mCheckUpdateTextView) {
			// A fresh callback is attached before the request starts; asyncConnect returns at once
			// and the result arrives later in setModel.
			setCheckUpdateCallback();
			BaseAction action = ActionFactory
					.getAction(BaseAction.VERSON_CHECK);
			action.addModelCallBack(mCheckUpdateModelCallBack);
			action.addGetParams("xda_ver", "3.0.0");
			action.addGetParams("xda_c",
					BaseStatisticsHelper.getBaseStatisticsHelper().getChannel());
			ActionController.asyncConnect(action);
		} else if (v == mTellFriendsTextView) {
			// Shares a plain-text message through the system chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.tell_friends_content));
			startActivity(Intent.createChooser(intent,
					getString(R.string.tell_friend)));
		} else if (v == mLoginButton) {
			// Toggles: logged out opens the login page; logged in clears the user id, logs out,
			// cancels one notification, resets the message count to "0" and relabels the button.
			if (!PassportHelper.getPassportHelper().isLogin()) {
				PassportHelper.getPassportHelper().gotoLoginPage(this,
						REQUEST_CODE);
			} else {
				App.USER_ID = null;
				PassportHelper.getPassportHelper().doLogout();
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.cancel(252);
				Util.showToast(getApplicationContext(),
						getString(R.string.loginout_success));
				App.MSG_NUM = "0";
				mLoginButton.setText(getString(R.string.login));
			}
		} else if (v == mCouponTextView) {
			Intent intent = new Intent();
			intent.setClass(this, CouponTabActivity.class);
			startActivity(intent);
		} else if (v == mBandForRenRenTextView) {
			// Opens the bind screen only when not already bound, passing 1 as the account type for
			// this entry.
			if (App.isRenrenBind()) {
				Util.showToast(this, getString(R.string.has_bind_renren));
			} else {
				gotoAccountBind(1);
			}
		} else if (v == mBandForSinaTextView) {
			// Same as above, with account type 2.
			if (App.isSinaBind()) {
				Util.showToast(this, getString(R.string.has_bind_sina_weibo));
			} else {
				gotoAccountBind(2);
			}
		} else if (v == mLogoutTextView) {
			// Like the login button, but on logout it also hides the logged-in section, opens the
			// login page and closes this screen.
			if (!PassportHelper.getPassportHelper().isLogin()) {
				PassportHelper.getPassportHelper().gotoLoginPage(this,
						REQUEST_CODE);
			} else {
				App.USER_ID = null;
				PassportHelper.getPassportHelper().doLogout();
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.cancel(252);
				Util.showToast(getApplicationContext(),
						getString(R.string.loginout_success));
				App.MSG_NUM = "0";
				mLogoutTextView.setText(getString(R.string.login));
				mHasLoginLayout.setVisibility(View.GONE);
				PassportHelper.getPassportHelper().gotoLoginPage(this,
						REQUEST_CODE);
				finish();
			}
		} else if (v == mModifaPersonInfoTextView) {
			Intent intent = new Intent();
			intent.setClass(this, ModifyPersonInfoActivity.class);
			startActivity(intent);
		} else if (v == mLawTextView) {
			Intent intent = new Intent();
			intent.setClass(this, StaticWebActivity.class);
			// The web screen takes its title and its URL from these two extras.
			intent.putExtra("title_name", getResources().getString(R.string.law));
			intent.putExtra("web_url", Config.LAW_URL);
			startActivity(intent);
		} else if (v == mClearCacheTextView) {
			showClearCacheDialog();
		}
	}

	private void showClearCacheDialog() {
		// The order of these labels must match the indexes handled below: 0 clears entries older
		// than one day, 1 older than five days, 2 everything.
		final CharSequence[] items = {
				getResources().getString(R.string.clear_oneday_Cache),
				getResources().getString(R.string.clear_fiveday_Cache),
				getResources().getString(R.string.clear_all_Cache) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					FileCacheHelper.getFileCacheHelper().clearCacheWithTime(1);
				} else if (which == 1) {
					FileCacheHelper.getFileCacheHelper().clearCacheWithTime(5);
				} else if (which == 2) {
					FileCacheHelper.getFileCacheHelper().clearCache();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Returns true without adding items, and onMenuItemSelected consumes every selection, so the
	 * options menu does nothing here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return true;
	}

	/**
	 * Starts the bind screen with request code 100; a RESULT_OK from it reaches onActivityResult,
	 * which handles it like a login result.
	 */
	private void gotoAccountBind(int plat) {
		Intent intent = new Intent();
		intent.setClass(this, AccountAuthActivity.class);
		intent.putExtra("account_type", plat);
		startActivityForResult(intent, 100);
	}

	/**
	 * Refresh goes through connect, which is empty here, so it changes nothing.
	 */
	@Override
	public void refreshView() {
		connect();
	}
}
