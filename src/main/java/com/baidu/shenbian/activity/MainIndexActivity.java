/*
 * Hosts the app's main screen as an activity group: a five-slot bottom tab bar whose content area
 * shows an embedded child activity, plus a splash image, a first-run swipe guide, an expandable
 * menu for posting photos or text, and an ad banner. onCreate either opens the guide or, on first
 * launch, a splash layout that a timer thread later replaces through showMain, which builds the
 * tab layout once a city is known. Tab taps set mCurTab and route through showTabContent; the
 * collect, message and me tabs embed a login screen when no user is logged in. Location callbacks,
 * a version check and a delayed statistics upload run alongside, returning to the UI thread
 * through mHandler.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.loginshare.LoginShareAssistant;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.crashreport.CrashReport;
import com.baidu.shenbian.crashreport.ICrashListener;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetNearbyCouponCountModel;
import com.baidu.shenbian.model.VersionModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UgcHelper;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.OverLayout;
import com.baidu.shenbian.view.RotateImageView;
import com.baidu.shenbian.view.TitleButtonView;

import java.util.Random;

import org.taptwo.android.widget.ViewFlow;

/** 入口activity */
public class MainIndexActivity extends ActivityGroup implements
		View.OnClickListener,
		NormalLoadingView.IdisplayNetErrAndRefreshView,
		UgcHelper.ShowUgcCommend {

	private static final String TAG = "MainIndexActivity";

	/**
	 * Bottom tab views in layout order tab1 to tab5, filled by initTabs; slot 2 is the photo
	 * button and has no TAB_INDEX constant.
	 */
	private ImageView[] mBottomTabs = new ImageView[5];
	/**
	 * Indexed in parallel with mBottomTabs; slot 2 uses the same drawable here and in
	 * mTabIconsClicked, so the photo button never shows a selected look.
	 */
	private int[] mTabIconsNormal = { R.drawable.index_find_icon,
			R.drawable.index_collect_icon,
			R.drawable.index_take_photo_icon, R.drawable.index_message_icon,
			R.drawable.index_me_icon
	};

	private int[] mTabIconsClicked = { R.drawable.index_find_click_icon, R.drawable.index_collect_click_icon,
			R.drawable.index_take_photo_icon, R.drawable.index_message_click_icon, R.drawable.index_me_click_icon };

	/**
	 * Tab indexes double as positions in mBottomTabs, both icon arrays and SESSION_INFO; index 2
	 * is left out because the photo slot never becomes the current tab.
	 */
	public final static int TAB_INDEX_GETFIND = 0;

	public final static int TAB_INDEX_MYCOLLECTS = 1;

	public final static int TAB_INDEX_MESSAGE = 3;

	public final static int TAB_INDEX_MY_PAGE = 4;

	private FrameLayout mTabContentLayout;
	private LinearLayout mUgcClickLayout;
	private OverLayout mUgcOverLayout;
	private TextView mUgcCameraTextView;
	private TextView mUgcAlbumTextView;
	private TextView mUgcWordsTextView;
	private final int[] mGuideIds = { R.drawable.user_guide1, R.drawable.user_guide2, R.drawable.user_guide3,
			R.drawable.user_guide4 };
	/**
	 * setBackgroundResource picks one of these at random for the splash tip in initIndexLayout.
	 */
	private final int[] mTipPicIds = { R.drawable.suiji_1, R.drawable.suiji_2, R.drawable.suiji_3 };
	/**
	 * Ids for the LocalActivityManager; each tab embeds its logged-in page and its login screen
	 * under the same id.
	 */
	private static final String TAG_ACTIVITY_GETFIND = "getfind";

	private static final String TAG_ACTIVITY_MYCOLLECTS = "mycollects";

	private static final String TAG_ACTIVITY_MESSAGE = "message";

	private static final String TAG_ACTIVITY_MY_PAGE = "my_page";

	/**
	 * Tab shown by showTabContent; set from the "tab" extra or by bottom-tab taps, and read by
	 * onActivityResult and refreshLastPageForLogin.
	 */
	private int mCurTab = TAB_INDEX_GETFIND;

	/**
	 * Sub-tab passed to the discovery page; -1 means no extra is sent, which is what a direct tap
	 * on the discovery tab sets.
	 */
	private int mGetFindTab = DiscoveryMainIndexActivity.TAB_DEFAULT;

	private boolean mSetOnResumeReflash = true;

	/**
	 * Created in onCreate before limitWaitThread starts, since both background threads post their
	 * UI work through it.
	 */
	private Handler mHandler;

	private View mGuangGaoBanner;

	private View mGuangGaoBannerClose;

	private View mGuangGaoBannerImg;

	private ViewFlow mGuideViewFlow;
	public TextView locationTextView;
	private RotateImageView rotateView;
	private UgcHelper mUgcHelper;

	/**
	 * Tab display names by tab index, filled by initData; setTabClicked reads it, so it must be
	 * built before any tab is shown.
	 */
	private String[] SESSION_INFO;

	public static int FIRST_INSTALL = 0;

	/**
	 * Request code that makes onActivityResult show the "me" tab whatever the current tab is.
	 */
	private static final int BAIDU_SYSTEM_REQUEST_CODE = 1001;

	public void setOnResumeReflash(boolean reflash) {
		mSetOnResumeReflash = reflash;

	}

	/*
	 * dispatch intent 获取启动参数
	 *
	 * return:
	 *
	 * no param in Intent ======> false has param ========> true
	 */
	private boolean initIntentData(Intent intent) {
		boolean isHasIntent = false;
		if (intent.hasExtra("tab")) {
			mCurTab = intent.getIntExtra("tab", 0);
			isHasIntent = true;
		}
		if (intent.hasExtra("getFindTab")) {
			mGetFindTab = intent.getIntExtra("getFindTab", DiscoveryMainIndexActivity.TAB_DEFAULT);
			isHasIntent = true;
		}
		return isHasIntent;

	}

	/**
	 * Called again from setTabClicked on every tab change, so the views are looked up and
	 * listeners registered each time and every icon is reset to normal before the chosen one is
	 * highlighted.
	 */
	private void initTabs() {

		showUGC();

		mBottomTabs[0] = (ImageView) findViewById(R.id.tab1);
		mBottomTabs[0].setOnClickListener(this);
		mBottomTabs[1] = (ImageView) findViewById(R.id.tab2);
		mBottomTabs[1].setOnClickListener(this);
		mBottomTabs[2] = (ImageView) findViewById(R.id.tab3);
		mBottomTabs[2].setOnClickListener(this);
		mBottomTabs[3] = (ImageView) findViewById(R.id.tab4);
		mBottomTabs[3].setOnClickListener(this);
		mBottomTabs[4] = (ImageView) findViewById(R.id.tab5);
		mBottomTabs[4].setOnClickListener(this);

		for (int i = 0; i < mBottomTabs.length; i++) {
			mBottomTabs[i].setImageResource(mTabIconsNormal[i]);
		}

	}

	private void initBanner() {
		mGuangGaoBanner = findViewById(R.id.img_banner);
		mGuangGaoBanner.setOnClickListener(this);

		mGuangGaoBannerClose = findViewById(R.id.iv_close);
		mGuangGaoBannerClose.setOnClickListener(this);

		mGuangGaoBannerImg = findViewById(R.id.iv_banner);
		mGuangGaoBannerImg.setOnClickListener(this);
	}

	/**
	 * Looks up launcher favorites whose title equals the app name, using the older launcher
	 * authority below SDK 8. It returns true on the first row with a non-empty iconResource, false
	 * when the cursor yields none, and true when the query returns no cursor.
	 */
	public boolean hasShortCut() {
		ContentResolver cr = getContentResolver();
		String AUTHORITY = "com.android.launcher2.settings";

		if (getSystemVersion() < 8) {
			AUTHORITY = "com.android.launcher.settings";
		}

		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[] { getString(R.string.app_name) }, null);

		if (c != null) {
			String iconResource;
			while (c.moveToNext()) {
				iconResource = c.getString(c.getColumnIndex("iconResource"));

				if (!Util.isEmpty(iconResource))
					return true;
			}
			return false;
		}
		return true;
	}

	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 百度账号登录后，跳转过来的
		if (requestCode == BAIDU_SYSTEM_REQUEST_CODE) {
			showMyPageActivity();
		}
		if ((requestCode == 123 && mCurTab == TAB_INDEX_MY_PAGE)) {
			showMyPageActivity();
		}

		// 从我收藏中跳到登录界面
		if ((requestCode == 101 && TAB_INDEX_MYCOLLECTS == mCurTab)) {
			showMyCollectActivity();
		}

		if (resultCode == Activity.RESULT_OK && mUgcHelper != null && mUgcHelper.hasResult(requestCode)) {
			mUgcHelper.result(requestCode, resultCode, data);
		}
	}

	public void showMain(boolean isShowTip) {
		// Clears every embedded child activity first, so each later tab is started fresh. In the
		// second case no layout is built here; the city picker is opened and the main layout is
		// left to whatever follows that screen.
		getLocalActivityManager().removeAllActivities();

		// 第一种情况 获取到位置的情况 并且不是第一次安装 并且有城市信息
		if (LocationHelper.getLocationHelper().isGetLocationOk()) {
			if (App.sIsFirst == false && !Util.isEmpty(App.getPreference().getLastCityCode())) {
				initIndexLayout(isShowTip);
			} else
			// 第一次安装 或者 没有城市信息
			{
				// On first run with a fix but no saved city, the located city becomes the saved
				// one; a saved city is never overwritten here.
				if (Util.isEmpty(App.getPreference().getLastCityCode())) {
					App.getPreference().setLastCityCode(LocationHelper.getLocationHelper().getCityCode());
					App.getPreference().setLastCityName(LocationHelper.getLocationHelper().getCityName());
				}
				initIndexLayout(isShowTip);

			}
		}
		// 第二种情况 没获取到位置的情况 并且没有城市信息
		else if (Util.isEmpty(App.getPreference().getLastCityCode())) {
			Util.showToast(getApplicationContext(), getString(R.string.location_err));

			Intent intent = new Intent();
			intent.putExtra("intent_from_MainIndex", true);
			intent.setClass(MainIndexActivity.this, CityChangeActivity.class);
			startActivity(intent);
		}
		// 第3种情况 没获取到位置的情况 但是有城市信息
		else {
			initIndexLayout(isShowTip);
		}

	}

	/** 获取闪图限制时间 */
	private int getLimitTime() {
		final String lastCityCode = App.getPreference().getLastCityCode();

		if (Util.isEmpty(lastCityCode)) {
			return 5000;
		} else {
			return 1500;
		}
	}

	/**
	 * 获取闪图控制 线程，先闪图 再 显示主界面 ， 如果是第一次启动未获取当前城市，则闪图延时一段时间
	 */
	public Thread limitWaitThread = new Thread() {
		public void run() {
			final int limitTime = getLimitTime();
			try {
				sleep(limitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.post(new Runnable() {

				public void run() {
					if (App.sIsFirst && mIsInUserGuide == false) {
						App.sIsFirst = false;
						showMain(true);
					}
				}

			});
		};
	};

	/**
	 * If a UGC action has asked for the button to come back, that flag wins; otherwise an open
	 * overlay is collapsed with its rotate icon turned back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume" + UgcHelper.getReShowButton());
		if (UgcHelper.getReShowButton()) {
			UgcHelper.reShowUgcButtonOnce();
		} else if (mUgcOverLayout != null && mUgcOverLayout.isShow()) {
			rotateView.rotate();
			shrinkUgcAnimation();
		}

		if (mTabContentLayout != null && mSetOnResumeReflash == true) {
		}
	}

	private ModelCallBack mUploadListener = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
			if (baseModel.isRightModel()) {
				if (baseModel instanceof VersionModel) {
					final VersionModel vm = (VersionModel) baseModel;
					String meg = vm.getMeg();

					String version = vm.getCurVersion();

					String megs[] = meg.split("@@");
					meg = getString(R.string.last_version) + version + "\n" + "\n" + version
							+ getString(R.string.version_update) + "\n";
					for (int j = 0; j < megs.length; j++) {
						meg = meg + (j + 1) + "、" + megs[j] + "\n";
					}
					if (vm.isUpdate()) {
						AlertDialog adForCheckUpload = new AlertDialog.Builder(MainIndexActivity.this)
								.setTitle(getString(R.string.new_verson)).setCancelable(false)
								.setMessage(meg)
								.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String url = vm.getUrl();
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);

										if (vm.isForceUpdate()) {
											exit();
										}
									}
								}).setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if (vm.isForceUpdate()) {
											exit();
										} else {
											dialog.cancel();
										}
									}
								}).create();
						adForCheckUpload.show();
					}

				}
			}
		}

	};

	/**
	 * Sends the version check asynchronously with a fixed client version and the statistics
	 * channel; the reply goes to mUploadListener, which shows a dialog only when the model says an
	 * update exists.
	 */
	public void autoUpdate() {

		final BaseAction action = ActionFactory.getAction(BaseAction.VERSON_CHECK);
		action.addModelCallBack(mUploadListener);
		action.addGetParams("xda_ver", "3.0.0");
		action.addGetParams("xda_c", BaseStatisticsHelper.getBaseStatisticsHelper().getChannel());
		ActionController.asyncConnect(action);
	}

	/**
	 * The theme is set before super.onCreate and the title feature is requested before any
	 * setContentView, which the window requires. A new or updated version opens the guide and
	 * stores version code 25, so the guide is skipped next time; otherwise a first launch shows
	 * the full-screen splash layout.
	 */
	public void onCreate(Bundle savedInstanceState) {

		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		MyLog.ii(TAG, "MainIndexActivity onCreate");

		mHandler = new Handler();

		LoginShareAssistant.getInstance().onActivityCreate();

		// 自定义crash上报
		if (!App.IS_TEST) {
			startCustomCrashReport();
		}

		// 闪图延时线程
		limitWaitThread.start();

		LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
		LocationHelper.getLocationHelper().startGetLocationThread();

		// 新版本显示引导页 版本更新时也显示
		if (App.getPreference().isNewVersion()) {
			// 初始显示快键方式框
			App.getPreference().setShowFloatLayout();
			App.getPreference().setVersionCode(25);
			showNewUserGuide();
		} else {
			if (App.sIsFirst) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.kai_ji_dong_hua_layout);
				App.getApp().autoSns(this);
			}

			BaseStatisticsHelper.getBaseStatisticsHelper().update(this);

			BaseStatisticsHelper.getBaseStatisticsHelper().postXdaDid();

			BaseStatisticsHelper.getBaseStatisticsHelper().sendStatisticsRequest();

			// 启动参数 不为空直接进入主界面
			if (initIntentData(getIntent())) {
				initIndexLayout(false);

			} else {
				// 统计数据上传post
				staticsticsPost();

				// 自动升级检查
				autoUpdate();

			}

		}

	}

	/**
	 * Waits 10 seconds on a background thread, then has the four App collectors post their data on
	 * the UI thread.
	 */
	public void staticsticsPost() {
		new Thread() {
			public void run() {

				try {
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mHandler.post(new Runnable() {

					public void run() {
						App.SESSION_NETWORK_TIME.post();
						App.SESSION_PAGE_TIME.post();
						App.PASSPORT_ERR_COLLECT.post();
						App.USER_BEHAVIOR.post();
					}

				});
			};
		}.start();

	}

	/**
	 * Builds the tab screen: SESSION_INFO is filled before showTabContent reaches setTabClicked,
	 * and the container is found before any tab is shown. With isShowTip a random tip image fades
	 * in, stays while onAnimationEnd blocks its thread for one second, then fades out and is
	 * hidden.
	 */
	private void initIndexLayout(boolean isShowTip) {
		initData();
		disableFullScreen();
		setContentView(R.layout.index);
		final RelativeLayout tipImage = (RelativeLayout) findViewById(R.id.tip_image);
		if (isShowTip) {
			tipImage.setBackgroundResource(mTipPicIds[new Random().nextInt(mTipPicIds.length)]);
			Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			inAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Animation outAnimation = AnimationUtils.loadAnimation(MainIndexActivity.this, R.anim.alpha_out);
					outAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							tipImage.setVisibility(View.GONE);
						}
					});
					tipImage.startAnimation(outAnimation);
				}
			});
			tipImage.startAnimation(inAnimation);
		} else {
			tipImage.setVisibility(View.GONE);
		}
		mTabContentLayout = (FrameLayout) findViewById(R.id.container);
		initTabs();
		initBanner();
		showTabContent(mCurTab);

	}

	private void initData() {
		SESSION_INFO = new String[] { getString(R.string.discover), getString(R.string.favor),
				getString(R.string.take_photo), getString(R.string.message), getString(R.string.me) };

	}

	/**
	 * Drops the full-screen and no-limits flags set for the splash and guide layouts before the
	 * tab layout is shown.
	 */
	private void disableFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * get the near shops which has the coupon local.
	 */
	public void getNearCouponShops() {
		BaseAction action = ActionFactory.getAction("get_nearby_coupon_count");

		String bdx = LocationHelper.getLocationHelper().getbdx();
		String bdy = LocationHelper.getLocationHelper().getbdy();
		String cityCode = LocationHelper.getLocationHelper().getCityCode();
		action.addGetParams("bdx", bdx);

		action.addGetParams("bdy", bdy);
		action.addGetParams("city_id", cityCode);

		action.addModelCallBack(new ModelCallBack() {

			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
				if (baseModel.isRightModel()) {
					if (baseModel instanceof GetNearbyCouponCountModel) {
						GetNearbyCouponCountModel gModel = (GetNearbyCouponCountModel) baseModel;

						int couponShopsCount = gModel.getCouponShopCount();

						if (couponShopsCount > 0) {
							showNearCouponShopsNotification(couponShopsCount);
						}
					}
				}
			}

			@Override
			public void onNetError(BaseAction action) {
				MyLog.i("xx", "network err");
			}

		});

		ActionController.asyncConnect(action);
	}

	/**
	 * Notification id 255 is cancelled and reused, so only one coupon notice is shown at a time.
	 * The PendingIntent uses request code 1 with FLAG_UPDATE_CURRENT, so a newer notice replaces
	 * the extras of the pending search intent. The first Notification object only supplies icon,
	 * ticker and time to the builder.
	 */
	public void showNearCouponShopsNotification(int couponShopsCount) {

		// 通知内容最后由Notification.Builder生成
		Notification notification = new Notification(R.drawable.icon,
				String.format(getString(R.string.coupon_notification), couponShopsCount), System.currentTimeMillis());
		App.sNotificationManager.cancel(255);
		Intent intent = new Intent(MainIndexActivity.this, SearchResultActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("source", 1);
		intent.putExtra("st", "4");
		intent.putExtra("soname", getString(R.string.food));

		PendingIntent pendingIntent = PendingIntent.getActivity(MainIndexActivity.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知
		// setLatestEventInfo is gone from the SDK; the builder sets the same icon, ticker, time, texts,
		// intent and auto-cancel flag.
		notification = new Notification.Builder(MainIndexActivity.this).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setWhen(notification.when)
				.setContentTitle(getString(R.string.messages_prompt))
				.setContentText(String.format(getString(R.string.coupon_click_format), couponShopsCount))
				.setContentIntent(pendingIntent).setAutoCancel(true).build();

		// 通过通知栏发送通知
		App.sNotificationManager.notify(255, notification);
	}

	/**
	 * Confirm opens the Wi-Fi settings screen; cancel only closes the dialog.
	 */
	public void showNoNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainIndexActivity.this);
		builder.setTitle(getString(R.string.not_network)).setMessage(getString(R.string.open_gprs))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private void startCustomCrashReport() {
		CrashReport cr = new CrashReport();
		cr.addListener(new ICrashListener() {

			@Override
			public void onCrash() {

			}
		});
		cr.start(this);

	}

	/**
	 * True once the guide is shown or left; it stops limitWaitThread from calling showMain over
	 * the guide or a second time.
	 */
	private boolean mIsInUserGuide = false;

	/**
	 * Sets mIsInUserGuide before showing the full-screen guide pager, so the splash thread will
	 * not replace it.
	 */
	private void showNewUserGuide() {
		mIsInUserGuide = true;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_user_guide_layout);
		initLayouts();
	}

	/**
	 * Binds the UGC menu: the rotate button toggles between its two images, and the overlay, the
	 * click zone and its three entries (camera, album, text) all route to onClick.
	 */
	public void showUGC() {

		rotateView = (RotateImageView) findViewById(R.id.rotateView);
		rotateView.setChangedImage(new Integer[] { R.drawable.ic_delete, R.drawable.btn_fenxiang_tool_icon });
		rotateView.setOnClickListener(this);

		mUgcClickLayout = (LinearLayout) findViewById(R.id.ugc_click_zone_layout);
		mUgcOverLayout = (OverLayout) findViewById(R.id.ugc_over_layout);
		mUgcCameraTextView = (TextView) mUgcClickLayout.findViewById(R.id.text1);
		mUgcAlbumTextView = (TextView) mUgcClickLayout.findViewById(R.id.text2);
		mUgcWordsTextView = (TextView) mUgcClickLayout.findViewById(R.id.text3);
		mUgcOverLayout.setOnClickListener(this);
		mUgcCameraTextView.setOnClickListener(this);
		mUgcAlbumTextView.setOnClickListener(this);
		mUgcWordsTextView.setOnClickListener(this);
		mUgcClickLayout.setOnClickListener(this);

	}

	/**
	 * Both ways out of the guide, scrolling right past the last page or the enter button in
	 * ImageAdapter, call showMain without the splash tip.
	 */
	private void initLayouts() {
		ImageAdapter imageAdapter = new ImageAdapter(this);
		mGuideViewFlow = (ViewFlow) findViewById(R.id.guide_view_flow);
		mGuideViewFlow.setAdapter(imageAdapter);

		mGuideViewFlow.setOnLastViewRightScrollListener(new ViewFlow.LastViewRightScrollListener() {

			@Override
			public void onLastViewRightScrolled() {
				mIsInUserGuide = true;
				showMain(false);

			}
		});

	}

	/**
	 * Index 2 and any unknown value fall to default and show nothing after the container is
	 * cleared.
	 */
	private void showTabContent(int index) {
		mTabContentLayout.removeAllViews();
		switch (index) {
		case TAB_INDEX_GETFIND:
			showGetFindActivity();
			break;

		case TAB_INDEX_MYCOLLECTS:
			showMyCollectActivity();
			break;

		case TAB_INDEX_MESSAGE:
			showMessagesActivity();
			break;
		case TAB_INDEX_MY_PAGE:
			showMyPageActivity();
			break;
		default:
		}
	}

	/**
	 * Passes the discovery sub-tab only when mGetFindTab is not -1, then puts the child's decor
	 * view into the cleared container.
	 */
	public void showGetFindActivity() {
		System.out.println("showGetFindActivity");
		setTabClicked(TAB_INDEX_GETFIND);
		Intent intent = new Intent(MainIndexActivity.this, DiscoveryMainIndexActivity.class);
		if (mGetFindTab != -1) {
			intent.putExtra("getFindTab", mGetFindTab);
		}

		final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_GETFIND, intent);
		mTabContentLayout.removeAllViews();
		final View v = subActivity.getDecorView();
		mTabContentLayout.addView(v);

	}

	/**
	 * Logged-out users get the login screen under the collect tag; onActivityResult code 101 or
	 * refreshLastPageForLogin reloads this tab after login.
	 */
	private void showMyCollectActivity() {
		setTabClicked(TAB_INDEX_MYCOLLECTS);
		if (PassportHelper.getPassportHelper().isLogin()) {
			final Intent intent = new Intent(MainIndexActivity.this, MyCollectActivity.class);
			intent.putExtra("showNearCollect", true);
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MYCOLLECTS, intent);
			mTabContentLayout.removeAllViews();
			final View v = subActivity.getDecorView();
			mTabContentLayout.addView(v);
		} else {
			final Intent intent = new Intent(MainIndexActivity.this, BaiduLoginActivity.class);
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MYCOLLECTS, intent);
			mTabContentLayout.removeAllViews();
			final View v = subActivity.getDecorView();
			mTabContentLayout.addView(v);
		}
	}

	/**
	 * Reloads the current tab after a login; the discovery tab is skipped since it has no login
	 * screen.
	 */
	public void refreshLastPageForLogin() {
		switch (mCurTab) {
		case TAB_INDEX_MYCOLLECTS:
			showMyCollectActivity();
			break;
		case TAB_INDEX_MESSAGE:
			showMessagesActivity();
			break;
		case TAB_INDEX_MY_PAGE:
			showMyPageActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * The logged-in path removes only this decor view before adding it, so addView does not fail
	 * when the view is already attached, and other views in the container are left in place.
	 */
	private void showMyPageActivity() {

		setTabClicked(TAB_INDEX_MY_PAGE);
		if (PassportHelper.getPassportHelper().isLogin()) {
			final Intent intent = new Intent(MainIndexActivity.this, PersonCenterActivity.class);
			intent.putExtra("flag", "1");
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MY_PAGE, intent);
			mTabContentLayout.removeView(subActivity.getDecorView());
			mTabContentLayout.addView(subActivity.getDecorView());
		} else {
			final Intent intent = new Intent(MainIndexActivity.this, BaiduLoginActivity.class);
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MY_PAGE, intent);
			mTabContentLayout.removeAllViews();
			final View v = subActivity.getDecorView();
			mTabContentLayout.addView(v);
		}
	}

	private void showMessagesActivity() {
		setTabClicked(TAB_INDEX_MESSAGE);
		if (PassportHelper.getPassportHelper().isLogin()) {
			final Intent intent = new Intent(MainIndexActivity.this, MsgTabActivity.class);
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MESSAGE, intent);
			mTabContentLayout.removeAllViews();
			final View v = subActivity.getDecorView();
			mTabContentLayout.addView(v);
		} else {
			final Intent intent = new Intent(MainIndexActivity.this, BaiduLoginActivity.class);
			final Window subActivity = getLocalActivityManager().startActivity(TAG_ACTIVITY_MESSAGE, intent);
			mTabContentLayout.removeAllViews();
			final View v = subActivity.getDecorView();
			mTabContentLayout.addView(v);
		}

	}

	/**
	 * Order matters: statistics are submitted, the map manager destroyed, the first-install flag
	 * set, notifications and the timer cancelled, all before killProcess ends the process and
	 * nothing after it runs.
	 */
	public void exit() {

		PassportHelper.getPassportHelper().destoryLoginShare();

		// 用户行为统计
		App.USER_BEHAVIOR.add("close");
		// 发送
		App.USER_BEHAVIOR.submit();
		App.SESSION_NETWORK_TIME.submit();
		App.PASSPORT_ERR_COLLECT.submit();

		if (App.sBMapMan != null) {
			App.sBMapMan.destroy();

			App.sBMapMan = null;
		}

		App.getPreference().setNotFirstInstallForTj();

		// 清理Notification
		final NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancelAll();
		App.getTimer().cancel();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Logs the tab name, hides the ad banner on every tab but discovery, then resets the icons
	 * through initTabs and highlights the chosen one. index must be 0 to 4, and SESSION_INFO and
	 * the tab layout must already exist.
	 */
	public void setTabClicked(int index) {

		// 统计用户行为数据
		App.USER_BEHAVIOR.add("find_bottom" + "?tab=" + SESSION_INFO[index]);

		// 隐藏广告条
		if (index != TAB_INDEX_GETFIND) {
			mGuangGaoBanner.setVisibility(View.GONE);
		}
		initTabs();
		mBottomTabs[index].setImageResource(mTabIconsClicked[index]);

	}

	/**
	 * Shows the overlay and the entry zone, and configures a 300 ms scale from zero to full size
	 * around the centre that holds its end state.
	 */
	private void expandUgcAnimation() {

		mUgcOverLayout.showOverLayout();
		mUgcClickLayout.setVisibility(View.VISIBLE);
		// Animation
		AnimationSet animationSet = new AnimationSet(true);
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, // from x/y, to
																	// x/y
				Animation.RELATIVE_TO_SELF, (float) 0.5, // x position
				Animation.RELATIVE_TO_SELF, (float) 0.5 // y position
		); // Animation

		animation.setDuration(300);
		animationSet.addAnimation(animation);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mUgcClickLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

	}

	/**
	 * Hides the entry zone and overlay at once; the null check makes it a no-op before the tab
	 * layout has been inflated. The set it configures scales 1 to 1.5 over 300 ms with a 200 ms
	 * fade to transparent.
	 */
	private void shrinkUgcAnimation() {
		if (mUgcClickLayout != null && mUgcOverLayout != null) {
			mUgcClickLayout.setVisibility(View.GONE);
			mUgcOverLayout.hideOverLayout();
			AnimationSet animationSet = new AnimationSet(true);
			Animation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, // from
																			// x/y,
																			// to
																			// x/y
					Animation.RELATIVE_TO_SELF, (float) 0.5, // x
																// position
					Animation.RELATIVE_TO_SELF, (float) 0.5 // y
															// position
			); // Animation

			// 透明 1 不透明 ，0 透明
			Animation animationAlpha = new AlphaAnimation(1, 0);
			animationAlpha.setDuration(200);

			animationSet.addAnimation(animationAlpha);
			animation.setDuration(300);
			animationSet.addAnimation(animation);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);

			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mUgcClickLayout.setVisibility(View.GONE);

				}
			});

		}

	}

	/**
	 * Turns the rotate icon and opens the UGC menu; exec calls it when UgcHelper asks for the
	 * button to be shown.
	 */
	public void showUGCbutton() {
		rotateView.rotate();
		expandUgcAnimation();
	}

	@Override
	public void onClick(View v) {
		if (v == rotateView) {
			rotateView.rotate();

			if (!rotateView.isRotated()) {
				expandUgcAnimation();
			} else {
				shrinkUgcAnimation();
			}
		} else if (v == mUgcOverLayout) {
			if (mUgcOverLayout.isShow()) {
				rotateView.rotate();
				shrinkUgcAnimation();
			} else {
				mUgcOverLayout.hideOverLayout();

			}
		} else if (v == mUgcClickLayout) {
			if (mUgcOverLayout.isShow()) {
				rotateView.rotate();
				shrinkUgcAnimation();
			} else {
				mUgcOverLayout.hideOverLayout();

			}
		} else if (v == mUgcCameraTextView || v == mUgcAlbumTextView || v == mUgcWordsTextView) {
			// Each entry tap makes a new UgcHelper and registers this activity for its callback.
			// The menu collapses before the camera, album or text flow starts, and a true return
			// sets the flag that onResume uses to bring the button back.
			mUgcHelper = new UgcHelper(MainIndexActivity.this, null);
			UgcHelper.setUgcCommend(this);
			rotateView.rotate();
			shrinkUgcAnimation();
			if (v == mUgcCameraTextView) {
				if (mUgcHelper.ugcFromCamera(this)) {
					UgcHelper.setReShowButton();
				}
			} else if (v == mUgcAlbumTextView) {
				if (mUgcHelper.ugcFromAlbum(this)) {
					UgcHelper.setReShowButton();
				}
			} else if (v == mUgcWordsTextView) {
				if (mUgcHelper.ugcOnlyWords(this)) {
					UgcHelper.setReShowButton();
				}
			}
		} else if (v == mBottomTabs[2]) {

			// The photo slot only logs a behaviour event; it never changes mCurTab.
			App.USER_BEHAVIOR.add("photobutton_click");
		} else {

			// 已在收藏页时再点收藏不做处理
			if (mCurTab == TAB_INDEX_MYCOLLECTS && v == mBottomTabs[1]) {

			} else {
				mTabContentLayout.removeAllViews();

				if (v == mBottomTabs[0]) {
					mCurTab = TAB_INDEX_GETFIND;
					// -1 makes showGetFindActivity open discovery without a sub-tab extra.
					mGetFindTab = -1;
				} else if (v == mBottomTabs[1]) {
					mCurTab = TAB_INDEX_MYCOLLECTS;
				} else if (v == mBottomTabs[3]) {
					mCurTab = TAB_INDEX_MESSAGE;
				} else if (v == mBottomTabs[4]) {
					mCurTab = TAB_INDEX_MY_PAGE;
				} else {
					// 其他视图不切换tab
					return;
				}
				showTabContent(mCurTab);
			}
		}
	}

	/**
	 * Back is always consumed: it closes an open UGC overlay first, and only otherwise shows the
	 * exit dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// group 下有遮罩时
			if (mUgcOverLayout != null && mUgcOverLayout.isShow()) {
				rotateView.rotate();
				shrinkUgcAnimation();
			} else {
				ApptoolDialog.showExitDialog(MainIndexActivity.this);
			}
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// ActivityGroup中重载这个函数,交给当前子activity处理菜单
	public boolean onPrepareOptionsMenu(Menu menu) {
		return getLocalActivityManager().getCurrentActivity() != null ? getLocalActivityManager().getCurrentActivity()
				.onPrepareOptionsMenu(menu) : true;
	}

	/**
	 * locationTextView is public and may stay null, so location callbacks that arrive before a
	 * page sets it change nothing.
	 */
	public void setLoactionAddressText(String address) {
		if (locationTextView != null) {
			locationTextView.setText(address);
		}
	}

	public void reLoaction() {
		setLoactionAddressText(getText(R.string.locating).toString());
		LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(onGetBaiDuLocationListener);
		LocationHelper.getLocationHelper().getLocation();
	}

	/**
	 * Replaces this activity's listener with the caller's, so later location results go to that
	 * listener until reLoaction() puts the default back.
	 */
	public void reLoaction(LocationHelper.OnGetBaiDuLocationListener listener) {
		setLoactionAddressText(getText(R.string.locating).toString());
		LocationHelper.getLocationHelper().setOnGetBaiDuLocationListener(listener);
		LocationHelper.getLocationHelper().getLocation();
	}

	private LocationHelper.OnGetBaiDuLocationListener onGetBaiDuLocationListener = new LocationHelper.OnGetBaiDuLocationListener() {

		@Override
		public void onGetLocationErr() {
			setLoactionAddressText(getString(R.string.get_locationing_err));

		}

		@Override
		public void onGetBaiDuLocationOk(LocationHelper locationHelper) {
			setLoactionAddressText(LocationHelper.getLocationHelper().getAddress());
			MyLog.ii(TAG, "LocationHelper.isOverMaxDistance()  " + LocationHelper.isOverMaxDistance());
			MyLog.ii(TAG, "LocationHelper.isGetNearyByCoupon()  " + LocationHelper.isGetNearyByCoupon());
			BaseStatisticsHelper.getBaseStatisticsHelper().update(MainIndexActivity.this);
			if (LocationHelper.isGetNearyByCoupon()) {
				MyLog.ii(TAG, "getNearCouponShops()");
				LocationHelper.reSetGetNearyByCoupon();
				getNearCouponShops();
			}

		}

		@Override
		public void onGetBaiDuLocationErr() {
			setLoactionAddressText(getString(R.string.get_locationing_err));
		}

	};

	/**
	 * Returns false when no child activity is current, leaving the item unhandled.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getLocalActivityManager().getCurrentActivity() != null ? getLocalActivityManager().getCurrentActivity()
				.onMenuItemSelected(featureId, item) : false;
	}

	/**
	 * The new intent's extras are not read, so the tab shown is the one already in mCurTab,
	 * rebuilt with fresh child activities.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getLocalActivityManager().removeAllActivities();
		showTabContent(mCurTab);

	}

	public void changeFirstInstallOpenRightTitle() {
		TitleButtonView titleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
		titleRightButtonView.setVisibility(View.VISIBLE);
		titleRightButtonView.setText(R.string.entry);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Supplies the guide pages, one per mGuideIds entry, so the pager has four pages.
	 */
	class ImageAdapter extends BaseAdapter {

		/** Inflater for the guide item layout */
		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mGuideIds.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.new_user_guide_image_item, null);
				holder = new ViewHolder();
				holder.mEnterButton = (Button) convertView.findViewById(R.id.enter_shenbian_button);
				holder.mBackgoundImageView = (ImageView) convertView.findViewById(R.id.guide_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mBackgoundImageView.setImageResource(mGuideIds[position]);
			if (position == mGuideIds.length - 1) {
				holder.mEnterButton.setVisibility(View.VISIBLE);
			} else {
				holder.mEnterButton.setVisibility(View.GONE);
			}

			holder.mEnterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mIsInUserGuide = true;
					showMain(false);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView mBackgoundImageView;

			Button mEnterButton;

		}
	}

	/**
	 * Reads the MediaStore data column for the first row; when no cursor or no value is found it
	 * falls back to the URI path, and any exception gives an empty string rather than null.
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String path = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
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
	public void refreshView() {
	}

	@Override
	public void exec() {
		showUGCbutton();
	}

}
