/*
 * The stand-in server's data: what the data file holds, plus everything the app posts while the
 * server runs (kept in memory only). Also the helpers the route classes share: reply envelope,
 * paging, login check, geography, picture URLs.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

final class Store {

    /** Not logged in, or the bduss is unknown (the screens send the user to the login page). */
    static final int ERR_NOT_LOGIN = 21003;
    /** Logged in at the passport but never activated in the app (the screens call "active"). */
    static final int ERR_NOT_ACTIVE = 21004;

    final List<JSONObject> cities = new ArrayList<JSONObject>();
    final JSONArray categories;
    final List<JSONObject> grades = new ArrayList<JSONObject>();
    final List<JSONObject> classes = new ArrayList<JSONObject>();
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> badges = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> commodities = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> shares = new ArrayList<JSONObject>();
    final List<JSONObject> shareComments = new ArrayList<JSONObject>();
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final Map<String, JSONObject> tags = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> coupons = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> messages = new ArrayList<JSONObject>();
    final List<JSONObject> mails = new ArrayList<JSONObject>();
    final List<JSONObject> collects = new ArrayList<JSONObject>();
    final List<JSONObject> favoriteShops = new ArrayList<JSONObject>();
    final List<JSONObject> banners = new ArrayList<JSONObject>();
    final JSONObject version;
    /** Client switches (v1/control). */
    final JSONObject control;

    /** bduss -> user id, for every sign-in since the start. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** Pictures the app uploaded: name -> bytes (served under /img/). */
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    /** Feedback, crash reports, statistics and logs the app posted, in arrival order. */
    final List<JSONObject> records = new ArrayList<JSONObject>();
    private int mNextId = 1;

    private Store(JSONObject d) throws JSONException {
        for (JSONObject c : list(d, "cities")) {
            cities.add(c);
        }
        categories = d.getJSONArray("categories");
        grades.addAll(list(d, "grades"));
        classes.addAll(list(d, "classes"));
        for (JSONObject u : list(d, "users")) {
            u.put("active", 1);
            users.put(u.getString("id"), u);
        }
        for (JSONObject b : list(d, "badges")) {
            badges.put(b.getString("id"), b);
        }
        for (JSONObject s : list(d, "shops")) {
            shops.put(s.getString("id"), s);
            for (JSONObject c : list(s, "commodities")) {
                c.put("shop", s.getString("id"));
                commodities.put(c.getString("id"), c);
            }
            s.remove("commodities");
        }
        shares.addAll(list(d, "shares"));
        shareComments.addAll(list(d, "shareComments"));
        comments.addAll(list(d, "comments"));
        for (JSONObject t : list(d, "tags")) {
            tags.put(t.getString("id"), t);
        }
        for (JSONObject b : list(d, "brands")) {
            brands.put(b.getString("id"), b);
        }
        for (JSONObject c : list(d, "coupons")) {
            coupons.put(c.getString("id"), c);
        }
        messages.addAll(list(d, "messages"));
        mails.addAll(list(d, "mails"));
        collects.addAll(list(d, "collects"));
        favoriteShops.addAll(list(d, "favoriteShops"));
        banners.addAll(list(d, "banners"));
        version = d.getJSONObject("version");
        control = d.getJSONObject("control");
    }

    static Store load(String path) throws IOException {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Store(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad data file " + path + ": " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    static List<String> ids(JSONObject o, String key) {
        List<String> out = new ArrayList<String>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    static void setIds(JSONObject o, String key, List<String> ids) throws JSONException {
        o.put(key, new JSONArray(ids));
    }

    /** Builds an object from key, value pairs; null values are left out. */
    static JSONObject o(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    static JSONArray arr(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object i : items) {
            a.put(i);
        }
        return a;
    }

    /** The reply envelope model.BaseModel reads: errno/errmsg, and errorNo for the open-API models. */
    static JSONObject envelope(JSONObject o, int code, String msg) {
        try {
            o.put("errno", code);
            o.put("errmsg", msg == null ? "" : msg);
            o.put("errorNo", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /**
     * Marks a list item for models whose parse starts with BaseModel.parse (it reads errno from every
     * item, not only from the reply).
     */
    static JSONObject item(JSONObject o) throws JSONException {
        o.put("errno", 0);
        o.put("errmsg", "");
        return o;
    }

    /**
     * Unix seconds. Read through java.time: under Robolectric, direct System.currentTimeMillis calls
     * in test-loaded classes are redirected to the sandbox's fake clock.
     */
    static int now() {
        return (int) java.time.Instant.now().getEpochSecond();
    }

    String newId(String prefix) {
        return prefix + (90000 + mNextId++);
    }

    int newNumber() {
        return 90000 + mNextId++;
    }

    void record(String kind, Req r) throws JSONException {
        JSONObject rec = o("kind", kind, "time", now(), "path", r.path, "params", new JSONObject(r.p));
        if (!r.files.isEmpty()) {
            rec.put("files", new JSONArray(r.files.keySet()));
        }
        records.add(rec);
    }

    // ---------------------------------------------------------------- paging

    /** The page of a list: startIndex is the page number the screens count (0, 1, ...). */
    static <T> List<T> page(List<T> all, int pageNo, int size) {
        if (size <= 0) {
            size = 10;
        }
        int from = Math.max(0, pageNo) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean hasMore(List<?> all, int pageNo, int size) {
        if (size <= 0) {
            size = 10;
        }
        return (Math.max(0, pageNo) + 1) * size < all.size();
    }

    /** Newest first, by the "time" key. */
    static void byTimeDesc(List<JSONObject> items) {
        Collections.sort(items, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
    }

    // ---------------------------------------------------------------- users and login

    /** The signed-in user of the request (bduss parameter or BDUSS cookie), or null. */
    JSONObject viewer(Req r) {
        String bduss = r.has("bduss") ? r.get("bduss") : r.cookies.get("BDUSS");
        if (bduss == null || bduss.isEmpty()) {
            return null;
        }
        String id = sessions.get(bduss);
        return id == null ? null : users.get(id);
    }

    String viewerId(Req r) {
        JSONObject u = viewer(r);
        return u == null || u.optInt("active") != 1 ? null : u.optString("id");
    }

    /** The signed-in, activated user, or the error the screens expect. */
    JSONObject need(Req r) throws Fail {
        JSONObject u = viewer(r);
        if (u == null) {
            throw new Fail(ERR_NOT_LOGIN, "登录已失效，请重新登录");
        }
        if (u.optInt("active") != 1) {
            throw new Fail(ERR_NOT_ACTIVE, "帐号尚未激活");
        }
        return u;
    }

    String newSession(String userId) {
        String bduss = "BD" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(bduss, userId);
        return bduss;
    }

    JSONObject userByNameOrPhone(String name) {
        for (JSONObject u : users.values()) {
            if (name.equals(u.optString("userName")) || name.equals(u.optString("phone"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject user(String id) throws Fail {
        JSONObject u = users.get(id);
        if (u == null) {
            throw new Fail(21001, "用户不存在");
        }
        return u;
    }

    // ---------------------------------------------------------------- lookups

    JSONObject shop(String id) throws Fail {
        JSONObject s = shops.get(id);
        if (s == null) {
            throw new Fail(21002, "商户不存在");
        }
        return s;
    }

    JSONObject commodity(String id) throws Fail {
        JSONObject c = commodities.get(id);
        if (c == null) {
            throw new Fail(21002, "商品不存在");
        }
        return c;
    }

    JSONObject share(String id) throws Fail {
        for (JSONObject s : shares) {
            if (s.optString("id").equals(id)) {
                return s;
            }
        }
        throw new Fail(21002, "分享不存在");
    }

    /** The share that holds a picture (pictures are named by the share's "pic"). */
    JSONObject shareOfPicture(String pic) {
        for (JSONObject s : shares) {
            if (pic.equals(s.optString("pic"))) {
                return s;
            }
        }
        return null;
    }

    JSONObject coupon(String id) throws Fail {
        JSONObject c = coupons.get(id);
        if (c == null) {
            throw new Fail(21002, "优惠券不存在");
        }
        return c;
    }

    JSONObject city(String code) {
        for (JSONObject c : cities) {
            if (c.optString("code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** An area or sub-area by id, in any city. */
    JSONObject area(int id) {
        for (JSONObject c : cities) {
            for (JSONObject a : list(c, "areas")) {
                if (a.optInt("id") == id) {
                    return a;
                }
                for (JSONObject sub : list(a, "list")) {
                    if (sub.optInt("id") == id) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    /** An area id matches itself and, for a district, each of its sub-areas; 0 matches all. */
    boolean inArea(int shopArea, int areaId) {
        if (areaId == 0 || shopArea == areaId) {
            return true;
        }
        JSONObject a = area(areaId);
        for (JSONObject sub : a == null ? new ArrayList<JSONObject>() : list(a, "list")) {
            if (sub.optInt("id") == shopArea) {
                return true;
            }
        }
        return false;
    }

    /** The district (first level) that holds an area id. */
    JSONObject district(int areaId) {
        for (JSONObject c : cities) {
            for (JSONObject a : list(c, "areas")) {
                if (a.optInt("id") == areaId) {
                    return a;
                }
                for (JSONObject sub : list(a, "list")) {
                    if (sub.optInt("id") == areaId) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    JSONObject category(int id) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c.optInt("id") == id) {
                return c;
            }
            for (JSONObject sub : list(c, "list")) {
                if (sub.optInt("id") == id) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** A category id matches itself and, for a first-level category, its sub-categories; 0 matches all. */
    boolean inCategory(int shopCategory, int categoryId) {
        if (categoryId == 0 || shopCategory == categoryId) {
            return true;
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c.optInt("id") == categoryId) {
                for (JSONObject sub : list(c, "list")) {
                    if (sub.optInt("id") == shopCategory) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether shops of a category are eating places (the category or its parent has eating=1). */
    boolean isEating(int categoryId) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c.optInt("id") == categoryId) {
                return c.optInt("eating") == 1;
            }
            for (JSONObject sub : list(c, "list")) {
                if (sub.optInt("id") == categoryId) {
                    return sub.optInt("eating") == 1 || c.optInt("eating") == 1;
                }
            }
        }
        return false;
    }

    /** The name of a shop's category. */
    String categoryName(JSONObject shop) {
        JSONObject c = category(shop.optInt("category"));
        return c == null ? "" : c.optString("name");
    }

    /** The name of the first-level category a shop belongs to. */
    String topCategoryName(JSONObject shop) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c.optInt("id") != 0 && inCategory(shop.optInt("category"), c.optInt("id"))) {
                return c.optString("name");
            }
        }
        return "";
    }

    /**
     * A text parameter; some screens encode it before the request layer encodes it again, so a value
     * still holding %XX escapes is decoded once more.
     */
    static String kw(Req r, String key) {
        String v = r.get(key);
        return v.matches(".*%[0-9A-Fa-f]{2}.*") ? StubServer.decode(v) : v;
    }

    // ---------------------------------------------------------------- geography

    /**
     * A coordinate as the app sends it: degrees (116.31), or micro-degrees (116310000) as the map
     * SDK's GeoPoint gives them. Empty or bad values give NaN.
     */
    static double coord(String s) {
        try {
            double v = Double.parseDouble(s.trim());
            return Math.abs(v) > 1000 ? v / 1e6 : v;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Metres between two points given as longitude x, latitude y. */
    static double distance(double x1, double y1, double x2, double y2) {
        double r = 6371000;
        double dLat = Math.toRadians(y2 - y1);
        double dLon = Math.toRadians(x2 - x1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The request's position on one axis ("x" or "y"): bdx/bdy, else x/y, else sysBdx/sysBdy (every request's). */
    static String position(Req r, String axis) {
        return r.has("bd" + axis) ? r.get("bd" + axis) : r.has(axis) ? r.get(axis) : r.get("sysBd" + axis);
    }

    /** Distance of a shop from the request's position, or -1 without one. */
    static double shopDistance(JSONObject shop, Req r) {
        double x = coord(position(r, "x"));
        double y = coord(position(r, "y"));
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return -1;
        }
        return distance(x, y, shop.optDouble("x"), shop.optDouble("y"));
    }

    static String distanceText(double metres) {
        if (metres < 0) {
            return "";
        }
        if (metres < 1000) {
            return Math.round(metres) + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", metres / 1000);
    }

    /** The city nearest to a point. */
    JSONObject nearestCity(double x, double y) {
        JSONObject best = cities.get(0);
        double bestD = Double.MAX_VALUE;
        for (JSONObject c : cities) {
            double d = distance(x, y, c.optDouble("x"), c.optDouble("y"));
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    /** The sub-area (or district without sub-areas) of a city nearest to a point. */
    static JSONObject nearestArea(JSONObject city, double x, double y) {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject a : list(city, "areas")) {
            List<JSONObject> candidates = list(a, "list");
            if (candidates.isEmpty()) {
                candidates.add(a);
            }
            for (JSONObject sub : candidates) {
                double d = distance(x, y, sub.optDouble("x"), sub.optDouble("y"));
                if (d < bestD) {
                    bestD = d;
                    best = sub;
                }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- pictures

    /** URL of a picture served by this server (generated unless the app uploaded it). */
    static String img(Req r, String name) {
        return r.base + "/img/" + name + ".png";
    }

    /** Picture URL without extension (the mail list appends ".jpg" itself). */
    static String imgBare(Req r, String name) {
        return r.base + "/img/" + name;
    }

    /** The picture name of a user's avatar (uploaded, else generated) and of a user id. */
    String headName(String userId) {
        JSONObject u = users.get(userId);
        return u == null ? "head_" + userId : u.optString("head", "head_" + userId);
    }

    String head(Req r, String userId) {
        return img(r, headName(userId));
    }

    /** The folder part the legacy models call pic_path: pic_path + name + ".jpg" is a picture. */
    static String picPath(Req r) {
        return r.base + "/img/";
    }

    // ---------------------------------------------------------------- counts used by several replies

    List<JSONObject> sharesOf(String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : shares) {
            if (value.equals(s.optString(key))) {
                out.add(s);
            }
        }
        byTimeDesc(out);
        return out;
    }

    List<JSONObject> commentsOfShop(String shopId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.optString("shop").equals(shopId)) {
                out.add(c);
            }
        }
        byTimeDesc(out);
        return out;
    }

    JSONObject commentOf(String shopId, String userId) {
        if (userId == null) {
            return null;
        }
        for (JSONObject c : comments) {
            if (c.optString("shop").equals(shopId) && c.optString("user").equals(userId)) {
                return c;
            }
        }
        return null;
    }

    List<JSONObject> commentsOfShare(String shareId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : shareComments) {
            if (c.optString("share").equals(shareId)) {
                out.add(c);
            }
        }
        return out;
    }

    List<JSONObject> commoditiesOf(String shopId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : commodities.values()) {
            if (c.optString("shop").equals(shopId)) {
                out.add(c);
            }
        }
        return out;
    }

    int collectCount(String commodityId) {
        int n = 0;
        for (JSONObject c : collects) {
            if (c.optString("commodity").equals(commodityId)) {
                n++;
            }
        }
        return n;
    }

    boolean isCollected(String userId, String commodityId) {
        if (userId == null) {
            return false;
        }
        for (JSONObject c : collects) {
            if (c.optString("commodity").equals(commodityId) && c.optString("user").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    boolean isFavoriteShop(String userId, String shopId) {
        if (userId == null) {
            return false;
        }
        for (JSONObject f : favoriteShops) {
            if (f.optString("shop").equals(shopId) && f.optString("user").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    List<JSONObject> couponsOfShop(String shopId, int kind) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : coupons.values()) {
            if ((kind == 0 || c.optInt("kind") == kind) && ids(c, "shops").contains(shopId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Shares whose picture shows the commodity (for the legacy commodity picture pages). */
    List<JSONObject> picturesOfCommodity(String commodityId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : sharesOf("commodity", commodityId)) {
            if (s.has("pic")) {
                out.add(s);
            }
        }
        return out;
    }

    /** Stores a comment on a share (its picture) and tells the share's owner, or the user replied to. */
    JSONObject addShareComment(JSONObject me, JSONObject share, String content, String replyUser, String replyComment)
            throws Fail, JSONException {
        if (content.isEmpty()) {
            throw new Fail(21025, "评论内容不能为空");
        }
        JSONObject c = o("id", newNumber(), "share", share.optString("id"), "user", me.optString("id"), "content", content,
                "time", now());
        if (!replyUser.isEmpty()) {
            c.put("replyUser", replyUser);
        }
        if (!replyComment.isEmpty()) {
            c.put("replyComment", replyComment);
        }
        shareComments.add(c);
        String to = replyUser.isEmpty() ? share.optString("user") : replyUser;
        if (!to.equals(me.optString("id"))) {
            messages.add(o("id", newNumber(), "user", to, "type", replyUser.isEmpty() ? 1031 : 1032,
                    "content", me.optString("nickName") + (replyUser.isEmpty() ? "评论了你的分享：" : "回复了你的评论：") + content,
                    "time", now(), "read", 0,
                    "from", o("userId", me.optString("id"), "shareId", share.optString("id"), "pictureId", share.optString("pic"),
                            "commentId", String.valueOf(c.optInt("id")))));
        }
        return c;
    }

    /** Removes a comment of the signed-in user from a share. */
    void removeShareComment(JSONObject me, String id) throws Fail {
        for (JSONObject c : shareComments) {
            if (String.valueOf(c.optInt("id")).equals(id)) {
                if (!c.optString("user").equals(me.optString("id"))) {
                    throw new Fail(21009, "只能删除自己的评论");
                }
                shareComments.remove(c);
                return;
            }
        }
        throw new Fail(21002, "评论不存在");
    }

    /**
     * BaseBadgeModel of a badge as a user holds it (use = uses of its promotion left to the user: 1
     * unused, 0 used, -1 not the user's badge).
     */
    JSONObject badge(JSONObject b, JSONObject owner, Req r) throws JSONException {
        String id = b.optString("id");
        int use = owner == null || !ids(owner, "badges").contains(id) ? -1 : ids(owner, "usedBadges").contains(id) ? 0 : 1;
        return item(o("id", id, "name", b.optString("name"), "pic", img(r, "badge_" + id), "detail", b.optString("detail"),
                "promo", b.optString("promo"), "use", String.valueOf(use)));
    }

    /** model.CouponModel (legacy coupon / groupon detail) */
    JSONObject couponLegacy(JSONObject c, Req r) throws JSONException {
        long end = c.optLong("end");
        JSONArray shopList = new JSONArray();
        for (String sid : ids(c, "shops")) {
            JSONObject sh = shops.get(sid);
            if (sh != null) {
                shopList.put(item(o("s_fcrid", sid, "s_name", sh.optString("name"), "s_addr", sh.optString("address"))));
            }
        }
        boolean tel = false;
        for (String sid : ids(c, "shops")) {
            JSONObject sh = shops.get(sid);
            tel |= sh != null && sh.optJSONArray("tels") != null && sh.optJSONArray("tels").length() > 0;
        }
        double price = c.optDouble("price", 0), value = c.optDouble("value", 0);
        return item(o("fcrid", c.optString("id"), "title", c.optString("title"), "s_tel", tel ? "1" : "0",
                "context", c.optString("context"), "pic", "coupon_" + c.optString("id"), "moreinfo", c.optString("moreInfo"),
                "begindate", dateText(c.optLong("begin")), "enddate", dateText(end),
                "diffdate", String.valueOf(Math.max(0, (end - now()) / 86400)), "shop_count", String.valueOf(shopList.length()),
                "s_logo", img(r, "logo_" + c.optString("id")), "site_name", c.optString("site"),
                "price", price > 0 ? String.valueOf(price) : "", "goods_value", value > 0 ? String.valueOf(value) : "",
                "bought", String.valueOf(c.optInt("bought")), "rebate", value > 0 ? String.valueOf(Math.round(price * 100 / value) / 10.0) : "",
                "goods_url", r.base + "/web/groupon.html?id=" + c.optString("id"), "send_type", String.valueOf(c.optInt("sendType")),
                "pic_path", picPath(r), "shop", shopList));
    }

    static String dateText(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(seconds * 1000));
    }

    /** "3分钟前" style text the screens show beside items. */
    static String agoText(long seconds) {
        long d = now() - seconds;
        if (d < 60) {
            return "刚刚";
        }
        if (d < 3600) {
            return (d / 60) + "分钟前";
        }
        if (d < 86400) {
            return (d / 3600) + "小时前";
        }
        if (d < 30L * 86400) {
            return (d / 86400) + "天前";
        }
        return dateText(seconds);
    }
}
