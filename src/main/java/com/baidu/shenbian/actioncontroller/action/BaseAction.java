/*
 * Builds the HTTP request for one API call from four parameter maps kept in insertion order (GET
 * params in urlParams, statistic params, POST params and request params), plus optional file
 * parts. getUrl, getClearUrl and getSigParams each merge a different subset of these maps, so the
 * sent URL, the cache key and the signed set can differ. getHttpUriRequest turns the URL and the
 * body maps into an HttpGet, or into an urlencoded or multipart HttpPost. Subclasses set the URL,
 * method and cache time in their constructors and add typed setters on top of these maps.
 */
package com.baidu.shenbian.actioncontroller.action;

import android.os.Build;

import com.baidu.net.ITaskListener;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.util.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新版本（actioncontroller）的请求，是旧版本NbAction的延续：页面名常量、url、GET参数（urlParams）、
 * 请求方式都沿用NbAction。
 * <p>
 * 参数分四类：
 * <ul>
 * <li>GET参数（addGetParams）：总在url的查询串中；</li>
 * <li>统计参数（addStatisticParams）：也在查询串中，但不进入缓存键getClearUrl；</li>
 * <li>POST参数（addPostParams）与请求参数（requestParams / addRequestParams）：GET请求时放入查询串，
 * POST请求时放入请求体；有文件（addFileBody）时请求体为multipart。</li>
 * </ul>
 * 签名参数getSigParams为以上全部文本参数（ActionController在计算前先去掉旧的sysSign）。
 * 页面请求的地址为 Config.BASE_URL_PATH + 接口名，开放接口（isVIAPI）为 BASE_PATH + ActionMapList.X[1]。
 */
public class BaseAction extends NbAction implements IBaseAction {

    /**
     * 开放接口的根地址（服务器 + "/openapi/"），由Config.initEnvironment按设置计算
     */
    public static String BASE_PATH;

    /**
     * 请求签名的密钥（ShenBIanSig），由Config.initEnvironment按设置读取
     */
    public static String SIG_KEY;

    /**
     * In the ActionMapList pairs, element 0 is the page name and element 1 the path appended to
     * BASE_PATH, the way the subclasses use them.
     */
    public static final String[] OPEN_API_COMMODITY = ActionMapList.OPEN_API_COMMODITY;

    static {
        // Loading Config computes BASE_PATH and SIG_KEY from the settings, so they are set even
        // before the App has called Config.initEnvironment.
        Config.getDomain();
    }

    private static final String CHARSET = "UTF-8";

    private static final String HTTP_GET = "get";

    private static final String HTTP_POST = "post";

    private static final String APP_VERSION = "3.0.0";

    private static final String TERMINAL_TYPE = "android";

    /**
     * 本客户端发出的点评/分享的来源
     */
    private static final String FROM_TYPE_CLIENT = "1";

    private static final String SIG_PARAM = "sysSign";

    /**
     * isPassportAction compares the page name against these by exact string equality.
     */
    private static final String[] PASSPORT_PAGES = { PASSPORT_LOGIN,
            PASSPORT_REG_CODE, PASSPORT_PHONE_REG, PASSPORT_DATA_CHECK };

    /**
     * 请求参数：GET时在查询串中，POST时在请求体中
     */
    protected HashMap<String, String> requestParams = new LinkedHashMap<String, String>();

    /**
     * Being a LinkedHashMap, each map keeps the order in which keys were first added, and that is
     * their order in the query or body; re-adding a key keeps its place but takes the new value.
     */
    private HashMap<String, String> mPostParams = new LinkedHashMap<String, String>();

    private HashMap<String, String> mStatisticParams = new LinkedHashMap<String, String>();

    private LinkedHashMap<String, FileBody> mFileBodies = new LinkedHashMap<String, FileBody>();

    /**
     * Minutes; only a positive value turns caching on, see isCache.
     */
    private int mCacheMinnute = 0;

    /**
     * Null until setStartRequestTime is called, hence the boxed Long.
     */
    private Long mStartRequestTime;

    public BaseAction(String url, String pageName) {
        super(url, pageName);
        // Keeps the GET params in the order they are added.
        urlParams = new LinkedHashMap<String, String>(urlParams);
    }

    /**
     * getParams为固定的查询串，如"?type=statlog"，其中每一对都作为GET参数
     */
    public BaseAction(String url, String getParams, String pageName) {
        this(url, pageName);
        if (getParams != null) {
            // Strips one leading '?' and splits on '&': "?type=statlog&a=1" adds type=statlog and
            // a=1. A pair with no '=', or one that starts with '=', is skipped because the index
            // must be above 0. Values are taken as given, not URL-decoded.
            String params = getParams.startsWith("?") ? getParams.substring(1) : getParams;
            for (String pair : params.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    addGetParams(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
    }

    // ------------------------- 参数 -------------------------

    @Override
    public void addGetParams(String key, String value) {
        addUrlParams(key, value);
    }

    @Override
    public void addPostParams(String key, String value) {
        // Null keys or values are dropped here, so pairs added through these methods never hold
        // null; a repeated key replaces the earlier value.
        if (key != null && value != null) {
            mPostParams.put(key, value);
        }
    }

    @Override
    public void addRequestParams(String key, String value) {
        if (key != null && value != null) {
            requestParams.put(key, value);
        }
    }

    public void addStatisticParams(String key, String value) {
        if (key != null && value != null) {
            mStatisticParams.put(key, value);
        }
    }

    /**
     * Removes statistic params only; GET, POST and request params with the same names stay.
     */
    public void removeUrlStatisticParasm(String[] keys) {
        for (String key : keys) {
            mStatisticParams.remove(key);
        }
    }

    /**
     * 文件参数，请求体因此为multipart（须为POST）
     */
    @Override
    public void addFileBody(String paramName, FileBody file) {
        // A null or empty name is ignored; any stored file switches getHttpUriRequest to a
        // multipart body.
        if (paramName != null && paramName.length() > 0) {
            mFileBodies.put(paramName, file);
        }
    }

    /**
     * 开放接口的返回字段选择（json），签名时不编码
     */
    @Override
    public void setFields(String field) {
        // Stored as a request param, so it goes into the query for GET and into the body for POST.
        addRequestParams("fields", field);
    }

    @Override
    public boolean addModelCallBack(ITaskListener l) {
        return addTaskListener(l);
    }

    public void setBduss(String bduss) {
        addRequestParams("bduss", bduss);
    }

    /**
     * REST方法（PUT）以reMethod参数传递，传输仍为POST
     */
    public void setReMethodPut() {
        addRequestParams("reMethod", "PUT");
    }

    public void setMaxResults(int maxResults) {
        // startIndex and maxResults are GET params, so they stay in the query string even for POST
        // and are part of the cache key.
        addGetParams("maxResults", maxResults + "");
    }

    public void setStartIndex(int startIndex) {
        addGetParams("startIndex", startIndex + "");
    }

    public void setFromType() {
        addRequestParams("fromType", FROM_TYPE_CLIENT);
    }

    public void setAppVersion() {
        addGetParams("appVersion", APP_VERSION);
    }

    public void setTerminalType() {
        addGetParams("terminalType", TERMINAL_TYPE);
    }

    public void setRequestAppVersion() {
        addRequestParams("appVersion", APP_VERSION);
    }

    public void setRequestTerminalType() {
        addRequestParams("terminalType", TERMINAL_TYPE);
    }

    public void setRequestTerminalVersion() {
        addRequestParams("terminalVersion", Build.VERSION.RELEASE);
    }

    // ------------------------- 请求方式、缓存、计时 -------------------------

    public void setActionHttpGet() {
        setActionHttpType(HTTP_GET);
    }

    public void setActionHttpPost() {
        setActionHttpType(HTTP_POST);
    }

    public boolean isGetRequest() {
        // Anything but the lower-case "get" takes the POST path in getUrl and getHttpUriRequest.
        return HTTP_GET.equals(getActionHttpType());
    }

    /**
     * 缓存时间（分钟），0为不缓存
     */
    public BaseAction setCacheMinnute(int minutes) {
        mCacheMinnute = minutes;
        return this;
    }

    public int getCacheMinnute() {
        return mCacheMinnute;
    }

    public boolean isCache() {
        // Zero and negative minutes both mean no caching.
        return mCacheMinnute > 0;
    }

    public void setStartRequestTime() {
        // Wall-clock milliseconds, read back through getStartRequestTime to time the request.
        mStartRequestTime = System.currentTimeMillis();
    }

    public Long getStartRequestTime() {
        return mStartRequestTime;
    }

    /**
     * 注册登录（passport）请求：不加统计参数和签名
     */
    public boolean isPassportAction() {
        String pageInfo = getActionPageInfo();
        for (String page : PASSPORT_PAGES) {
            if (page.equals(pageInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否开放接口（v1），开放接口的子类覆盖为true
     */
    public boolean isVIAPI() {
        return false;
    }

    // ------------------------- 地址 -------------------------

    /**
     * 实际请求的地址：GET时带全部参数，POST时只带GET参数和统计参数
     */
    @Override
    public String getUrl() {
        // Later putAll calls override earlier ones: for GET, a body param beats a statistic param,
        // which beats a GET param of the same name, while the key keeps its first position. With
        // url "u", urlParams {a=1} and requestParams {b=2}, a GET gives "u?a=1&b=2".
        LinkedHashMap<String, String> query = new LinkedHashMap<String, String>();
        query.putAll(urlParams);
        query.putAll(mStatisticParams);
        if (isGetRequest()) {
            query.putAll(getBodyParams());
        }
        return url + getQuery(query);
    }

    /**
     * 缓存键：地址加GET、POST和请求参数（按名排序），不含统计参数和签名
     */
    public String getClearUrl() {
        // TreeMap sorts by name, so the same params added in any order give one key: {b=2, a=1}
        // becomes url?a=1&b=2. Statistic params never enter it, and sysSign is dropped, so a
        // signature among the body params does not change the key.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.putAll(urlParams);
        params.putAll(getBodyParams());
        params.remove(SIG_PARAM);
        return url + getQuery(params);
    }

    /**
     * 记录请求耗时用的地址（不带参数）
     */
    public String geStatisticsUrl() {
        return url;
    }

    /**
     * 签名的参数：请求的全部文本参数
     */
    public HashMap<String, String> getSigParams() {
        // Order does not matter here; body params override statistic params, which override GET
        // params of the same name.
        HashMap<String, String> params = new HashMap<String, String>();
        putNotNull(params, urlParams);
        putNotNull(params, mStatisticParams);
        putNotNull(params, getBodyParams());
        return params;
    }

    /**
     * 新版本以参数（setBduss）传递bduss，不改客户端的cookie
     */
    @Override
    public void getClientBeforeConnect(AbstractHttpClient httpClient) {
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        // For POST this URL already carries the GET and statistic params; only the body params go
        // into the entity.
        String actionUrl = getUrl();
        if (isGetRequest()) {
            HttpGet get = new HttpGet(actionUrl);
            get.addHeader("Accept-Encoding", "gzip,deflate");
            return get;
        }

        HttpPost post = new HttpPost(actionUrl);
        post.addHeader("Accept-Encoding", "gzip,deflate");
        // Null entries are filtered again because requestParams is protected and can be filled
        // without the checks of addRequestParams.
        HashMap<String, String> body = new LinkedHashMap<String, String>();
        putNotNull(body, getBodyParams());
        try {
            if (!mFileBodies.isEmpty()) {
                // Multipart: each text param becomes a UTF-8 StringBody part, followed by the
                // files in the order they were added.
                MultipartEntity entity = new MultipartEntity();
                Charset charset = Charset.forName(CHARSET);
                for (Map.Entry<String, String> e : body.entrySet()) {
                    entity.addPart(e.getKey(), new StringBody(e.getValue(), charset));
                }
                for (Map.Entry<String, FileBody> e : mFileBodies.entrySet()) {
                    entity.addPart(e.getKey(), e.getValue());
                }
                post.setEntity(entity);
            } else {
                ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> e : body.entrySet()) {
                    pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                }
                // Without files the body is an application/x-www-form-urlencoded form in UTF-8.
                post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the POST is still returned, with no entity set.
            e.printStackTrace();
        }
        return post;
    }

    /**
     * POST参数与请求参数（同名时以请求参数为准）
     */
    private LinkedHashMap<String, String> getBodyParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.putAll(mPostParams);
        // The putAll order makes a request param win over a POST param of the same name.
        params.putAll(requestParams);
        return params;
    }

    private static void putNotNull(Map<String, String> to, Map<String, String> from) {
        for (Map.Entry<String, String> e : from.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                to.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * "?k=v&k2=v2"（UTF-8编码），没有参数时为空串；值为null的参数不发送
     */
    private static String getQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            // The first kept pair gets '?' and the rest '&'; an empty map, or one holding only
            // null values, gives "" and leaves the URL bare.
            sb.append(sb.length() == 0 ? '?' : '&');
            try {
                // URLEncoder turns a space into '+', so "a b" is sent as "a+b".
                sb.append(URLEncoder.encode(e.getKey(), CHARSET));
                sb.append('=');
                sb.append(URLEncoder.encode(e.getValue(), CHARSET));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }
}
