/*
 * Stores and reads the app's user settings, login data, last location and one-time flags in the
 * default SharedPreferences. getPreferences makes a single instance from the first context passed
 * to it. That instance holds one Editor for all writes, and each setter commits at once, so a
 * value is saved before the setter returns. Getters supply a default when a key is absent, usually
 * an empty string or false. Several first-time checks treat an empty stored string as not yet set.
 */
package com.baidu.shenbian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.shenbian.location.GetLocationThread;
import com.baidu.shenbian.location.LocationHelper;

/**
 * 用户偏好设置
 */
public class Preference {
	private static Preference mPreferences;
	/**
	 * These strings are the stored keys; changing one leaves data saved under the old key unread.
	 */
	public static final String IS_TEST = "is_test";
	public static final String IS_XDA_DID = "is_xda_did";
	public static final String IS_PHONE = "is_phone";
	public static final String PHONE_NO = "phone_number_for_account";
	public static final String FLOATSHOW = "float_show";

	public static final String COUPON_INTERVALS = "coupont_intervals";

	public static final String COLLECTINDEXTSHOW = "collect_index_show";
	public static final String FIRST_OPEN = "firstOpen";
	public static final String FIRST_OPEN_FOR_TJ = "firstOpen_for_tj";
	public static final String OPEN_TIMES_FOR_TOAST = "openTimesForToastx";

	public static final String TAGINDEXTSHOW = "tag_index_show";
	public static final String COMMODITY_DETAIL_GUIDE_SHOW = "commodity_detail_guide_show";

	public static final String VERSION_CODE = "version_code";
	public static final String ENVIRONMENT = "environmentint";
	public static final String PICTURE_SIZE = "picture_size";
	public static final String LOGIN_USR_NAME = "login_usr_name";
	public static final String LOGIN_USR_PWD = "login_usr_psd";

	public static final String LOGIN_BDUSS = "login_bduss";
	public static final String LOGIN_PTOKEN = "login_ptoken";

	public static final String COUPON_SMS_NUM = "coupon_sms_no";
	public static final String LAST_VIEW_CITY = "city";
	public static final String LAST_VIEW_CITY_CODE = "cityCode";
	public static final String LAST_VIEW_X = "cityX";
	public static final String LAST_VIEW_Y = "cityY";
	public static final String LAST_VIEW_ADDRESS = "cityAddress";
	public static final String LAST_VIEW_SHOP_IDS = "shopIds";
	public static final String LAST_VIEW_SHOP_INFO = "lastViewShopInfo";
	public static final String COUPON_DISTANCE = "coupon_distance";
	public static final String IMG_BANNER_DATE = "img_banner_date";

	public static final String LAST_OPEN_DATE = "lastOpenDate";
	public static final String LAST_GET_POSITON_TIME = "lastGetPositonTime";

	public static final String SINA_TOKEN = "sina_token";
	public static final String SINA_SECRET = "sina_secret";
	public static final String SINA_USER_ID = "sina_user_id";

	public static final String IS_SHOW_FLOAT_LAYOUT = "is_show_float_layout";

	public static final String SEARCHZAIINPUT = "search_zai_input";
	public static final String SEARCHZHAOINPUT = "search_zhao_input";

	public static final String ADD_SHOP_NAME = "add_shop";
	public static final String ADD_SHOP_ID = "add_shop_id";
	public static final String ADD_SHOP_HASCOMMODITY = "add_shop_hascommodity";

	public static final String DIY_LAT = "diy_lat";
	public static final String DIY_LON = "diy_lon";

	public static final String EN_SETTING_LON_ANT_LAT = "en_setting_lon_and_lat";

	public static String BASE_URL_PATH = "";

	private SharedPreferences mSharedPreferences;

	/**
	 * One Editor shared by every setter, so anything already put on it is written by the next
	 * commit, whichever setter makes it.
	 */
	private SharedPreferences.Editor mEditor;

	public boolean getTest() {
		return mSharedPreferences.getBoolean(IS_TEST, false);
	}

	public Preference(Context context) {
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		mEditor = mSharedPreferences.edit();

	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized Preference getPreferences(Context context) {
		if (mPreferences == null) {
			mPreferences = new Preference(context);
		}

		return mPreferences;
	}

	public void setInit() {
		mEditor.putBoolean(IS_XDA_DID, true);
		mEditor.commit();
	}

	public boolean getInit() {
		return mSharedPreferences.getBoolean(IS_XDA_DID, false);

	}

	public void setIsPhone(boolean isPhone) {
		mEditor.putBoolean(IS_PHONE, isPhone);
		mEditor.commit();
	}

	public boolean getIsPhone() {
		return mSharedPreferences.getBoolean(IS_PHONE, false);
	}

	public void setShowFloatLayout() {
		mEditor.putBoolean(IS_SHOW_FLOAT_LAYOUT, true);
		mEditor.commit();
	}

	public void setNotShowFloatLayout() {
		mEditor.putBoolean(IS_SHOW_FLOAT_LAYOUT, false);
		mEditor.commit();
	}

	/**
	 * Defaults to false until setShowFloatLayout is called.
	 */
	public boolean getShowFloatLayout() {
		return mSharedPreferences.getBoolean(IS_SHOW_FLOAT_LAYOUT, false);
	}

	public void setSarchZhaoInput(String search_zhao) {
		mEditor.putString(SEARCHZHAOINPUT, search_zhao);
		mEditor.commit();
	}

	public String getSarchZhaoInput() {
		// Saved search text defaults to an empty string.
		return mSharedPreferences.getString(SEARCHZHAOINPUT, "");
	}

	public void setSarchZaiInput(String search_zai) {
		mEditor.putString(SEARCHZAIINPUT, search_zai);
		mEditor.commit();
	}

	public String getSarchZaiInput() {
		return mSharedPreferences.getString(SEARCHZAIINPUT, "");
	}

	public void setVersionCode(int versionCode) {
		mEditor.putInt(VERSION_CODE, versionCode);
		mEditor.commit();
	}

	/**
	 * Returns 0 when no version code has been saved.
	 */
	public Integer getVersionCode() {
		return mSharedPreferences.getInt(VERSION_CODE, 0);
	}

	/**
	 * True whenever the saved code is not 25, including a first run, where the default 0 is read.
	 */
	public boolean isNewVersion() {
		return 25 != getVersionCode().intValue();
	}

	public void setEnvironment(int baseUrlPath) {
		mEditor.putInt(ENVIRONMENT, baseUrlPath);
		mEditor.commit();
	}

	public int getEnvironment() {
		// Defaults to 1 when no environment has been chosen.
		return mSharedPreferences.getInt(ENVIRONMENT, 1);
	}

	/**
	 * Extra URL params of the chosen environment for the old request layer. Each environment is
	 * reached through the server address Config.initEnvironment sets, so none are needed.
	 */
	public String getEnvironmentParams() {
		return "";
	}

	public void setPictureSize(String pictureSize) {
		mEditor.putString(PICTURE_SIZE, pictureSize);
		mEditor.commit();
	}

	public String getPictureSize() {
		return mSharedPreferences.getString(PICTURE_SIZE, "");
	}

	public void setUsrName(String usrName) {
		mEditor.putString(LOGIN_USR_NAME, usrName);
		mEditor.commit();
	}

	public String getUsrName() {
		return mSharedPreferences.getString(LOGIN_USR_NAME, "");
	}

	/**
	 * Empty input stores null under the key. Otherwise the password's bytes, in the platform
	 * default charset, are stored through Base64.encode, and getUsrPwd reads them back through
	 * Base64.decode.
	 */
	public void setUsrPwd(String usrPwd) {
		if (Util.isEmpty(usrPwd)) {
			mEditor.putString(LOGIN_USR_PWD, null);
		} else {

			String pwd = Base64.encode(usrPwd.getBytes());
			mEditor.putString(LOGIN_USR_PWD, pwd);
		}
		mEditor.commit();
	}

	/**
	 * Returns null, not an empty string, when nothing was saved.
	 */
	public String getUsrPwd() {
		String pwd = mSharedPreferences.getString(LOGIN_USR_PWD, "");
		if (!Util.isEmpty(pwd)) {
			return new String(Base64.decode(pwd));
		} else {
			return null;
		}
	}

	public void setCouponDistance(int distance) {
		mEditor.putInt(COUPON_DISTANCE, distance);
		mEditor.commit();
	}

	/**
	 * The default comes from LocationHelper.MAX_DISTANCE; the intervals getter below falls back to
	 * GetLocationThread.MAX_INTERVALS in the same way.
	 */
	public int getCouponDistance() {
		return mSharedPreferences.getInt(COUPON_DISTANCE,
				LocationHelper.MAX_DISTANCE);
	}

	public void setCouponIntervals(int intervals) {
		mEditor.putInt(COUPON_INTERVALS, intervals);
		mEditor.commit();
	}

	public int getCouponIntervals() {
		return mSharedPreferences.getInt(COUPON_INTERVALS,
				GetLocationThread.MAX_INTERVALS);
	}

	public void setBDuss(String bduss) {
		mEditor.putString(LOGIN_BDUSS, bduss);
		mEditor.commit();
	}

	public String getBDuss() {
		// Login tokens default to empty strings, not null.
		return mSharedPreferences.getString(LOGIN_BDUSS, "");
	}

	public void setPtoken(String ptoken) {
		mEditor.putString(LOGIN_PTOKEN, ptoken);
		mEditor.commit();
	}

	public String getPtoken() {
		return mSharedPreferences.getString(LOGIN_PTOKEN, "");
	}

	/**
	 * Writes the same key as setLastShopInfo, so either call replaces the value the other saved.
	 */
	public void setLastViewShopIds(String usrName) {
		mEditor.putString(LAST_VIEW_SHOP_IDS, usrName);
		mEditor.commit();
	}

	/**
	 * Reads LAST_VIEW_SHOP_IDS, not LAST_VIEW_SHOP_INFO, and returns the raw stored string.
	 */
	public String getLastViewShopInfo() {
		return mSharedPreferences.getString(LAST_VIEW_SHOP_IDS, "");
	}

	public void setLastShopInfo(String shopId, String shopName,
			boolean hasCommondity) {
		// Fields are joined with ##, so 12, Cafe and true become 12##Cafe##true. A name that
		// itself contains ## adds extra parts when the value is read back.
		String shopInfo = shopId + "##" + shopName + "##" + hasCommondity;
		mEditor.putString(LAST_VIEW_SHOP_IDS, shopInfo);
		mEditor.commit();
	}

	/**
	 * 上次浏览的商户名称
	 * 
	 * @return shop信息{"商户id","商户name","是否有商品"}
	 */
	public String[] getLastShopInfo() {

		// Three empty strings are returned when nothing is stored. Otherwise the result is the
		// split text, so 12##Cafe##true gives {12, Cafe, true}, with the flag still as text.
		String last[] = { "", "", "" };
		String shopInfo = mSharedPreferences.getString(LAST_VIEW_SHOP_IDS, "");
		if (shopInfo != null && !shopInfo.equals("")) {
			last = shopInfo.split("##");
		}

		return last;
	}

	/**
	 * 做为设置第一次安装打开的标识
	 */
	public void setNotFirstInstall() {
		mEditor.putString(FIRST_OPEN, "ok");
		mEditor.commit();
	}

	/**
	 * True until setNotFirstInstall stores its marker; any non-empty stored value counts as
	 * already opened.
	 */
	public boolean isFirstInstall() {
		String s = mSharedPreferences.getString(FIRST_OPEN, "");
		return Util.isEmpty(s);
	}

	/**
	 * 打开和时间无关，做为统计使用的安装
	 */
	public void setNotFirstInstallForTj() {
		mEditor.putString(FIRST_OPEN_FOR_TJ, "ok");
		// Records the current Util.getCurTime() value as the last open date. The commit inside
		// setLastOpenDate also writes the marker put just above, so the commit after it has
		// nothing new to write.
		setLastOpenDate(Util.getCurTime());
		mEditor.commit();
	}

	public boolean isFirstInstallForTj() {
		String s = mSharedPreferences.getString(FIRST_OPEN_FOR_TJ, "");
		return Util.isEmpty(s);
	}

	/**
	 * 上次打开的日期是否为今天
	 * 
	 * @return
	 */
	public boolean isOneDay() {
		// False when no date was saved. Otherwise true only if the saved text equals
		// Util.getCurTime() now, so both sides must use the same format.
		String lastOpenDate = getLastOpenDate();
		if (Util.isEmpty(lastOpenDate)) {
			return false;
		}
		return lastOpenDate.equals(Util.getCurTime());
	}

	public void setLastOpenDate(String s) {
		mEditor.putString(LAST_OPEN_DATE, s);
		mEditor.commit();
	}

	public void setLastClickBannerDate(String s) {
		mEditor.putString(IMG_BANNER_DATE, s);
		mEditor.commit();
	}

	/**
	 * Shows the banner unless it was last clicked at the current Util.getCurTime() value: true
	 * when nothing is saved or when the saved value differs.
	 */
	public boolean isDisplayBanner() {
		String lastClickedData = mSharedPreferences.getString(IMG_BANNER_DATE,
				"");
		if (Util.isEmpty(lastClickedData)) {
			return true;
		} else if (!lastClickedData.equals(Util.getCurTime())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stored and returned as given; callers choose the time format.
	 */
	public String getLastPositionTime() {
		return mSharedPreferences.getString(LAST_GET_POSITON_TIME, "");
	}

	public void setLastPositionTime(String s) {
		mEditor.putString(LAST_GET_POSITON_TIME, s);
		mEditor.commit();
	}

	public String getLastOpenDate() {
		return mSharedPreferences.getString(LAST_OPEN_DATE, "");
	}

	public void setSinaToken(String s) {
		mEditor.putString(SINA_TOKEN, s);
		mEditor.commit();
	}

	public String getSinaToken() {
		return mSharedPreferences.getString(SINA_TOKEN, "");
	}

	public void setSinaSecret(String s) {
		mEditor.putString(SINA_SECRET, s);
		mEditor.commit();
	}

	public String getSinaSecret() {
		return mSharedPreferences.getString(SINA_SECRET, "");
	}

	public void setSinaUserId(String s) {
		mEditor.putString(SINA_USER_ID, s);
		mEditor.commit();
	}

	public String getSinaUserId() {
		return mSharedPreferences.getString(SINA_USER_ID, "");
	}

	public void setLastCityName(String s) {
		// Normalizes 北京市 to 北京 before saving; any other value is stored as given.
		if (!Util.isEmpty(s) && s.equals("北京市")) {
			s = "北京";
		}
		mEditor.putString(LAST_VIEW_CITY, s);
		mEditor.commit();
	}

	public String getLastCityName() {
		return mSharedPreferences.getString(LAST_VIEW_CITY, "");
	}

	public void setLastCityCode(String s) {
		mEditor.putString(LAST_VIEW_CITY_CODE, s);
		mEditor.commit();
	}

	public String getLastCityCode() {
		return mSharedPreferences.getString(LAST_VIEW_CITY_CODE, "");
	}

	/**
	 * Defaults to true, so the guide shows until disableCommodityGuideShow is called.
	 */
	public boolean shouldCommodityGuideShow() {
		return mSharedPreferences.getBoolean(COMMODITY_DETAIL_GUIDE_SHOW, true);
	}

	public void disableCommodityGuideShow() {
		mEditor.putBoolean(COMMODITY_DETAIL_GUIDE_SHOW, false);
		mEditor.commit();
	}

	public void setAddShopName(String shopName) {
		mEditor.putString(ADD_SHOP_NAME, shopName);
		mEditor.commit();
	}

	public String getAddShopName() {
		return mSharedPreferences.getString(ADD_SHOP_NAME, "");
	}

	public void setAddShopId(String shopName) {
		mEditor.putString(ADD_SHOP_ID, shopName);
		mEditor.commit();
	}

	public String getAddShopId() {
		return mSharedPreferences.getString(ADD_SHOP_ID, "");
	}

	public void setAddShopHasCommodity(boolean shopName) {
		mEditor.putBoolean(ADD_SHOP_HASCOMMODITY, shopName);
		mEditor.commit();
	}

	/**
	 * Boxes a primitive read, so the result is never null here.
	 */
	public Boolean getAddShopHasCommodity() {
		return mSharedPreferences.getBoolean(ADD_SHOP_HASCOMMODITY, false);
	}

	/**
	 * 登录用到的手机号
	 * 
	 * @param shopName
	 */
	public void setPhoneNo(String shopName) {
		mEditor.putString(PHONE_NO, shopName);
		mEditor.commit();
	}

	public String getPhoneNo() {
		return mSharedPreferences.getString(PHONE_NO, "");
	}

	/**
	 * 附近的一次展示
	 */
	public void setNotShowFloat() {
		mEditor.putString(FLOATSHOW, "ok");
		mEditor.commit();
	}

	/**
	 * True until setNotShowFloat stores its marker.
	 */
	public boolean isShowFloat() {
		String s = mSharedPreferences.getString(FLOATSHOW, "");
		return Util.isEmpty(s);
	}

	/**
	 * 自己输入
	 * 
	 * @param f
	 */
	public void setLat(String f) {
		mEditor.putString(DIY_LAT, f);
		mEditor.commit();
	}

	public void setLon(String f) {
		mEditor.putString(DIY_LON, f);
		mEditor.commit();
	}

	/**
	 * Stored under its own key; setting it leaves the saved DIY_LAT and DIY_LON values unchanged.
	 */
	public void setEnLatAndLon(boolean b) {
		mEditor.putBoolean(EN_SETTING_LON_ANT_LAT, b);
		mEditor.commit();
	}

	public String getLat() {
		return mSharedPreferences.getString(DIY_LAT, "");
	}

	public String getLon() {
		return mSharedPreferences.getString(DIY_LON, "");
	}

	public boolean getEnLonAndLat() {
		return mSharedPreferences.getBoolean(EN_SETTING_LON_ANT_LAT, false);
	}

	/**
	 * The last coordinates are kept as strings under keys separate from the self-entered DIY
	 * values, and each getter defaults to an empty string.
	 */
	public static final String LAST_LAT = "last_lat";
	public static final String LAST_LON = "last_lon";

	public void setLastLat(String f) {
		mEditor.putString(LAST_LAT, f);
		mEditor.commit();
	}

	public void setLastLon(String f) {
		mEditor.putString(LAST_LON, f);
		mEditor.commit();
	}

	public String getLastLat() {
		return mSharedPreferences.getString(LAST_LAT, "");
	}

	public String getLastLon() {
		return mSharedPreferences.getString(LAST_LON, "");
	}

}
