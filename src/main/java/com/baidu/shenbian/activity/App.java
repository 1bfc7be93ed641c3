/*
 * Serves as the process-wide application object, holding the static state that activities reach
 * through App: preferences, network context, statistics recorders, the notification manager, the
 * category list and login/account data. onCreate fills that state in a fixed order, then starts
 * background work: a half-hourly push-message poll, a control-flag request and an upload of any
 * stored crash report. Login recovery runs through nested callbacks: a failed user-id lookup with
 * error 21003 logs in again, a successful login fetches the user id again, and error 21004 sends
 * an activation request. exit() submits the collected statistics, releases the notification
 * manager, map manager and timer, and kills the process.
 */
package com.baidu.shenbian.activity;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.Settings;

import com.baidu.mapapi.BMapManager;
import com.baidu.net.ConfigManager;
import com.baidu.net.NetContext;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ActiveImcb;
import com.baidu.shenbian.actioncontroller.BaseStatisticsHelper;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.OnAfterActiveListener;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.CrashAction;
import com.baidu.shenbian.actioncontroller.action.MessagesAction;
import com.baidu.shenbian.crashreport.ErrorReporter;
import com.baidu.shenbian.dbcontroller.ActionHistoryController;
import com.baidu.shenbian.dbcontroller.PassportErrCollect;
import com.baidu.shenbian.dbcontroller.SessionNetworkTime;
import com.baidu.shenbian.dbcontroller.SessionPageTime;
import com.baidu.shenbian.dbcontroller.UserBehavior;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.BaseCategoryModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.model.bundle.ControlBundleModel;
import com.baidu.shenbian.model.bundle.MessagesBundleModel;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.BaiDuPassport;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Preference;
import com.baidu.shenbian.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class App extends Application {

	private static final String TAG = "App";

	/**
	 * Set only by initIsBaiDuSystem during onCreate; autoSns reads it to decide whether to fetch
	 * the bduss on a background thread.
	 */
	private static boolean IS_BAIDU_SYSTEM = false;
	
	/**
	 * The initial true is replaced in onCreate by getIsTest, which decides whether the environment
	 * comes from preferences or is fixed to 3.
	 */
	public static  boolean IS_TEST = true;
	/**
	 * 账户绑定信息的模型
	 * 
	 */
	static class AccountModel {
		public boolean isSinaBind;
		public boolean isSinaSync;
		public boolean isRenrenBind;
		public boolean isRenrenSync;
	}

	public static String sStatus = "1";

	public static String sJsonData = "";
	
	public static BMapManager sBMapMan = null;
	
	protected static boolean isNotificate = true;
	
	/**
	 * Filled from getMsgTotalNum when the user-id lookup in ilmcbForGetUserId succeeds; stays null
	 * until then.
	 */
	public static String MSG_NUM;
	
	/**
	 * Posting again under the same ID replaces the earlier notification instead of stacking a new
	 * one.
	 */
	public static final int COUPON_NOTIFICATION_ID = 255;
	public static final int MSG_NOTIFICATION_ID = 252;
	
	public static NotificationManager sNotificationManager;
  
	/**
	 * Static list shared by every caller of getBaseCategoryModel; initBaseCategoryModel appends to
	 * it, so a second call would add the eight entries again.
	 */
	private static  ArrayList<BaseCategoryModel> BASE_CATEGORY_MODEL = new ArrayList<BaseCategoryModel>();
	/**
	 * Stays true unless a successful control response carries a non-null controlModel (see
	 * getControl).
	 */
	public static  boolean isAddshop = true;

	private ConfigManager mConfigManager;
	
	public static boolean isBaiduSystem() {
		return IS_BAIDU_SYSTEM;
	}

	/**
	 * 账户绑定信息模型的实例
	 */
	public static AccountModel sAccountModel;

	/**
	 * Scans every registered authenticator type and returns true on the first case-insensitive
	 * match of "com.baidu"; an empty array yields false.
	 */
	public boolean hasBaiduAccount() {
		boolean result = false;
		AccountManager am = AccountManager.get(this);
		AuthenticatorDescription[] desGroup = am.getAuthenticatorTypes();
		for(AuthenticatorDescription des : desGroup) {
			if(des.type.equalsIgnoreCase("com.baidu")) {
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * 将GetUserIdModel中的帐号绑定和分享同步信息转换为AccountModel
	 * @param model
	 */
	public static AccountModel transferToAccountModel(GetUserIdModel model) {
		// Returns a fresh object holding the four bind and sync flags; callers replace
		// sAccountModel with it wholesale rather than merging.
		AccountModel accout = new AccountModel();
		accout.isSinaBind = model.isSinaBound();
		accout.isSinaSync = model.isSinaSync();
		accout.isRenrenBind = model.isRenrenBind();
		accout.isRenrenSync = model.isRenrenSync();
		return accout;
	}
	/**
	 * These getters and setters dereference sAccountModel, which onCreate creates, so calling them
	 * before onCreate throws NullPointerException.
	 */
	public static boolean isSinaBind() {
		return sAccountModel.isSinaBind;
	}
	public static boolean isSinaSync() {
		return sAccountModel.isSinaSync;
	}
	public static boolean isRenrenBind() {
		return sAccountModel.isRenrenBind;
	}
	public static boolean isRenrenSync() {
		return sAccountModel.isRenrenSync;
	}
	public static void setSinaBind(boolean set) {
		sAccountModel.isSinaBind = set;
	}
	public static void setSinaSync(boolean set) {
		sAccountModel.isSinaSync = set;
	}
	public static void setRenrenBind(boolean set) {
		sAccountModel.isRenrenBind = set;
	}
	public static void setRenrenSync(boolean set) {
		sAccountModel.isRenrenSync = set;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posts the IMEI and current bduss as UTF-8 POST parameters to the activation page. Both
	 * listener hooks are empty, so nothing in this class reacts to the outcome.
	 */
	private void sendActiveRequest() {
		BaseAction action = ActionFactory.getAction(BaseAction.ACTIVE_PAGE);
		action.setCharsetUTF8();
		action.setActionHttpPost();
		action.addPostParams("imei", BaseStatisticsHelper.getBaseStatisticsHelper().getImei());

		action.addPostParams("bduss", PassportHelper.getBduss());
		action.addModelCallBack(new ActiveImcb(App.this.getApplicationContext(), new OnAfterActiveListener() {
			@Override
			public void onActiveOk() {
			}
			@Override
			public void onActiveFailed() {
			}
		}));
		ActionController.asyncConnect(action);
	}
	/**
	 * Handles the first user-id response. Error 21003 clears the session and logs in again with
	 * stored credentials. mLoginCallback then requests the user id again, and mGetUserIdCallBack
	 * stores the result or, on a fresh failure, activates (21004) or logs out.
	 */
	private ModelCallBack ilmcbForGetUserId = new ModelCallBack() {
		private ModelCallBack mGetUserIdCallBack = new ModelCallBack() {
			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
				if (baseModel.isRightModel()) {
					if (baseModel instanceof GetUserIdModel) {
						GetUserIdModel gum = (GetUserIdModel) baseModel;
						USER_ID = gum.getUserId();
						sAccountModel = transferToAccountModel(gum);
						App.getPreference().setBDuss(PassportHelper.getBduss());
					}
				}else{
					// Only this retried lookup logs out on failure; the first lookup never does. A
					// second login loop therefore cannot start from here.
					if (baseModel.getErrNo() == 21004 ) {
							sendActiveRequest();
					}else{
						PassportHelper.getPassportHelper().doLogout();
					}
				}
			}
		};
		
		private ModelCallBack mLoginCallback = new ModelCallBack() {
			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
				// The login result goes to PassportHelper before the success check, so failed
				// results are recorded too.
				if (baseModel instanceof PassportLoginModel) {
					PassportHelper.getPassportHelper().setLoginResult((PassportLoginModel) baseModel);
				}
				if (baseModel.isRightModel()) {
					// This retry uses POST, while requestUserId sends its first GET_USER_ID action
					// without setting the method.
					BaseAction action = ActionFactory.getAction(BaseAction.GET_USER_ID);
					action.setActionHttpPost();
					action.addModelCallBack(mGetUserIdCallBack);
					ActionController.asyncConnect(action);
				}else{
					if (baseModel.getErrNo() == 21004 ) {
						sendActiveRequest();
					}
				}
			}
		};
		

		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
			
			// Clearing the bduss and USER_ID before doLogin means nothing reads the rejected
			// session while the new login is in flight.
			if(baseModel.getErrNo() == 21003){
				PassportHelper.getPassportHelper().setBduss("");
				App.USER_ID = null ;
				AndroidPassport.getPassport().setUserName(getPreference().getUsrName());
				AndroidPassport.getPassport().setPassword(getPreference().getUsrPwd());
				AndroidPassport.getPassport().setLoginCallBack(mLoginCallback);
				AndroidPassport.getPassport().isphone = getPreference().getIsPhone();
				PassportHelper.getPassportHelper().doLogin();
			}
			// These checks are independent ifs. Each error code triggers its own action, and a
			// correct GetUserIdModel is still applied afterwards.
			if (baseModel.getErrNo() == 21004 ) {
				sendActiveRequest();
			}
			// Unlike the retry callback, this path also records the message count and phone number
			// but does not store the bduss in preferences.
			if(baseModel.isRightModel()) {
				if (baseModel instanceof GetUserIdModel) {
					GetUserIdModel gum = (GetUserIdModel) baseModel;
					sAccountModel = transferToAccountModel(gum);
					USER_ID = gum.getUserId();
					MSG_NUM = gum.getMsgTotalNum();
					getPreference().setPhoneNo(gum.getPhone());
				}
			}
		}
	};
	
	private ModelCallBack mMsgCallBack = new ModelCallBack() {
		@Override
		public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
			// Non-correct responses are dropped silently; no notification is posted or cancelled.
			if (baseModel.isRightModel()) {
				final MessagesBundleModel newMsgListModel = (MessagesBundleModel) baseModel;
				String msgCount = newMsgListModel.messageTotal + "";
				String mInstationMsgTotle = newMsgListModel.mailTotal+"";
				String  mSystemMsgTotle = newMsgListModel.messageTotal+"";
				boolean mIsSystemMsgShow = newMsgListModel.hasNewMessage();
				// A total of "0" means nothing is posted. For a total of 3, the ticker and body
				// texts are formatted with "3".
				if (Util.isEmpty(msgCount) || msgCount.equals("0")) {
					return;
				}
				// This Notification only carries the icon, ticker text and timestamp into the
				// builder below.
				Notification notification = new Notification(R.drawable.icon, String.format(getString(R.string.messages_notification), msgCount), System.currentTimeMillis());
				Intent intent = new Intent(App.getContext(), MsgTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("InstationMsgTotle", mInstationMsgTotle);
				intent.putExtra("SystemMsgTotle", mSystemMsgTotle);
				intent.putExtra("IsSystemMsgShow", mIsSystemMsgShow);
				// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
				// notification's extras overwrite the earlier ones.
				PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// setLatestEventInfo is gone from the SDK; the builder sets the same icon, ticker, time, texts,
				// intent and auto-cancel flag.
				notification = new Notification.Builder(App.getContext()).setSmallIcon(notification.icon)
						.setTicker(notification.tickerText).setWhen(notification.when)
						.setContentTitle(getString(R.string.messages_prompt))
						.setContentText(String.format(getString(R.string.message_click_format), msgCount))
						.setContentIntent(pendingIntent).setAutoCancel(true).build();
				sNotificationManager.notify(MSG_NOTIFICATION_ID, notification);
			}
		}
	};

	public static ArrayList<BaseCategoryModel>  getBaseCategoryModel(){
		return BASE_CATEGORY_MODEL;
	}
	/**
	 * Builds the eight fixed categories in display order, with IDs 20001 to 20007 and then "-1".
	 * Names come from string resources, so getContext() must already return the app.
	 */
	public void initBaseCategoryModel(){
		BaseCategoryModel cat1 = new BaseCategoryModel();
		cat1.setId("20001");
		cat1.setName(getContext().getString(R.string.food));
		BASE_CATEGORY_MODEL.add(cat1);
		BaseCategoryModel cat2 = new BaseCategoryModel();
		cat2.setId("20002");
		cat2.setName(getContext().getString(R.string.shoping));
		BASE_CATEGORY_MODEL.add(cat2);
		BaseCategoryModel cat3 = new BaseCategoryModel();
		cat3.setId("20003");
		cat3.setName(getContext().getString(R.string.entertainment));
		BASE_CATEGORY_MODEL.add(cat3);
		BaseCategoryModel cat4 = new BaseCategoryModel();
		cat4.setId("20004");
		cat4.setName(getContext().getString(R.string.beauty));
		BASE_CATEGORY_MODEL.add(cat4);
		BaseCategoryModel cat5 = new BaseCategoryModel();
		cat5.setId("20005");
		cat5.setName(getContext().getString(R.string.fitness));
		BASE_CATEGORY_MODEL.add(cat5);
		BaseCategoryModel cat6 = new BaseCategoryModel();
		cat6.setId("20006");
		cat6.setName(getContext().getString(R.string.travel));
		BASE_CATEGORY_MODEL.add(cat6);
		BaseCategoryModel cat7 = new BaseCategoryModel();
		cat7.setId("20007");
		cat7.setName(getContext().getString(R.string.hostel));
		BASE_CATEGORY_MODEL.add(cat7);
		BaseCategoryModel cat8 = new BaseCategoryModel();
		cat8.setId("-1");
		cat8.setName(getContext().getString(R.string.convenience));
		BASE_CATEGORY_MODEL.add(cat8);
	}
	private static ActionFactory sActionFactory;
	public static UserBehavior USER_BEHAVIOR;
	public static String USER_ID;
	public static  String sLatitude;
	public static  String sLongitude;
	public static  String channelID;
	/**
	 * Static so exit() can cancel the polling started by getSystemMsg.
	 */
	private static Timer mTimer;
	public static SessionNetworkTime SESSION_NETWORK_TIME;
	public static SessionPageTime SESSION_PAGE_TIME;
	private static Preference PREFERENCE;
	public static NetContext NET_CONTEXT;
	private static App MAIN_APP;
	/**
	 * 用于记录登录错误（主要是21003）的链接
	 */
	public static PassportErrCollect PASSPORT_ERR_COLLECT;

	public static  boolean  sIsFirst = true ;
	
	public static ActionFactory getActionFactory() {
		return sActionFactory;
	}

	public static Preference getPreference() {
		return PREFERENCE;
	}

	public static App getApp() {
		return MAIN_APP;
	}

	public static Context getContext() {
		return MAIN_APP;
	}

	/**
	 * Only the exact value 1 sets the flag. A missing setting reads as the default 0, and any
	 * other value gives false.
	 */
	public void initIsBaiDuSystem() {
    	// system setting 标示的判断，百度手机系统在系统设置的setting中有一个判断字段
		int isBaiDuSystem = Settings.System.getInt(getContentResolver(), "is_baidu_system", 0);
		if(isBaiDuSystem == 1){
			IS_BAIDU_SYSTEM = true;
		}else{
			IS_BAIDU_SYSTEM = false;
		}
	}
	/**
	 * True only when the reported model equals the literal string checked here and
	 * Util.isSdPresent() is false. An empty model string gives false.
	 */
	public static boolean isZTENoSdcard(){
		String phoneModel = BaseStatisticsHelper.getBaseStatisticsHelper().getPhoneModel();
		if (!Util.isEmpty(phoneModel) && phoneModel.equals("ZTE+N880E") && !Util.isSdPresent()) {
			return true;
		}
		return false;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because getContext(), used later by initBaseCategoryModel and the
		// notification-manager lookup, returns MAIN_APP.
		MAIN_APP = this;
		MyLog.ii(TAG, "App onCreate");

		// Switching the base directory before anything else touches PathConfig keeps later paths,
		// such as CHANNEL_PATH in getChannelID, under the alternative root.
		if (isZTENoSdcard()) {
			PathConfig.setBaseDirectory("/mnt/sdcard2");
		}
		
		USER_BEHAVIOR = new UserBehavior(MAIN_APP);
		SESSION_NETWORK_TIME = new SessionNetworkTime(MAIN_APP);
		SESSION_PAGE_TIME = new SessionPageTime(MAIN_APP);
		PASSPORT_ERR_COLLECT = new PassportErrCollect(MAIN_APP);
		
		// Paired with the "close" event that exit() adds before submitting.
		USER_BEHAVIOR.add("open");
		
		sNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		initBaseCategoryModel();

		initIsBaiDuSystem();
		
		sAccountModel = new AccountModel();
		MyLog.e(TAG, "App.onCreate");
		// PREFERENCE must exist before the test check below, which reads the stored environment
		// from it.
		PREFERENCE = new Preference(this);
		NET_CONTEXT = new NetContext(getApplicationContext());
		mConfigManager = NET_CONTEXT.getConfigManager();
		// 120000 ms gives requests a 120-second connection timeout.
		mConfigManager.setConnectionTimeout(120000);
		
		IS_TEST = getIsTest();
		if(App.IS_TEST){
			Config.initEnvironment(PREFERENCE.getEnvironment());
		}else{
			Config.initEnvironment(3);
		}
		PassportHelper.getPassportHelper().initLoginShare();
		Config.initDefaultCategory(App.this);
		sActionFactory = new ActionFactory();
		// Runs before any request is sent, trimming the earliest stored action-history records,
		// and closes the database straight away.
		clearCacheForJson();
		// channelID has to be resolved here, before being handed to the statistics helper on the
		// next line.
		getChannelID();
		BaseStatisticsHelper.getBaseStatisticsHelper().setChannel(channelID);
		Util.deletePhotosForHours();
		sBMapMan = new BMapManager(this);
		sBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		getSystemMsg();
		getControl();
		// Posting to a Handler defers the crash upload until after onCreate returns, on the main
		// thread's message queue.
		new Handler().post(new Runnable() {
			public void run() {
				sendCrash();
			}
		});
	}

	public static  void crash(){
		String s= null ;
		System.out.println(Integer.parseInt(s));
	}
	public void getControl() {
		BaseAction controlAction = ActionFactory.getAction(ActionMapList.OPEN_API_CONTROL[0]);
		controlAction.addModelCallBack(new ModelCallBack() {
			
			@Override
			public void setModel(BaseModel baseModel, ModelCallBackStatus status, RequestAdapter adapter) {
				if(baseModel.isRightModel()){
					ControlBundleModel controlBundleModel = (ControlBundleModel) baseModel;
					if(controlBundleModel.controlModel != null){
						// A failed request or a null controlModel leaves isAddshop at its previous
						// value.
						isAddshop =controlBundleModel.controlModel.addShop;
					}
				}
			}
		});
		ActionController.asyncConnect(controlAction);
	}
	
	public static Timer getTimer() {
		return mTimer;
	}

	private void getSystemMsg() {
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (!PassportHelper.getPassportHelper().isLogin()) {
					return;
				}
				// Polls only while logged in and Util.between(9, 21) holds. One message (start 0,
				// max 1) is enough for the callback to read the totals.
				if (Util.between(9, 21)) {
					MessagesAction action = new MessagesAction();
					action.setQueryTypePush();
					action.setBduss(PassportHelper.getBduss());
					action.setStartIndex(0);
					action.setMaxResults(1);
					action.addModelCallBack(mMsgCallBack);
					ActionController.asyncConnect(action);
				}
			}
		};
		// Delay 0 runs the first poll immediately. After that it repeats every 30 * 60 * 1000 =
		// 1,800,000 ms, which is 30 minutes, on the Timer's own thread.
		mTimer.schedule(task, 0, 30 * 60 * 1000);
	}
	
	/**
	 * For errno 61 with a location fix, the event reads "locate_result?errno=61&x=<bdx>&y=<bdy>";
	 * without a fix it is just "locate_result?errno=61".
	 */
	public static  void addLocationSession(int errno){
		String xy = "";
		if(LocationHelper.getLocationHelper().isGetLocationOk()){
		 xy =  "&x="+LocationHelper.getLocationHelper().getbdx()+"&y="+LocationHelper.getLocationHelper().getbdy();
		}
		USER_BEHAVIOR.add("locate_result"+"?errno="+errno+xy);
	}
	/**
	 * The channel file wins when present, unless its content is "update". With no file, the
	 * assets' channel value is used, and getChannelIDFromConfig writes it to the file for later
	 * launches.
	 */
	private void getChannelID() {
		File f = new File(PathConfig.CHANNEL_PATH +"shenbian_channel.sh");
		if(f.exists()){
			channelID = getChannelIDFormSDcard();
			if(!Util.isEmpty(channelID) && channelID.equals("update")){
				channelID = getChannelIDFromConfig();
			}
		}else{
			channelID = getChannelIDFromConfig();
		}
		channelID = channelID.trim();
	}

	/**
	 * Returns true only when the first line of the "istest" asset, trimmed, is exactly "true". A
	 * missing asset or empty file ends in the catch and gives false.
	 */
	private boolean getIsTest() {
		String isTest = "";
		try {
			InputStream in = getAssets().open("istest");
			BufferedReader bin = new BufferedReader(new InputStreamReader(in));
			isTest = bin.readLine().toString();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!Util.isEmpty(isTest)) {
			isTest = isTest.trim();
		}
		
		if (!Util.isEmpty(isTest) && isTest.equals("true")) {
			return true;
		}
		return false;
	}
	/**
	 * Reads the whole channel file as UTF-8, sized by available(). Any I/O failure returns the
	 * empty string.
	 */
	private String getChannelIDFormSDcard(){
		String tempChannel = "";
		try{
			FileInputStream  fin = new FileInputStream(PathConfig.CHANNEL_PATH +"shenbian_channel.sh");
			int   length   =   fin.available();   
			byte[]   buffer   =   new   byte[length];     
			fin.read(buffer);     
			tempChannel =   EncodingUtils.getString(buffer, "UTF-8");
			tempChannel.replace(" ", "");
			fin.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return tempChannel ;
	}
	
	private String getChannelIDFromConfig(){
		String tempChannel = "";
		File f = new File(PathConfig.CHANNEL_PATH +"shenbian_channel.sh");
		try {
			InputStream in = getAssets().open("channel");
			BufferedReader bin = new BufferedReader(new InputStreamReader(in));
			tempChannel = bin.readLine().toString();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes the channel file only when none exists, so a file already on the device is never
		// overwritten. Write errors are ignored.
		if(tempChannel!= null && !f.exists()){
			try{
			   Util.writeToFile(tempChannel, PathConfig.CHANNEL_PATH,"shenbian_channel.sh");
			}catch (Exception e) {
			}
		}
		return tempChannel;
	}
    
	public  void clearCacheForJson() {
		ActionHistoryController ahc = new ActionHistoryController(
				getApplicationContext());
		ahc.removeEarliestRecords();
		ahc.closeDB();
	}

	/**
	 * The bduss lookup from the activity runs on a new thread, so requestUserId then also runs on
	 * that thread; otherwise it runs on the caller's thread.
	 */
	public void autoSns(final Activity act) {
		MyLog.e(TAG, "autoSns");
		MyLog.e(TAG, PassportHelper.getPassportHelper().isLogin());
		if (App.isBaiduSystem()) {
			new Thread() {
				@Override
				public void run() {
					String bduss = BaiDuPassport.getBDuss(act);
					PassportHelper.getPassportHelper().setBduss(bduss);
					requestUserId();
				};
			}.start();
		} else {
			requestUserId();
		}

	}
	
	/**
	 * Does nothing when not logged in. The response goes to ilmcbForGetUserId, which handles
	 * relogin and activation.
	 */
	public void requestUserId() {
		System.out.println("getUserId");
		if (PassportHelper.getPassportHelper().isLogin()) {
			MyLog.ii(TAG, "is login");
			BaseAction action = ActionFactory.getAction(BaseAction.GET_USER_ID);
			action.addModelCallBack(ilmcbForGetUserId);
			ActionController.asyncConnect(action);
		}
	}

	/**
	 * Returns false when there is no active network at all, and otherwise that network's
	 * isAvailable().
	 */
	public boolean isNetWorkAvailable() {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null)
			flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}

	public static void setLastCity(String cityName, String cityCode) {
		PREFERENCE.setLastCityName(cityName);
		PREFERENCE.setLastCityCode(cityCode);
	}

	@Override
	public void onTerminate() {
		// Nulling after destroy lets exit() and onTerminate each check before destroying, so the
		// map manager is released once.
		if (sBMapMan != null) {
			sBMapMan.destroy();
			sBMapMan = null;
		}
		super.onTerminate();
	}
	
	/**
	 * Uploads only when ErrorReporter has non-empty crash info; the empty callback ignores the
	 * server's reply.
	 */
	public  void sendCrash(){
		CrashAction crashAction = (CrashAction) ActionFactory.getAction(ActionMapList.OPEN_API_CRASH[0]);
		String crashInfo =ErrorReporter.getCrashInfo();
			if(!Util.isEmpty(crashInfo)){
				crashAction.setContent(crashInfo);
				crashAction.addModelCallBack(new ModelCallBack() {
					
					@Override
					public void setModel(BaseModel baseModel,ModelCallBackStatus status, RequestAdapter adapter) {
						
					}
				});
				ActionController.asyncConnect(crashAction);
			}
	}
	

	

	public static void showToast(final Context context, final String string) {
		Util.showToast(context,string);
	}

	/**
	 * Statistics are submitted and the notifications, map manager and timer released before
	 * killProcess, because nothing after that call runs. sNotificationManager is left null, so a
	 * later message callback in this process would fail.
	 */
	public static  void exit(){
		USER_BEHAVIOR.add("close");
		USER_BEHAVIOR.submit();
		SESSION_NETWORK_TIME.submit();
		SESSION_PAGE_TIME.submit();
		sNotificationManager.cancelAll();
		sNotificationManager = null;
		if (sBMapMan != null) {
			sBMapMan.destroy();
			sBMapMan = null;
		}
		getPreference().setNotFirstInstallForTj();
		getTimer().cancel();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
