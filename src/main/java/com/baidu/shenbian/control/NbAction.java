/*
 * Describes one HTTP request to the server: a base URL with its query params, a service name, a
 * method, a charset and optional file parts, handed to the task scheduler through the
 * RequestAdapter base. The constructor moves any inline query into urlParams, callers add more
 * params, and getUrl joins them with the environment params each time it is called. Before
 * connecting, getClientBeforeConnect puts the passport BDUSS cookie on the client.
 * getHttpUriRequest then turns this state into an HttpGet or, for post, an HttpPost whose query
 * moves into a form or multipart body. getSig and getPassportSig hash the sorted params together
 * with a key.
 */
package com.baidu.shenbian.control;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Md5;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

public class NbAction extends RequestAdapter {

	/**
	 * Service names are stored in actionPageInfo, and NbActionController compares them against
	 * these constants to decide caching and which actions get a bduss param.
	 */
	public static final String SUGGESTION = "Suggestion";

	public static final String DEL_ATTENTION = "delAttention";

	public static final String GET_ATTENTION = "getAttention";

	public static final String ADD_ATTENTION = "addAttention";

	public static final String COUPONDETAIL = "getCouponDetail";

	/**
	 * Unlike the final names around it, this and the other non-final names are assignable static
	 * fields, so reassigning one changes the value every comparison uses.
	 */
	public static String ALBUMS_PAGE = "albums_page";

	public static String TAKE_PHOTO_SELECT_COMMODITY_PAGE = "take_photo_select_commodity_page";

	public static String TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE = "take_photo_select_commodity_page_for_shop";

	public static String ACTIVE_PAGE = "active";

	public static String VOTE_PAGE = "vote";

	public static final String SHOP_FEEDBACK = "ShopFeedback";

	public static String GONGGAO = "gong_gao";

	public static String ADD_SHOP = "add_shop";

	public static String BEEN_TO_PAGE = "been_to_page";

	/**
	 * 推荐单品的集合
	 */
	public static String MY_PICS_PAGE = "my_pics_page";

	// 评论

	public static String SEND_PIC_COMMENT = "send_pic_comment";

	public static String SHOP_NAME_SUGGESTION = "shop_name_suggestion";

	public static String GET_MORE_PIC_COMMENTS = "get_more_pic_comment";

	public static String MY_GOODVOTES_PAGE = "getGoodVotes";

	public static String MY_BADGE_LIST_PAGE = "my_badge_list_page";

	public static String BADGE_DETAIL_PAGE = "badge_detail_page";

	public static String SET_SNS_PAGE = "set_sns_page";

	/**
	 * 获取用户ID和基本信息
	 */
	public static String GET_USER_ID = "get_user_id";

	public static String VERSON_CHECK = "version";

	/**
	 * 头像上传
	 */
	public static final String ADDPHOTO = "addPhoto";

	/**
	 * 删除我上传的图片
	 */
	public static String DEL_MY_PIC = "del_my_pic";

	/**
	 * 发送给系统管理员的邮件
	 */
	public static final String FEEDBACK = "Feedback";

	public static final String USE_BADGE = "use_badge";

	/**
	 * 获取活动的状态
	 */
	public static final String GET_ACTIVITY_STATUS = "getActivityStatus";

	/**
	 * 提交活动状态
	 */
	public static final String SUBMIT_ACTIVITY = "submitActivity";

	public static final String XDA_DID = "xda_did";
	/**
	 * 获取我的消息列表
	 */
	public static String GET_MSG = "get_msg";

	public static String DELETE_MSG = "delete_msg";

	/**
	 * 删除图片评论
	 */
	public static String DELETE_PIC_CMT = "delete_pic_cmt";

	// 获取系统消息列表
	public static final String SYSTEM_MESSAGE_LIST = "system_message_list";

	// 是否有新系统消息
	public static final String NEW_SYSTEM_MESSAGE = "new_system_message";

	// 获取系统消息详情
	public static final String LINK_ID = "link_id_page";

	public static final String MAPAPI = "mapapi";
	public static final String SENDCODE = "sendCode";

	// passport

	public static final String PASSPORT_LOGIN = "passport_login";

	public static final String PASSPORT_REG_CODE = "applyregcode";

	public static final String PASSPORT_PHONE_REG = "phoneregverify";

	public static final String PASSPORT_DATA_CHECK = "regdatacheck";

	public static final String SEARCH_RESULT_PAGE = "search_result_page";

	/**
	 * 搜索首页
	 */
	public static final String SEARCH_INDEX_PAGE = "search_index_page";

	public static final String GET_ALL_DISTRICT = "get_all_district_page";

	public static final String GET_ALL_CLASS = "get_all_class_page";

	// hot

	public static final String RECOMMENDATION_PAGE = "recommendation";

	public static final String LOGIN_ENTRY_PAGE = "Login";

	public static final String SEARCH_SHOP_ENTRY_PAGE = "SearchShopEntry";

	public static final String SEARCH_SHOP_PAGE = "SearchShop";

	public static final String PERSONAL_CENTRE_PAGE = "PersonalCentre";

	public static final String CITY_PAGE = "City";

	public static final String CITY_CHANGE_PAGE = "CityChange";

	public static final String INDEX_PAGE = "Index";

	public static final String INDEX_INFO_PAGE = "IndexInfo";

	public static final String SHOP_INFO_PAGE = "ShopInfo";

	public static final String INDEX_AREA_PAGE = "IndexArea";

	public static final String INDEX_CATEGORY_PAGE = "IndexCategory";

	public static final String MAP_PAGE = "MapPage";

	public static final String SHOP_INFO_COMMODITY_LIST_PAGE = "shop_info_commodity_list_page";

	public static final String SYNC_SETTING = "SyncSetting";

	public static final String ALBUM_PAGE = "Album";

	public static final String IMAGE_VIEW = "ImageView";

	public static final String COLLECTSHOP = "getcollectshop";

	public static final String SENDCOUPON = "sendCoupon";

	public static final String SEARCH_SHOP_FOR_LAST_VIEW_PAGE = "SearchShopForLastView";

	public static final String COMMODITY_INFO_PAGE = "CommodityInfo";

	public static final String COMMODITY_INFO_MORE_PIC_PAGE = "CommodityInfoMorePic";
	
	public static final String STAT = "stat";

	public static final String TEST_PAGE = "test_page";

	public static final String GET_USER_INFORMATION = "get_user_information";

	public static final String GET_FLOAT_STATUS = "get_float_status";

	public static final String CLOSE_FLOAT = "close_float";
	// 修改用户信息
	public static final String MODIFY_INFOMATION = "modify_infomation";
	// 检查可用昵称
	public static final String GET_EFFECTIVE_USERNAME = "effective_username";
	// statistics
	public static final String STATISTICS = "statistics";

	public static final String COMMENT_DETAIL_PAGE = "comment_detail_page";

	// 邮件列表
	public static final String MAIL_LIST = "mail_list";

	// 获取粉丝
	public static final String GET_FANS = "getfans";

	// 邮件详情
	public static final String MAIL_DETAIL = "mail_detail";

	// 删除邮件
	public static final String MAIL_DELETE = "mail_delete";

	public static final String OTHER_PERSONAL_STATUS = "other_personal_status";

	public static final String PERSONAL_STATUS = "personal_status";

	public static final String MORE_COMMENT_DETAIL_LIST = "more_comment_detail_list";

	private static final String TAG = "NbAction";

	private static final String GBK = "GBK";

	private static final String UTF8 = "UTF-8";

	/**
	 * Splits an inline query string off the URL into urlParams so getUrl can rebuild it together
	 * with later params. The split only happens when the query holds '='. For
	 * "a/b?x=1&y=2" the base is "a/b" and urlParams gets x=1 and y=2. A single pair such as
	 * "a/b?x=1" is kept as well.
	 */
	public NbAction(String url, String serviceName) {

		if (url.indexOf('?') != -1) {
			String baseUrl = url.substring(0, url.indexOf('?'));
			String params = url.substring(url.indexOf('?') + 1, url.length());
			if (params.length() > 0
					&& params.indexOf('=') != -1) {
				String[] nameAndValues = params.split("&");
				for (int i = 0; i < nameAndValues.length; i++) {
					if (nameAndValues[i].indexOf("=") != -1) {
						// A pair with an extra '=' in its value splits into more than 2 parts,
						// so it is skipped. An empty value ("k=") is kept.
						String[] nameAndValue = nameAndValues[i].split("=", -1);
						if (nameAndValue.length == 2) {
							urlParams.put(nameAndValue[0], nameAndValue[1]);
						}
					}
				}
			}
			url = baseUrl;
		}
		this.url = url;

		this.actionPageInfo = serviceName;

	}

	/**
	 * Charset used for getSig values and for POST form or multipart text parts; it defaults to
	 * UTF-8 and has no effect on getPassportSig, which always uses UTF-8.
	 */
	private String mCharSet = UTF8;

	/**
	 * Marks the request as multipart and forces post. It must be called before addFileBody, which
	 * logs an error and drops the file while mFileList is still null. A later
	 * setActionHttpType("get") would make getHttpUriRequest build a plain GET that ignores the
	 * files.
	 */
	public void setMultipartEntity() {
		this.isMultipartEntity = true;
		this.actionHttpType = "post";
		if (mFileList == null) {
			mFileList = new HashMap<String, FileBody>();
		}
	}

	/**
	 * Files are keyed by param name, so adding a second file under the same name replaces the
	 * first.
	 */
	public void addFileBody(String paramName, FileBody file) {

		if (mFileList != null && !Util.isEmpty(paramName)) {
			mFileList.put(paramName, file);
		} else {

			MyLog.e(TAG, "addFileBody err");
		}
	}

	private boolean isMultipartEntity = false;

	private HashMap<String, FileBody> mFileList;

	protected String url = "";

	/**
	 * Public and returned as the same map by getUrlParams, so any holder can change what getUrl
	 * and getSig see.
	 */
	public HashMap<String, String> urlParams = new HashMap<String, String>();

	/**
	 * Rebuilt on every call, so params added after construction appear. NbActionController also
	 * uses this string as the cache lookup key.
	 */
	public String getUrl() {

		return url + Util.getParamsFormat(urlParams)
				+ App.getPreference().getEnvironmentParams();
	}

	public void setUrl(String url) {

		this.url = url;
	}

	private String from;

	/**
	 * Never returns null: a null value is replaced with "" and kept.
	 */
	public String getFrom() {
		if (from == null) {
			from = "";
		}
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * getHttpUriRequest recognises only "get" and "post"; with any other value it returns null.
	 */
	private String actionHttpType = "get";

	/**
	 * NbActionController's isCache calls equals on this value, so it must be non-null before the
	 * action is connected.
	 */
	public String actionPageInfo;

	public String getActionPageInfo() {
		return actionPageInfo;
	}

	public void setActionPageInfo(String action_activity_name) {
		this.actionPageInfo = action_activity_name;
	}

	@Override
	public List<ITaskListener> getTaskListener() {
		return this.mTaskListeners;
	}

	public HashMap<String, String> getUrlParams() {
		return urlParams;
	}

	public void addUrlParams(String k, String v) {
		// Null keys or values are dropped without error, so an absent optional value never reaches
		// the URL or the signature.
		if (k != null && v != null) {
			urlParams.put(k, v);
		}
	}

	public void removeUrlParams(String k) {
		if (this.urlParams.containsKey(k)) {
			this.urlParams.remove(k);
		}
	}

	public void setCharsetGBK() {
		mCharSet = GBK;
	}

	public void setCharsetUTF8() {
		mCharSet = UTF8;
	}

	public String getActionHttpType() {
		return actionHttpType;
	}

	public void setActionHttpType(String actionHttpType) {
		this.actionHttpType = actionHttpType;
	}

	private NbModel staticModel;

	public NbModel getStaticModel() {
		return staticModel;
	}

	public void setStaticModel(NbModel staticModel) {
		this.staticModel = staticModel;
	}

	@Override
	public void getClientBeforeConnect(AbstractHttpClient httpClient) {
		super.getClientBeforeConnect(httpClient);

		// Runs only when a BDUSS value exists; otherwise the client's cookie store is left as it
		// was.
		if (!Util.isEmpty(PassportHelper.getPassportHelper().getBduss())) {
			MyLog.i(TAG + " add cookies ", "BDUSS");
			// A fresh store replaces the client's, so any cookies already held by that client are
			// no longer sent.
			CookieStore cookieStore = new BasicCookieStore();
			BasicClientCookie cookie = new BasicClientCookie("BDUSS",
					PassportHelper.getPassportHelper().getBduss());
			cookie.setVersion(0);
			cookie.setDomain(Config.getDomain());
			// the page API's path on the server of the settings
			cookie.setPath(URI.create(Config.BASE_URL_PATH).getPath());
			cookieStore.addCookie(cookie);
			httpClient.setCookieStore(cookieStore);
		}
	}

	/**
	 * Sorts the keys and writes each pair as key=value&, then appends sign_key and hashes the
	 * string with Md5.md5s. The value for "username" goes through Util.getGbkSign and every other
	 * value through URLEncoder with mCharSet, so the charset must be set before signing to match
	 * the request. Example: {b=2, a=1} with key K gives "a=1&b=2&K".
	 */
	public String getSig(HashMap<String, String> urlParams, String sign_key) {

		Iterator<String> it = urlParams.keySet().iterator();
		ArrayList<String> al = new ArrayList<String>();
		while (it.hasNext()) {
			al.add(it.next());

		}
		Collections.sort(al);
		StringBuffer sb = new StringBuffer();
		for (String string : al) {
			sb.append(string);
			sb.append("=");
			String item = urlParams.get(string);
			if (string.equals("username")) {
				item = Util.getGbkSign(item);
			} else {
				try {
					// If encoding fails, item still holds the raw value from the map, and that raw
					// value is appended.
					item = URLEncoder.encode(urlParams.get(string), mCharSet);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			sb.append(item);
			
			MyLog.d("+++NbAction", item);
			sb.append("&");

		}
		sb.append(sign_key);

		String s = Md5.md5s(sb.toString());
		return s;
	}

	/**
	 * Uses the same sorted key=value& scheme as getSig, but every value is UTF-8 encoded with no
	 * username case, and the key is appended as "sign_key=K". Example: {b=2, a=1} hashes
	 * "a=1&b=2&sign_key=K".
	 */
	public String getPassportSig(HashMap<String, String> urlParams,
			String sign_key) {

		Iterator<String> it = urlParams.keySet().iterator();
		ArrayList<String> al = new ArrayList<String>();
		while (it.hasNext()) {
			al.add(it.next());

		}
		Collections.sort(al);
		StringBuffer sb = new StringBuffer();
		for (String string : al) {
			sb.append(string);
			sb.append("=");
			try {
				// If encoding fails, nothing is appended for the value, which leaves "key=&" in
				// the signed string.
				String item = URLEncoder.encode(urlParams.get(string), UTF8);
				sb.append(item);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");

		}
		sb.append("sign_key=" + sign_key);

		String s = Md5.md5s(sb.toString());
		return s;
	}

	@Override
	public HttpUriRequest getHttpUriRequest() {
		HttpUriRequest request = null;
		// Built from getUrl, so the environment params are part of every request.
		String ActionUrl = getUrl();
		if (actionHttpType.equals("get")) {
			request = new HttpGet(ActionUrl);
			request.addHeader("Accept-Encoding", "gzip,deflate");
		} else if (actionHttpType.equals("post")) {
			String url = ActionUrl;
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// For POST, the whole query, including urlParams and the environment params, moves
			// into the body and the request goes to the bare base URL.
			if (url.indexOf('?') != -1) {
				int left = url.indexOf('?');
				String newUrl = url.substring(0, left);
				HashMap<String, String> hm = Util.getHttpParams(url
						.substring(left + 1));
				Iterator<String> it = hm.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					pairs.add(new BasicNameValuePair(key, hm.get(key)));
				}
				url = newUrl;
			}
			request = new HttpPost(url);
			request.addHeader("Accept-Encoding", "gzip,deflate");
			try {
				if (isMultipartEntity == true) {
					// Each form pair becomes a text part in mCharSet, followed by every file added
					// through addFileBody.
					MultipartEntity mulEntity = new MultipartEntity();
					for (NameValuePair nameValuePair : pairs) {
						// 字符集须与url的编码一致，否则服务器会乱码，从而影响签名
						Charset myCharSet = Charset
								.forName(mCharSet);
						mulEntity.addPart(nameValuePair.getName(),
								new StringBody(nameValuePair.getValue(),
										myCharSet));
					}
					// Only setMultipartEntity sets isMultipartEntity, and it also creates
					// mFileList, so the map is non-null when this loop is reached.
					Iterator<String> it = mFileList.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						mulEntity.addPart(key, mFileList.get(key));
					}
					((HttpPost) request).setEntity(mulEntity);
					// Returns early; the url-encoded form branch falls through to the shared
					// return instead.
					return request;

				} else {
					// Encodes the pairs as an application/x-www-form-urlencoded body in mCharSet.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							pairs, mCharSet);
					((HttpPost) request).setEntity(entity);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return request;
	}

}
