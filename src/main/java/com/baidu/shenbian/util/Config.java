/*
 * Builds every server URL from one root address and publishes them as static fields that the rest
 * of the app reads. The static block calls initEnvironment once when the class loads; calling it
 * again recomputes all URLs and also sets BaseAction's API base path and signing key. Each setting
 * is taken first from a system property, then from the bundled config.properties asset, and the
 * asset can only be read once App has a context. The sort tab lists are filled separately by
 * initDefaultCategory, which needs the App for its string resources.
 */
package com.baidu.shenbian.util;

import android.content.Context;

import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.model.IdAndNameModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 服务器地址等配置。
 * 服务器根地址是一项设置：系统属性 shenbian.server，没有时取 assets/config.properties 的 server；
 * 签名密钥同样取系统属性 shenbian.sig_key 或 sig_key。所有地址都由 initEnvironment 从根地址算出。
 */
public class Config {

	private static final String CONFIG_ASSET = "config.properties";

	private static final String SERVER_PROPERTY = "shenbian.server";

	private static final String SIG_KEY_PROPERTY = "shenbian.sig_key";

	/**
	 * 页面接口地址，后接接口名，如 BASE_URL_PATH + "getFind"
	 */
	public static String BASE_URL_PATH;

	/**
	 * 公告/活动横幅接口
	 */
	public static String BASE_URL_PATH_FOR_GONG_GAO;

	/**
	 * 注册登录（passport v2）接口地址，后接接口名
	 */
	public static String V2_PASSPORT_URL;

	/**
	 * 帐号绑定页面地址
	 */
	public static String PASSPORT_URL;

	/**
	 * 注册验证码图片地址，后接验证码串
	 */
	public static String GET_CHECK_IMAGE_URL;

	public static String LAW_URL;

	public static String LOGIN_HELP_URL;

	/**
	 * 语音识别接口（com.baidu.input.voice 的上传地址）
	 */
	public static String VOICE_URL;

	public static final String BEIJING_CITY_CODE = "131";

	/**
	 * 旧版本统计字段
	 */
	public static String IMEI = "";

	public static int SCREEN_WIDTH;

	public static int SCREEN_HEIGHT;

	public static String XDA_CHANNEL = "update";

	/**
	 * 搜索结果页的排序子标签（id为sortType）
	 */
	public static ArrayList<IdAndNameModel> SEARCH_SORT_TABS = new ArrayList<IdAndNameModel>();

	/**
	 * 附近页的排序选项（id为sortType）
	 */
	public static ArrayList<IdAndNameModel> NEARBY_SORT_TABS = new ArrayList<IdAndNameModel>();

	private static String sServer = "";

	static {
		// Runs when the class loads; if App has no context yet and no system property is set,
		// every URL is built from an empty root, e.g. BASE_URL_PATH becomes "/app/".
		initEnvironment(3);
	}

	/**
	 * 按设置重新计算所有地址。env：1 RD，2 QA，3 线上，4 QA-WIFI；各环境都使用设置中的服务器。
	 */
	public static void initEnvironment(int env) {
		sServer = getSetting(SERVER_PROPERTY, "server");

		BASE_URL_PATH = sServer + "/app/";
		BASE_URL_PATH_FOR_GONG_GAO = sServer + "/app/getGongGao";
		V2_PASSPORT_URL = sServer + "/passport/v2/";
		PASSPORT_URL = sServer + "/phoenix/account/";
		GET_CHECK_IMAGE_URL = sServer + "/passport/genimage?";
		LAW_URL = sServer + "/web/law.html";
		LOGIN_HELP_URL = sServer + "/web/loginhelp.html";
		VOICE_URL = sServer + "/voice/echo.fcgi";

		// BaseAction's static fields are set here as well, so requests built through BaseAction
		// use the same root and key.
		BaseAction.BASE_PATH = sServer + "/openapi/";
		BaseAction.SIG_KEY = getSetting(SIG_KEY_PROPERTY, "sig_key");
	}

	/**
	 * 服务器的主机名
	 */
	public static String getDomain() {
		try {
			// A root without a scheme, such as "host/app", or an empty root has no host, so "" is
			// returned.
			String host = new URI(sServer).getHost();
			return host == null ? "" : host;
		} catch (URISyntaxException e) {
			return "";
		}
	}

	/**
	 * 排序子标签：名字取自资源，id为提交给服务器的sortType
	 */
	public static void initDefaultCategory(App app) {
		// Clearing first means repeated calls replace the tabs instead of appending duplicates.
		SEARCH_SORT_TABS.clear();
		SEARCH_SORT_TABS.add(newTab(0, app.getString(R.string.default_sort_text)));
		SEARCH_SORT_TABS.add(newTab(1, app.getString(R.string.total_points)));
		// Search has no tab with id 2; the nearby list uses that id for R.string.distance_sort.
		SEARCH_SORT_TABS.add(newTab(3, app.getString(R.string.comment_sort_text)));
		SEARCH_SORT_TABS.add(newTab(4, app.getString(R.string.coupon_sort_text)));

		NEARBY_SORT_TABS.clear();
		NEARBY_SORT_TABS.add(newTab(0, app.getString(R.string.default_sort)));
		NEARBY_SORT_TABS.add(newTab(1, app.getString(R.string.source_sort)));
		NEARBY_SORT_TABS.add(newTab(2, app.getString(R.string.distance_sort)));
		NEARBY_SORT_TABS.add(newTab(3, app.getString(R.string.comment_sort)));
		NEARBY_SORT_TABS.add(newTab(4, app.getString(R.string.coupon_sort)));
	}

	private static IdAndNameModel newTab(int id, String name) {
		IdAndNameModel model = new IdAndNameModel();
		model.id = id;
		model.name = name;
		return model;
	}

	/**
	 * 先取系统属性，再取assets中的配置文件；App尚未创建时只有系统属性
	 */
	private static String getSetting(String property, String key) {
		// A non-empty system property takes precedence; an empty one falls through to the asset.
		String value = System.getProperty(property);
		if (value != null && value.length() > 0) {
			return value;
		}
		Context context = App.getContext();
		if (context == null) {
			// Without a context the asset cannot be opened, so the setting resolves to "".
			return "";
		}
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_ASSET);
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable asset leaves properties empty, so the key resolves to "".
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Trimmed so stray whitespace in the asset does not end up inside the URLs or the key.
		return properties.getProperty(key, "").trim();
	}
}
