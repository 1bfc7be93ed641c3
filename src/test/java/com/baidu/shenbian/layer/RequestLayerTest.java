/*
 * Checks the request layer against the live test server and against signatures recomputed
 * independently. Actions come from ActionFactory, and ActionController.wrapperAction turns them
 * into Apache HttpClient requests. Their GET query, form body or multipart parts are parsed back
 * with pairs and a regular expression, then compared with expectedSig. connect runs an action
 * asynchronously and waits for its model; the cache test calls it on either side of aging the
 * cache file past its limit. The remaining tests call JsonParser and Util directly with fixed
 * inputs.
 */
package com.baidu.shenbian.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.JsonParser;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.AddCommentAction;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.UploadCoverAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.AllAreaModel;
import com.baidu.shenbian.util.FileCacheHelper;
import com.baidu.shenbian.util.Md5;
import com.baidu.shenbian.util.Util;

/** The live request layer: BaseAction, ActionController, FileCacheHelper, JsonParser, BaseModel, Util. */
public class RequestLayerTest extends AppTestCase {

	/** name=value pairs of a query or form body, decoded. */
	private static Map<String, String> pairs(String text) throws Exception {
		// Each pair splits at its first '=', so a value may hold more of them, and every pair must
		// contain one. "a=1&b=x%3Dy" gives a → "1" and b → "x=y"; null text gives an empty map.
		Map<String, String> out = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return out;
	}

	/**
	 * The signature as the server checks it: every text parameter but sysSign, sorted by name,
	 * name=value (the value URL-encoded, "fields" raw), then the key, MD5 in lower-case hex.
	 */
	private static String expectedSig(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders the names by String order, which sets the order of pairs in the signed
		// text.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sysSign")) {
				// With q = "a b" and fields = "{x}", the text before the key is "fields={x}q=a+b",
				// since URLEncoder writes a space as '+'.
				String v = e.getKey().equals("fields") ? e.getValue() : URLEncoder.encode(e.getValue(), "UTF-8");
				sb.append(e.getKey()).append('=').append(v);
			}
		}
		// The key goes last, after every pair.
		sb.append(BaseAction.SIG_KEY);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
			// %02x writes each byte as two hex digits, a negative byte as its unsigned value: -1
			// gives "ff".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void buildsSignedGetPostAndMultipartRequests() throws Exception {
		// This city code must come back in the query as sysCityId.
		App.getPreference().setLastCityCode("131");

		// GET (the shop page's header request): everything in the query, "fields" signed raw
		BaseAction shop = ActionFactory.getAction(ActionMapList.OPEN_API_SHOP[0], "s2001");
		// The fields value must reach the query unchanged and be signed raw.
		shop.setFields("{\"extends\":{\"more\":1}}");
		HttpUriRequest get = ActionController.wrapperAction(shop).getHttpUriRequest();
		assertTrue(get instanceof HttpGet);
		URI uri = get.getURI();
		// Only the part before '?' is compared with the base path.
		assertEquals(BaseAction.BASE_PATH + "v1/shop/s2001", uri.toString().substring(0, uri.toString().indexOf('?')));
		Map<String, String> query = pairs(uri.getRawQuery());
		assertEquals("{\"extends\":{\"more\":1}}", query.get("fields"));
		assertEquals("android", query.get("sysTerminalType"));
		assertEquals("131", query.get("sysCityId"));
		// Recomputing from the whole query, leaving sysSign out, must give what the layer added.
		assertEquals(expectedSig(query), query.get("sysSign"));

		// POST (a new comment): the comment in the form body, signed with the query
		AddCommentAction comment = (AddCommentAction) ActionFactory.getAction(ActionMapList.OPEN_API_ADD_COMMENT[0]);
		comment.setShopId("s2001");
		comment.setDetail("好吃 & 不贵");
		comment.setRecommendType("5");
		HttpUriRequest post = ActionController.wrapperAction(comment).getHttpUriRequest();
		assertTrue(post instanceof HttpPost);
		query = pairs(post.getURI().getRawQuery());
		// The '&' in the detail is escaped in the form body, so pairs decodes the value back
		// intact.
		Map<String, String> body = pairs(EntityUtils.toString(((HttpPost) post).getEntity()));
		assertEquals("好吃 & 不贵", body.get("detail"));
		// The comment text travels only in the body, yet the signature covers query and body
		// together.
		assertFalse(query.containsKey("detail"));
		Map<String, String> all = new HashMap<String, String>(query);
		all.putAll(body);
		assertEquals(expectedSig(all), query.get("sysSign"));

		// multipart (a new cover): text parts and the file, the file not signed
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
		FileOutputStream out = new FileOutputStream(cover);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		UploadCoverAction upload = (UploadCoverAction) ActionFactory.getAction(ActionMapList.OPEN_API_UPLOAD_COVER[0], "u1001");
		upload.setFile(cover);
		HttpPost multipart = (HttpPost) ActionController.wrapperAction(upload).getHttpUriRequest();
		assertTrue(multipart.getEntity().getContentType().getValue().startsWith("multipart/form-data"));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		multipart.getEntity().writeTo(sent);
		String text = sent.toString("UTF-8");
		// Each match is one part's header: its name, an optional filename, any further header
		// lines and the blank line. So part.end() is where the part's content begins.
		Matcher part = Pattern.compile("name=\"([^\"]+)\"(; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(text);
		// The signature covers the query plus the text parts, so collecting starts from the query.
		all = pairs(multipart.getURI().getRawQuery());
		Map<String, String> files = new HashMap<String, String>();
		while (part.find()) {
			if (part.group(3) != null) {
				files.put(part.group(1), part.group(3));
			} else {
				// A text part's value runs up to the next "\r\n--" boundary line.
				all.put(part.group(1), text.substring(part.end(), text.indexOf("\r\n--", part.end())));
			}
		}
		assertEquals("cover.jpg", files.get("cover"));
		assertEquals("PUT", all.get("reMethod"));
		// The file part stays out of the signed parameters.
		assertNull(all.get("cover"));
		assertEquals(expectedSig(all), all.get("sysSign"));
	}

	private static BaseModel connect(BaseAction action) {
		// The callback may arrive on another thread, so the AtomicReference hands the model to the
		// polling thread. The callback is added before the request starts.
		final AtomicReference<BaseModel> reply = new AtomicReference<BaseModel>();
		action.addModelCallBack(new ModelCallBack() {
			@Override
			public void setModel(BaseModel model, ModelCallBackStatus status, RequestAdapter request) {
				reply.set(model);
			}
		});
		ActionController.asyncConnect(action);
		// The action's page info labels the wait.
		waitFor(action.getActionPageInfo(), () -> reply.get() != null);
		return reply.get();
	}

	/** The districts request of the district picker (cached 120 minutes). */
	private static BaseAction districts() {
		return ActionFactory.getActionWithXY("get_all_district_page", false, true, false);
	}

	@Test
	public void freshCacheIsServedAndAnExpiredOneRefetched() throws Exception {
		App.getPreference().setLastCityCode("289");
		// The wrapped request's clear URL is the key the cache is stored under.
		String key = ActionController.wrapperAction(districts()).getClearUrl();
		FileCacheHelper.getFileCacheHelper().setCache(key,
				"{\"errno\":\"0\",\"errmsg\":\"\",\"district\":[{\"id\":\"1\",\"name\":\"缓存里的区\"}]}");
		// The seeded entry is fresh, so the model holds its district name rather than the
		// server's.
		AllAreaModel cached = (AllAreaModel) connect(districts());
		assertEquals("缓存里的区", cached.getAreaModelList().get(0).name);

		// The cache file lies in json_cache, named by the MD5 of the key.
		File file = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "json_cache"), Md5.md5s(key));
		// Dating the file 121 minutes back puts it one minute past the 120-minute limit.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 121 * 60 * 1000L));
		AllAreaModel fetched = (AllAreaModel) connect(districts());
		// The expired entry is fetched again, so the server's first district comes back.
		assertEquals("黄浦区", fetched.getAreaModelList().get(0).name);
		// the server's reply is the new cache
		assertTrue(FileCacheHelper.getFileCacheHelper().getCache(key, 120).contains("黄浦区"));
	}

	@Test
	public void errorRepliesParse() {
		BaseAction action = districts();
		// The errno string is read as a number; a nonzero value makes the model not right.
		BaseModel m = JsonParser.parse("{\"errno\":\"21002\",\"errmsg\":\"城市不存在\"}", action);
		assertFalse(m.isRightModel());
		assertEquals(21002, m.getErrNo());
		assertEquals("城市不存在", m.getErrMsg());
		// errorNo (open API) overrides errno
		assertEquals(21003, JsonParser.parse("{\"errno\":\"0\",\"errmsg\":\"\",\"errorNo\":\"21003\"}", action).getErrNo());
		assertEquals(0, JsonParser.parse("{\"errno\":\"21003\",\"errmsg\":\"\",\"errorNo\":\"0\"}", action).getErrNo());
		// an errno that is no number is a broken reply
		assertEquals(-1, JsonParser.parse("{\"errno\":\"ok\",\"errmsg\":\"\"}", action).getErrNo());
		// A reply that isn't JSON gives -1 with the parse-failure text.
		BaseModel broken = JsonParser.parse("<html>502</html>", action);
		assertEquals(-1, broken.getErrNo());
		assertEquals(App.getApp().getString(R.string.parse_failure), broken.getErrMsg());
		// A null reply gives -1 as well.
		assertEquals(-1, JsonParser.parse(null, action).getErrNo());
	}

	@Test
	public void utilRules() {
		// register and profile: eleven digits from 1; feedback: an e-mail address
		assertTrue(Util.isMobileNo("13812345678"));
		assertFalse(Util.isMobileNo("1381234567"));
		assertFalse(Util.isMobileNo("23812345678"));
		assertTrue(Util.isValidEmail("li.si@example.com"));
		assertFalse(Util.isValidEmail("lisi@example"));
		// picture address: one slash between base and name
		assertEquals("http://h/img/a.jpg", Util.getPicPath("http://h/img/", "/a.jpg"));
		// Either side may carry the slash; the result has exactly one.
		assertEquals("http://h/img/a.jpg", Util.getPicPath("http://h/img", "a.jpg"));
		// long names are cut; search hits are red, stripped for storage
		assertEquals("全聚德烤…", Util.getString("全聚德烤鸭店", 4, "…"));
		assertEquals("<font color=red>烤鸭</font>店", Util.getHtml("<em>烤鸭</em>店"));
		assertEquals("烤鸭店", Util.getNotHtml("<em>烤鸭</em>店"));
		// the old layer's query string and its reading back
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", "烤鸭 & 啤酒");
		params.put("p", "1");
		// getParamsFormat's output starts with a separator that substring(1) drops; reading it
		// back gives the same map, with the space and '&' intact.
		assertEquals(params, Util.getHttpParams(Util.getParamsFormat(params).substring(1)));
		// server times are Unix seconds; a coupon's picked date goes up the same way
		assertEquals("2024-03-05", Util.getFormateTime(Util.getTime("2024-3-5")));
		// Text not in the expected date form gives an empty string.
		assertEquals("", Util.getTime("3月5日"));
		// A time that isn't a number comes back unchanged.
		assertEquals("刚刚", Util.getTimeFromStringLong("刚刚", "yyyy-MM-dd"));
		// Beijing, Shanghai, Guangzhou, Shenzhen get the hot tab
		App.getPreference().setLastCityCode("340");
		assertTrue(Util.isBSGS());
		App.getPreference().setLastCityCode("179");
		assertFalse(Util.isBSGS());
		// Level 15 maps to icon 12, and a negative level to icon 00.
		assertEquals(R.drawable.user_level_icon_12, Util.getImgLevelForUser(15));
		assertEquals(R.drawable.user_level_icon_00, Util.getImgLevelForUser(-1));
	}
}
