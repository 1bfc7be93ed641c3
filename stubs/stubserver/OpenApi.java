/*
 * The open API (<base>/openapi/v1/<Name>[/<id>]) of the stand-in server: the paths of
 * actioncontroller/action/ActionMapList, each answered in the shape of the model ModelFactory maps
 * its page name to (model/bundle/* and model/model/*). Paging: startIndex is a page number,
 * maxResults the page size (10 if absent).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.Store.arr;
import static stubserver.Store.ids;
import static stubserver.Store.img;
import static stubserver.Store.item;
import static stubserver.Store.o;

final class OpenApi {

    private final Store s;

    private OpenApi(Store store) {
        s = store;
    }

    static void register(Map<String, Handler> routes, Store store) {
        OpenApi a = new OpenApi(store);
        routes.put("v1/crash", a::crash);
        routes.put("v1/tags", a::tags);
        routes.put("v1/Shops", a::shops);
        routes.put("v1/Commoditys", a::commoditys);
        routes.put("v1/Commodity", a::commodity);
        routes.put("v1/message", a::message);
        routes.put("v1/picComment", a::picComment);
        routes.put("v1/control", a::control);
        routes.put("v1/Grade", a::grade);
        routes.put("v1/class", a::classes);
        routes.put("v1/messages", a::messages);
        routes.put("v1/Collects", a::collects);
        routes.put("v1/PicComments", a::picComments);
        routes.put("v1/pictures", a::pictures);
        routes.put("v1/user", a::user);
        routes.put("v1/users", a::users);
        routes.put("v1/praise", a::praise);
        routes.put("v1/shop", a::shop);
        routes.put("v1/share", a::share);
        routes.put("v1/Share", a::addShare);
        routes.put("v1/Shares", a::sharesList);
        routes.put("v1/TagShares", a::sharesList);
        routes.put("v1/Comments", a::comments);
        routes.put("v1/comment", a::comment);
        routes.put("v1/Home", a::home);
        routes.put("v1/Feeds", a::feeds);
        routes.put("v1/Collect", a::collect);
        routes.put("v1/shareComments", a::shareComments);
        routes.put("v1/ShareComment", a::addShareComment);
        routes.put("v1/Picture", a::picture);
        routes.put("v1/Coupon", a::coupon);
        routes.put("v1/Coupons", a::couponsList);
    }

    // ================================================================ shapes (model/model/*)

    /** model.model.UserModel */
    JSONObject user(JSONObject u, Req r) throws JSONException {
        String id = u.optString("id");
        String viewer = s.viewerId(r);
        List<JSONObject> own = s.sharesOf("user", id);
        int collected = 0;
        for (JSONObject c : s.collects) {
            if (c.optString("user").equals(id)) {
                collected++;
            }
        }
        JSONObject viewerUser = viewer == null ? null : s.users.get(viewer);
        boolean attention = viewerUser != null && ids(viewerUser, "attention").contains(id);
        return o("id", id, "userName", u.optString("userName"), "nickName", u.optString("nickName"),
                "headUrl", s.head(r, id), "coverUrl", img(r, u.optString("cover", "cover_" + id)),
                "gradeId", u.optInt("gradeId"), "mammon", u.optInt("mammon"), "badgeTotal", ids(u, "badges").size(),
                "collectCommodityTotal", collected, "isAttention", attention ? 1 : 0,
                "attentionTotal", String.valueOf(ids(u, "attention").size()),
                "mobilePhone", u.optString("phone"), "address", u.optString("address"),
                "registerTime", Store.dateText(u.optLong("registerTime")),
                "shareTime", own.isEmpty() ? "" : Store.dateText(own.get(0).optLong("time")));
    }

    /** model.model.CommodityModel */
    JSONObject commodity(JSONObject c, Req r) throws JSONException {
        String id = c.optString("id");
        List<JSONObject> pics = s.picturesOfCommodity(id);
        boolean mine = s.isCollected(s.viewerId(r), id);
        return o("id", id, "name", c.optString("name"), "shopId", c.optString("shop"), "price", c.optString("price"),
                "defaultPictureUrl", pics.isEmpty() ? null : img(r, pics.get(0).optString("pic")),
                "isCollect", mine ? 1 : 0, "isCollectCommodity", mine ? 1 : 0, "collectCount", s.collectCount(id),
                "picCount", pics.size(), "isRecommend", c.optInt("recommend"));
    }

    /** model.model.PictureModel */
    static JSONObject picture(String pic, Req r) throws JSONException {
        return o("id", pic, "url", img(r, pic), "width", 480, "height", 480);
    }

    /** model.model.ShopModel; full adds the detail-page parts (commodities, my comment, ...). */
    JSONObject shop(JSONObject sh, Req r, boolean full) throws JSONException {
        String id = sh.optString("id");
        String viewer = s.viewerId(r);
        List<JSONObject> shopShares = s.sharesOf("shop", id);
        List<JSONObject> withPic = new ArrayList<JSONObject>();
        int couponShares = 0;
        for (JSONObject x : shopShares) {
            if (x.has("pic")) {
                withPic.add(x);
            }
            if (x.optInt("class") == 151) {
                couponShares++;
            }
        }
        List<JSONObject> shopComments = s.commentsOfShop(id);
        int[] recom = new int[6];
        for (JSONObject c : shopComments) {
            int t = c.optInt("recomType");
            if (t >= 0 && t < 6) {
                recom[t]++;
            }
        }
        List<JSONObject> goods = s.commoditiesOf(id);
        int recommended = 0;
        for (JSONObject g : goods) {
            recommended += g.optInt("recommend");
        }
        List<JSONObject> own = s.couponsOfShop(id, 1);
        List<JSONObject> groups = s.couponsOfShop(id, 2);
        JSONObject mine = s.commentOf(id, viewer);
        double dist = Store.shopDistance(sh, r);
        JSONObject out = o("id", id, "name", sh.optString("name"), "score", sh.optInt("score"),
                "address", sh.optString("address"), "averagePay", sh.optDouble("averagePay"),
                "scoreInfo", "评分" + sh.optInt("score") + "星", "categories", s.categoryName(sh),
                "pictureCount", withPic.size(), "commodityPictureCount", withPic.size(), "albumsCount", withPic.size(),
                "status", sh.optString("status"), "tels", sh.optJSONArray("tels"), "shortDetail", sh.optString("brief"),
                "bdx", sh.optDouble("x"), "bdy", sh.optDouble("y"), "x", sh.optDouble("x"), "y", sh.optDouble("y"),
                "isEatingHouse", sh.optInt("eating"), "beenToCount", sh.optInt("beenTo"),
                "isCollect", s.isFavoriteShop(collectUser(r), id) ? 1 : 0, "distance", Store.distanceText(dist),
                "couponCount", own.size(), "shareCouponTotal", couponShares, "couponTotal", own.size() + couponShares,
                "couponString", own.isEmpty() ? "" : own.get(0).optString("title"), "groupShoppingCount", groups.size(),
                "recommend1Count", recom[1], "recommend3Count", recom[3], "recommend5Count", recom[5],
                "commentCount", shopComments.size(), "commodityCount", goods.size(), "recommendCommodityNum", recommended,
                "defaultPictureUrl", withPic.isEmpty() ? img(r, "shop_" + id) : img(r, withPic.get(0).optString("pic")),
                "isComment", mine != null ? 1 : 0);
        if (full) {
            out.put("depthInfo", sh.optJSONObject("info") == null ? new JSONObject() : sh.optJSONObject("info"));
            JSONArray list = new JSONArray();
            for (JSONObject g : goods) {
                list.put(commodity(g, r));
            }
            out.put("commodityList", list);
            if (mine != null) {
                out.put("Comment", comment(mine, r, false));
            }
            JSONArray cl = new JSONArray();
            for (JSONObject c : own) {
                cl.put(s.couponLegacy(c, r));
            }
            out.put("couponList", cl);
        }
        return out;
    }

    /** The user whose favourite state a shop reply shows: fields.extends.isCollect.userId, else the viewer. */
    private String collectUser(Req r) {
        try {
            if (r.has("fields")) {
                JSONObject f = new JSONObject(r.get("fields"));
                JSONObject ext = f.optJSONObject("extends");
                JSONObject ic = ext == null ? null : ext.optJSONObject("isCollect");
                if (ic != null && ic.optString("userId").length() > 0 && !"null".equals(ic.optString("userId"))) {
                    return ic.optString("userId");
                }
            }
        } catch (JSONException e) {
            // not JSON: fall back to the viewer
        }
        return s.viewerId(r);
    }

    /** A shop reduced to what list items and nested objects show. */
    JSONObject shopBrief(JSONObject sh, Req r) throws JSONException {
        return o("id", sh.optString("id"), "name", sh.optString("name"), "address", sh.optString("address"),
                "score", sh.optInt("score"), "averagePay", sh.optDouble("averagePay"), "status", sh.optString("status"),
                "categories", s.categoryName(sh), "x", sh.optDouble("x"), "y", sh.optDouble("y"),
                "bdx", sh.optDouble("x"), "bdy", sh.optDouble("y"), "isEatingHouse", sh.optInt("eating"),
                "distance", Store.distanceText(Store.shopDistance(sh, r)));
    }

    /** model.model.ShareModel */
    JSONObject share(JSONObject x, Req r) throws JSONException {
        String id = x.optString("id");
        JSONObject out = o("id", id, "cityId", shopCity(x), "pcUrl", r.base + "/web/share.html?id=" + id,
                "description", x.optString("content").isEmpty() ? 0 : 1, "content", x.optString("content"),
                "createTime", x.optInt("time"), "praiseNum", x.optInt("praise"), "gradeId", x.optInt("grade"),
                "classId", x.optInt("class"), "commentCount", s.commentsOfShare(id).size(),
                "extend", x.optJSONObject("extend") == null ? new JSONObject() : x.optJSONObject("extend"));
        if (x.has("pic")) {
            out.put("picUrl", img(r, x.optString("pic")));
            out.put("Picture", picture(x.optString("pic"), r));
        }
        putRefs(out, x, r, true, true);
        JSONArray tagList = new JSONArray();
        for (String t : ids(x, "tags")) {
            JSONObject tag = s.tags.get(t);
            if (tag != null) {
                tagList.put(o("id", t, "name", tag.optString("name"), "desc", tag.optString("desc")));
            }
        }
        out.put("TagList", tagList);
        if (tagList.length() > 0) {
            out.put("Tag", o("id", tagList.getJSONObject(0).getString("id"), "name", tagList.getJSONObject(0).getString("name")));
        }
        JSONArray heroes = new JSONArray();
        JSONObject u = s.users.get(x.optString("user"));
        for (String b : u == null ? new ArrayList<String>() : ids(u, "badges")) {
            JSONObject badge = s.badges.get(b);
            if (badge != null) {
                heroes.put(o("id", b, "name", badge.optString("name")));
            }
        }
        out.put("SheroList", heroes);
        return out;
    }

    private String shopCity(JSONObject share) {
        JSONObject sh = s.shops.get(share.optString("shop"));
        return sh == null ? "" : sh.optString("city");
    }

    /** The User, and if asked the Shop and Commodity, that record x names, as nested objects of out. */
    void putRefs(JSONObject out, JSONObject x, Req r, boolean shop, boolean commodity) throws JSONException {
        JSONObject u = s.users.get(x.optString("user"));
        if (u != null) {
            out.put("User", user(u, r));
        }
        JSONObject sh = s.shops.get(x.optString("shop"));
        if (shop && sh != null) {
            out.put("Shop", shopBrief(sh, r));
        }
        JSONObject c = s.commodities.get(x.optString("commodity"));
        if (commodity && c != null) {
            out.put("Commodity", commodity(c, r));
        }
    }

    /** model.model.CommentModel (a shop comment) */
    JSONObject comment(JSONObject c, Req r, boolean withShop) throws JSONException {
        JSONObject out = o("id", c.optString("id"), "detail", c.optString("detail"), "praiseCount", c.optInt("praise"),
                "recomType", c.optInt("recomType"), "fromType", c.optString("from", "android"),
                "createTime", c.optInt("time"), "modifyTime", c.optInt("modified", c.optInt("time")),
                "averagePay", c.optString("averagePay"), "totalScore", String.valueOf(c.optInt("recomType")),
                "detailScore", "", "detailRecomType", "", "recommendation", c.optString("recommendation"));
        putRefs(out, c, r, withShop, false);
        return out;
    }

    /** model.model.CouponModel */
    JSONObject coupon(JSONObject c, Req r, boolean withShops) throws JSONException {
        long end = c.optLong("end");
        JSONObject out = o("id", c.optString("id"), "title", c.optString("title"), "supplyLogo", img(r, "logo_" + c.optString("id")),
                "shopCount", ids(c, "shops").size(), "context", c.optString("context"),
                "isDownload", c.optInt("sendType") == 1 ? 1 : 0, "picUrl", img(r, "coupon_" + c.optString("id")),
                "moreInfo", c.optString("moreInfo"), "beginTime", c.optInt("begin"), "endTime", c.optInt("end"),
                "beginDate", Store.dateText(c.optLong("begin")), "endDate", Store.dateText(end),
                "diffDate", (int) Math.max(0, (end - Store.now()) / 86400), "sendType", c.optInt("sendType"),
                "siteName", c.optString("site"), "price", c.optDouble("price", 0), "commodityValue", c.optDouble("value", 0),
                "bought", c.optInt("bought"), "commodityUrl", r.base + "/web/groupon.html?id=" + c.optString("id"),
                "rebate", c.optDouble("value", 0) > 0 ? Math.round(c.optDouble("price") * 100 / c.optDouble("value")) / 10.0 : 0);
        if (withShops) {
            JSONArray list = new JSONArray();
            for (String sid : ids(c, "shops")) {
                JSONObject sh = s.shops.get(sid);
                if (sh != null) {
                    list.put(shopBrief(sh, r));
                }
            }
            out.put("list", list);
        }
        return out;
    }

    /** model.model.TagModel.PictureModel: a tagged share's picture with its shop, commodity and user. */
    JSONObject tagPicture(JSONObject x, String tagId, Req r) throws JSONException {
        JSONObject out = picture(x.optString("pic"), r);
        out.put("detail", x.optString("content"));
        out.put("tagId", tagId);
        out.put("isCover", 0);
        out.put("commodityId", x.optString("commodity"));
        out.put("shopId", x.optString("shop"));
        out.put("shareId", x.optString("id"));
        out.put("collectCount", s.collectCount(x.optString("commodity")));
        out.put("commentCount", s.commentsOfShare(x.optString("id")).size());
        out.put("createTime", String.valueOf(x.optInt("time")));
        out.put("showTime", Store.agoText(x.optLong("time")));
        putRefs(out, x, r, true, true);
        return out;
    }

    List<JSONObject> tagShares(String tagId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject x : s.shares) {
            if (ids(x, "tags").contains(tagId)) {
                out.add(x);
            }
        }
        Store.byTimeDesc(out);
        return out;
    }

    /** model.model.TagModel of the tag list: name, description, cover and a few pictures. */
    JSONObject tag(JSONObject t, int pictures, Req r) throws JSONException {
        String id = t.optString("id");
        List<JSONObject> list = tagShares(id);
        List<String> shopIds = new ArrayList<String>();
        JSONArray pics = new JSONArray();
        for (JSONObject x : list) {
            if (!shopIds.contains(x.optString("shop"))) {
                shopIds.add(x.optString("shop"));
            }
            if (x.has("pic") && pics.length() < pictures) {
                pics.put(tagPicture(x, id, r));
            }
        }
        String cover = pics.length() > 0 ? pics.getJSONObject(0).getString("url") : img(r, "tag_" + id);
        return o("id", id, "cityId", t.optString("city"), "name", t.optString("name"), "desc", t.optString("desc"),
                "coverPictureUrl", cover, "shopCount", shopIds.size(), "tagShopCount", shopIds.size(),
                "pictureNumber", list.size(), "isTop", t.optInt("top"), "pictureList", pics);
    }

    /** The reply of a list: total, hasMore and the page. */
    static JSONObject listReply(List<JSONObject> all, List<JSONObject> pageItems, Req r) throws JSONException {
        int size = r.num("maxResults", 10);
        return o("total", all.size(), "hasMore", Store.hasMore(all, r.num("startIndex", 0), size) ? 1 : 0,
                "list", arr(pageItems));
    }

    // ================================================================ routes

    private Object crash(Req r) throws Exception {
        s.record("crash", r);
        return new JSONObject();
    }

    private Object tags(Req r) throws Exception {
        String city = r.has("cityId") ? r.get("cityId") : r.get("city_id");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject t : s.tags.values()) {
            if (city.isEmpty() || city.equals(t.optString("city"))) {
                all.add(t);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 20))) {
            out.add(tag(t, r.num("pictureNumber", 3), r));
        }
        return o("total", all.size(), "hasMore", Store.hasMore(all, r.num("startIndex", 0), r.num("maxResults", 20)) ? 1 : 0,
                "list", arr(out));
    }

    /**
     * Shop search: keyword (what, also matched against commodities), where (area name or address),
     * city, area, category, and distance from Store.position. sortType (Config.SEARCH_SORT_TABS/NEARBY_SORT_TABS):
     * 0 default (nearest first when a position is given, else best score), 1 best score, 2 nearest,
     * 3 most comments, 4 only shops with coupons. reqSource=1 (the nearby-coupon notice's list) keeps
     * to the 2 km its count looked in. queryType=share (picking the shop of a new share) adds
     * lastBeenTo, the shop of the viewer's latest share.
     */
    private Object shops(Req r) throws Exception {
        String what = Store.kw(r, "what").toLowerCase();
        String where = Store.kw(r, "where");
        String city = r.get("cityId");
        int area = r.num("areaId", 0);
        int category = r.num("categoryId", 0);
        int within = r.num("distance", r.num("reqSource", 0) == 1 ? 2000 : 0);
        int sort = r.num("sortType", 0);
        final List<JSONObject> all = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> dist = new LinkedHashMap<JSONObject, Double>();
        for (JSONObject sh : s.shops.values()) {
            double d = Store.shopDistance(sh, r);
            dist.put(sh, d);
            if (!city.isEmpty() && !city.equals(sh.optString("city"))) {
                continue;
            }
            if (!s.inArea(sh.optInt("area"), area) || !s.inCategory(sh.optInt("category"), category)) {
                continue;
            }
            if (within > 0 && (d < 0 || d > within)) {
                continue;
            }
            if (!what.isEmpty() && !matches(sh, what)) {
                continue;
            }
            if (!where.isEmpty() && !matchesWhere(sh, where)) {
                continue;
            }
            if (sort == 4 && s.couponsOfShop(sh.optString("id"), 0).isEmpty()) {
                continue;
            }
            all.add(sh);
        }
        final boolean located = !Double.isNaN(Store.coord(Store.position(r, "x")));
        final int sortType = sort;
        all.sort((a, b) -> {
            if (sortType == 3) {
                return s.commentsOfShop(b.optString("id")).size() - s.commentsOfShop(a.optString("id")).size();
            }
            if (sortType != 1 && located) {
                return Double.compare(dist.get(a), dist.get(b));
            }
            return b.optInt("score") - a.optInt("score");
        });
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject sh : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(shop(sh, r, false));
        }
        JSONObject out = listReply(all, items, r);
        out.put("areaList", areaList(city.isEmpty() ? s.cities.get(0).optString("code") : city, all));
        out.put("categoryList", categoryList(all));
        JSONObject viewer = s.viewer(r);
        if (viewer != null && "share".equals(r.get("queryType"))) {
            JSONObject last = null;
            for (JSONObject x : s.sharesOf("user", viewer.optString("id"))) {
                last = s.shops.get(x.optString("shop"));
                break;
            }
            if (last != null) {
                out.put("lastBeenTo", shop(last, r, false));
            }
        }
        return out;
    }

    private boolean matches(JSONObject sh, String what) {
        if (sh.optString("name").toLowerCase().contains(what) || s.categoryName(sh).contains(what)
                || s.topCategoryName(sh).equals(what) || sh.optString("address").contains(what)) {
            return true;
        }
        for (JSONObject c : s.commoditiesOf(sh.optString("id"))) {
            if (c.optString("name").toLowerCase().contains(what)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesWhere(JSONObject sh, String where) {
        if (sh.optString("address").contains(where)) {
            return true;
        }
        JSONObject a = s.area(sh.optInt("area"));
        JSONObject d = s.district(sh.optInt("area"));
        JSONObject c = s.city(sh.optString("city"));
        return (a != null && where.contains(a.optString("name"))) || (d != null && where.contains(d.optString("name")))
                || (c != null && where.contains(c.optString("name"))) || (a != null && a.optString("name").contains(where))
                || (d != null && d.optString("name").contains(where));
    }

    /** model.model.AreaModel list of a city, with the number of matching shops in each district. */
    private JSONArray areaList(String city, List<JSONObject> found) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject c = s.city(city);
        for (JSONObject a : c == null ? new ArrayList<JSONObject>() : Store.list(c, "areas")) {
            int n = 0;
            for (JSONObject sh : found) {
                if (s.inArea(sh.optInt("area"), a.optInt("id"))) {
                    n++;
                }
            }
            out.put(item(o("id", a.optInt("id"), "name", a.optString("name"), "shopCount", n)));
        }
        return out;
    }

    /** model.model.CategoryModel list with sub-categories (categoryList) and matching shop counts. */
    private JSONArray categoryList(List<JSONObject> found) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < s.categories.length(); i++) {
            JSONObject cat = s.categories.getJSONObject(i);
            int n = 0;
            JSONArray subs = new JSONArray();
            for (JSONObject sub : Store.list(cat, "list")) {
                subs.put(o("id", sub.optInt("id"), "name", sub.optString("name")));
            }
            for (JSONObject sh : found) {
                if (s.inCategory(sh.optInt("category"), cat.optInt("id"))) {
                    n++;
                }
            }
            out.put(item(o("id", cat.optInt("id"), "name", cat.optString("name"), "shopCount", n, "categoryList", subs)));
        }
        return out;
    }

    private Object commoditys(Req r) throws Exception {
        JSONObject sh = s.shop(r.get("shopId"));
        List<JSONObject> all = s.commoditiesOf(sh.optString("id"));
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject c : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(commodity(c, r));
        }
        JSONObject out = listReply(all, items, r);
        out.put("shopName", sh.optString("name"));
        return out;
    }

    private Object commodity(Req r) throws Exception {
        return o("Commodity", commodity(s.commodity(r.id), r));
    }

    /** v1/message (no screen reads it): the number of unread messages of the signed-in user. */
    private Object message(Req r) throws Exception {
        String me = s.need(r).optString("id");
        int unread = 0;
        for (JSONObject m : s.messages) {
            if (m.optString("user").equals(me) && m.optInt("read") == 0) {
                unread++;
            }
        }
        return o("total", unread);
    }

    /** Adds a comment to a picture, or with reMethod=DELETE removes the viewer's comment commentId. */
    private Object picComment(Req r) throws Exception {
        JSONObject me = s.need(r);
        if ("DELETE".equals(r.restMethod())) {
            s.removeShareComment(me, r.has("commentId") ? r.get("commentId") : r.get("replayCommentId"));
            return new JSONObject();
        }
        JSONObject x = s.shareOfPicture(r.get("pictureId"));
        if (x == null) {
            throw new Fail(21002, "图片不存在");
        }
        s.addShareComment(me, x, r.get("content"), r.get("replyUserId"), r.get("replayCommentId"));
        return new JSONObject();
    }

    /** The app's switches (App.isAddshop), from the data file. */
    private Object control(Req r) throws Exception {
        return o("Control", item(o("addShop", s.control.optInt("addShop"))));
    }

    private Object grade(Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject g : s.grades) {
            JSONObject cat = s.category(g.optInt("category"));
            list.put(o("id", g.optInt("id"), "name", g.optString("name"),
                    "Category", item(o("id", g.optInt("category"), "name", cat == null ? "" : cat.optString("name")))));
        }
        return o("gradeNum", list.length(), "hasMore", 0, "list", list);
    }

    /** The share classes offered for a grade (id); all classes without one. */
    private Object classes(Req r) throws Exception {
        int grade = r.num("id", r.num("gradeId", 0));
        JSONArray list = new JSONArray();
        for (JSONObject c : s.classes) {
            boolean offered = grade == 0;
            JSONArray gs = c.optJSONArray("grades");
            for (int i = 0; gs != null && i < gs.length(); i++) {
                offered |= gs.optInt(i) == grade;
            }
            if (offered) {
                list.put(o("id", c.optInt("id"), "name", c.optString("name"), "extendArray", c.optJSONObject("extendArray")));
            }
        }
        return o("ClassNum", list.length(), "hasMore", 0, "list", list);
    }

    /**
     * The signed-in user's messages, newest first, with the unread counts of messages and mail.
     * queryType=all marks the returned messages read; pushMsg (the polling check) leaves them.
     */
    private Object messages(Req r) throws Exception {
        String me = s.need(r).optString("id");
        List<JSONObject> all = new ArrayList<JSONObject>();
        int unread = 0;
        for (JSONObject m : s.messages) {
            if (m.optString("user").equals(me)) {
                if (m.optInt("read") == 0) {
                    unread++;
                }
                if (!"pushMsg".equals(r.get("queryType")) || m.optInt("read") == 0) {
                    all.add(m);
                }
            }
        }
        int mailUnread = 0;
        for (JSONObject m : s.mails) {
            if (m.optString("to").equals(me) && m.optInt("read") == 0) {
                mailUnread++;
            }
        }
        Store.byTimeDesc(all);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject m : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            JSONObject from = m.optJSONObject("from") == null ? new JSONObject() : m.optJSONObject("from");
            items.add(item(o("id", m.optInt("id"), "createTime", m.optInt("time"), "type", m.optInt("type"),
                    "isRead", m.optInt("read"), "content", m.optString("content"), "fromInfo", from)));
            if ("all".equals(r.get("queryType"))) {
                m.put("read", 1);
            }
        }
        JSONObject out = listReply(all, items, r);
        out.put("messageTotal", unread);
        out.put("mailTotal", mailUnread);
        out.put("showType", unread > 0 ? 1 : 0);
        return out;
    }

    /**
     * A user's collected commodities grouped by shop (v1/Collects/<userId>): sortType 0 newest
     * first, 1 nearest first (within distance metres of bdx/bdy when given).
     */
    private Object collects(Req r) throws Exception {
        String uid = r.id.isEmpty() ? r.get("userId") : r.id;
        if (uid.isEmpty() || "null".equals(uid)) {
            uid = s.need(r).optString("id");
        }
        s.user(uid);
        final Map<String, List<JSONObject>> byShop = new LinkedHashMap<String, List<JSONObject>>();
        final Map<String, Long> latest = new LinkedHashMap<String, Long>();
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject c : s.collects) {
            if (c.optString("user").equals(uid)) {
                mine.add(c);
            }
        }
        Store.byTimeDesc(mine);
        for (JSONObject c : mine) {
            String shopId = c.optString("shop");
            if (!byShop.containsKey(shopId)) {
                byShop.put(shopId, new ArrayList<JSONObject>());
                latest.put(shopId, c.optLong("time"));
            }
            byShop.get(shopId).add(c);
        }
        int within = r.num("distance", 0);
        final boolean near = r.num("sortType", 0) == 1;
        List<JSONObject> shopsFound = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> dist = new LinkedHashMap<JSONObject, Double>();
        for (String shopId : byShop.keySet()) {
            JSONObject sh = s.shops.get(shopId);
            if (sh == null) {
                continue;
            }
            double d = Store.shopDistance(sh, r);
            if (near && within > 0 && d >= 0 && d > within) {
                continue;
            }
            dist.put(sh, d);
            shopsFound.add(sh);
        }
        if (near) {
            shopsFound.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        int commodityCount = 0;
        for (List<JSONObject> l : byShop.values()) {
            commodityCount += l.size();
        }
        for (JSONObject sh : Store.page(shopsFound, r.num("startIndex", 0), r.num("maxResults", 10))) {
            JSONObject item = shop(sh, r, false);
            JSONArray goods = new JSONArray();
            for (JSONObject c : byShop.get(sh.optString("id"))) {
                JSONObject g = s.commodities.get(c.optString("commodity"));
                if (g != null) {
                    JSONObject cm = commodity(g, r);
                    cm.put("isCollect", 1);
                    cm.put("isCollectCommodity", 1);
                    goods.put(cm);
                }
            }
            item.put("commodityList", goods);
            item.put("commodityCount", goods.length());
            item.put("visitTime", String.valueOf(latest.get(sh.optString("id"))));
            items.add(item);
        }
        JSONObject out = listReply(shopsFound, items, r);
        out.put("collectShopCount", byShop.size());
        out.put("collectCommodityCount", commodityCount);
        return out;
    }

    private Object picComments(Req r) throws Exception {
        JSONObject x = s.shareOfPicture(r.get("pictureId"));
        List<JSONObject> all = x == null ? new ArrayList<JSONObject>() : s.commentsOfShare(x.optString("id"));
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject c : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(shareComment(c, r));
        }
        return listReply(all, items, r);
    }

    /** model.model.ShareCommentModel (also PicCommentsModel.CommentModel) */
    JSONObject shareComment(JSONObject c, Req r) throws JSONException {
        String show = c.optString("content");
        JSONObject reply = s.users.get(c.optString("replyUser"));
        if (reply != null) {
            show = "回复" + reply.optString("nickName") + "：" + show;
        }
        JSONObject out = o("id", c.optInt("id"), "content", c.optString("content"), "showContent", show,
                "createTime", c.optLong("time"), "showTime", Store.agoText(c.optLong("time")));
        JSONObject u = s.users.get(c.optString("user"));
        if (u != null) {
            out.put("User", user(u, r));
        }
        return out;
    }

    /** v1/pictures?queryType=tag[&tagId=]: a tag with its pictures (all tagged pictures without tagId). */
    private Object pictures(Req r) throws Exception {
        String tagId = r.get("tagId");
        JSONObject t = s.tags.get(tagId);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject x : t == null ? new ArrayList<JSONObject>(s.shares) : tagShares(tagId)) {
            if (x.has("pic") && (t != null || !ids(x, "tags").isEmpty())) {
                all.add(x);
            }
        }
        Store.byTimeDesc(all);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject x : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(tagPicture(x, t == null ? ids(x, "tags").get(0) : tagId, r));
        }
        JSONObject out = t == null ? new JSONObject() : tag(t, 0, r);
        out.remove("pictureList");
        JSONObject paged = listReply(all, items, r);
        out.put("total", paged.get("total"));
        out.put("hasMore", paged.get("hasMore"));
        out.put("list", paged.get("list"));
        return out;
    }

    /**
     * v1/user[/<id>]: GET gives the user (the signed-in one without id); POST with reMethod=PUT
     * changes the signed-in user's profile (nickName, sex, mobilePhone, address, sinaSync,
     * renrenSync) or cover (file part "cover").
     */
    private Object user(Req r) throws Exception {
        if ("PUT".equals(r.restMethod()) || "POST".equals(r.restMethod())) {
            JSONObject me = s.need(r);
            if (!r.id.isEmpty() && !r.id.equals(me.optString("id"))) {
                throw new Fail(21009, "只能修改自己的资料");
            }
            if (r.files.containsKey("cover")) {
                String name = s.newId("cover");
                s.pictures.put(name, r.files.get("cover"));
                me.put("cover", name);
            }
            String[][] fields = {{"nickName", "nickName"}, {"sex", "sex"}, {"mobilePhone", "phone"}, {"address", "address"}};
            for (String[] f : fields) {
                if (r.p.containsKey(f[0])) {
                    me.put(f[1], r.get(f[0]));
                }
            }
            if (r.p.containsKey("sinaSync")) {
                me.put("sinaSync", r.num("sinaSync", 0));
            }
            if (r.p.containsKey("renrenSync")) {
                me.put("renrenSync", r.num("renrenSync", 0));
            }
            return o("User", user(me, r));
        }
        JSONObject u = r.id.isEmpty() ? s.need(r) : s.user(r.id);
        return o("User", user(u, r));
    }

    /** v1/users?queryType=collectCommodity: who collected a commodity (of a shop). */
    private Object users(Req r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject c : s.collects) {
            boolean match = c.optString("commodity").equals(r.get("commodityId"))
                    && (!r.has("shopId") || c.optString("shop").equals(r.get("shopId")));
            JSONObject u = s.users.get(c.optString("user"));
            if (match && u != null && !all.contains(u)) {
                all.add(u);
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject u : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(user(u, r));
        }
        return listReply(all, items, r);
    }

    /** Praise of a comment (type 1000, commentId) or a share (1001, shareId), once per device (imei). */
    private Object praise(Req r) throws Exception {
        boolean isComment = r.num("type", 0) == 1000;
        String id = isComment ? r.get("commentId") : r.get("shareId");
        JSONObject target = null;
        if (isComment) {
            for (JSONObject c : s.comments) {
                if (c.optString("id").equals(id)) {
                    target = c;
                }
            }
        } else {
            target = s.share(id);
        }
        if (target == null) {
            throw new Fail(21002, "内容不存在");
        }
        String who = r.has("imei") ? r.get("imei") : String.valueOf(s.viewerId(r));
        List<String> by = ids(target, "praisedBy");
        if (by.contains(who)) {
            throw new Fail(21011, "您已经赞过了");
        }
        by.add(who);
        Store.setIds(target, "praisedBy", by);
        target.put("praise", target.optInt("praise") + 1);
        return new JSONObject();
    }

    private Object shop(Req r) throws Exception {
        return o("Shop", shop(s.shop(r.id.isEmpty() ? r.get("shopId") : r.id), r, true));
    }

    private Object share(Req r) throws Exception {
        return o("Share", share(s.share(r.id), r));
    }

    /**
     * A new share of the signed-in user: shopId, classId, gradeId, commodityId (or strName for a new
     * commodity), content, picId (an uploaded picture), extend ("name=value&like=我喜欢"), cityId.
     * The reply carries the share and the badges it earned.
     */
    private Object addShare(Req r) throws Exception {
        JSONObject me = s.need(r);
        String content = r.get("content");
        if (content.isEmpty() && !r.has("picId")) {
            throw new Fail(21016, "分享内容不能为空");
        }
        String shopId = r.get("shopId");
        if (!shopId.isEmpty()) {
            s.shop(shopId);
        }
        String commodityId = r.get("commodityId");
        if (commodityId.isEmpty() && r.has("strName") && !shopId.isEmpty()) {
            for (JSONObject c : s.commoditiesOf(shopId)) {
                if (c.optString("name").equals(r.get("strName"))) {
                    commodityId = c.optString("id");
                }
            }
            if (commodityId.isEmpty()) {
                commodityId = s.newId("c");
                s.commodities.put(commodityId, o("id", commodityId, "name", r.get("strName"), "shop", shopId,
                        "price", "", "recommend", 0, "detail", ""));
            }
        }
        JSONObject extend = new JSONObject();
        if (r.has("extend")) {
            StubServer.parseForm(r.get("extend"), new LinkedHashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                @Override
                public String put(String k, String v) {
                    try {
                        extend.put(k, v);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return null;
                }
            });
        }
        String id = s.newId("sh");
        JSONObject x = o("id", id, "user", me.optString("id"), "shop", shopId, "class", r.num("classId", 0),
                "grade", r.num("gradeId", 0), "time", Store.now(), "content", content, "praise", 0, "extend", extend,
                "tags", new JSONArray(), "sina", r.num("sina", 0), "renRen", r.num("renRen", 0));
        if (!commodityId.isEmpty()) {
            x.put("commodity", commodityId);
        }
        if (r.has("picId")) {
            x.put("pic", r.get("picId"));
        }
        s.shares.add(x);
        me.put("mammon", me.optInt("mammon") + 5);
        JSONArray earned = new JSONArray();
        List<String> owned = ids(me, "badges");
        if (!owned.contains("b1") && s.badges.containsKey("b1")) {
            owned.add("b1");
            Store.setIds(me, "badges", owned);
            JSONObject b = s.badges.get("b1");
            earned.put(s.badge(b, me, r));
            s.messages.add(o("id", s.newNumber(), "user", me.optString("id"), "type", 1302,
                    "content", "恭喜你获得了徽章：" + b.optString("name"), "time", Store.now(), "read", 0, "from", o("badgeId", "b1")));
        }
        for (String fan : ids(me, "fans")) {
            s.messages.add(o("id", s.newNumber(), "user", fan, "type", 1500,
                    "content", me.optString("nickName") + "发布了新的分享", "time", Store.now(), "read", 0,
                    "from", o("userId", me.optString("id"), "shareId", id)));
        }
        return o("Share", share(x, r), "badge", earned);
    }

    /**
     * v1/Shares and v1/TagShares: shares of a shop, commodity, city, user (queryType=User) or tag
     * (queryType=Tag); queryType=coupon keeps the coupon shares (class 151). Newest first.
     */
    private Object sharesList(Req r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        String type = r.get("queryType");
        for (JSONObject x : s.shares) {
            if (r.has("shopId") && !x.optString("shop").equals(r.get("shopId"))) {
                continue;
            }
            if (r.has("commodityId") && !x.optString("commodity").equals(r.get("commodityId"))) {
                continue;
            }
            if (r.has("userId") && !x.optString("user").equals(r.get("userId"))) {
                continue;
            }
            if (r.has("tagId") && !ids(x, "tags").contains(r.get("tagId"))) {
                continue;
            }
            if (r.has("cityId") && !shopCity(x).equals(r.get("cityId"))) {
                continue;
            }
            if ("coupon".equals(type) && x.optInt("class") != 151) {
                continue;
            }
            all.add(x);
        }
        Store.byTimeDesc(all);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject x : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(share(x, r));
        }
        JSONObject out = listReply(all, items, r);
        JSONObject t = s.tags.get(r.get("tagId"));
        if (t != null) {
            out.put("tagDescription", t.optString("desc"));
        }
        return out;
    }

    /**
     * Shop comments, newest first: of shopId (with userId given too, that user's comment comes
     * first, as the comment screens expect), else of userId.
     */
    private Object comments(Req r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        String shop = r.get("shopId"), user = r.get("userId");
        for (JSONObject c : s.comments) {
            if (shop.isEmpty() ? c.optString("user").equals(user) : c.optString("shop").equals(shop)) {
                all.add(c);
            }
        }
        Store.byTimeDesc(all);
        JSONObject mine = shop.isEmpty() ? null : s.commentOf(shop, user);
        if (mine != null) {
            all.remove(mine);
            all.add(0, mine);
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject c : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(comment(c, r, true));
        }
        return listReply(all, items, r);
    }

    /**
     * v1/comment/<id> GET: one shop comment. POST v1/comment: the signed-in user's comment on shopId
     * (detail, recomType, averagePay); with an id and reMethod=PUT it changes that comment.
     */
    private Object comment(Req r) throws Exception {
        String method = r.restMethod();
        if ("GET".equals(method)) {
            for (JSONObject c : s.comments) {
                if (c.optString("id").equals(r.id)) {
                    return o("Comment", comment(c, r, true));
                }
            }
            throw new Fail(21002, "点评不存在");
        }
        JSONObject me = s.need(r);
        if (r.get("detail").isEmpty()) {
            throw new Fail(21025, "点评内容不能为空");
        }
        JSONObject c = null;
        if (!r.id.isEmpty()) {
            for (JSONObject x : s.comments) {
                if (x.optString("id").equals(r.id)) {
                    c = x;
                }
            }
            if (c == null) {
                throw new Fail(21002, "点评不存在");
            }
            if (!c.optString("user").equals(me.optString("id"))) {
                throw new Fail(21009, "只能修改自己的点评");
            }
            c.put("modified", Store.now());
        } else {
            JSONObject sh = s.shop(r.get("shopId"));
            c = s.commentOf(sh.optString("id"), me.optString("id"));
            if (c == null) {
                c = o("id", s.newId("cm"), "shop", sh.optString("id"), "user", me.optString("id"), "time", Store.now(),
                        "praise", 0);
                s.comments.add(c);
            } else {
                c.put("modified", Store.now());
            }
        }
        c.put("detail", r.get("detail"));
        c.put("recomType", r.num("recomType", c.optInt("recomType", 3)));
        c.put("averagePay", r.has("averagePay") ? r.get("averagePay") : c.optString("averagePay"));
        c.put("from", r.has("fromType") ? r.get("fromType") : "android");
        return o("Comment", comment(c, r, true));
    }

    /**
     * A user's trail (v1/Home): the shops where the user shared or commented, latest visit first, each
     * with the user's shares there and their comment.
     */
    private Object home(Req r) throws Exception {
        String uid = r.has("userId") && !"null".equals(r.get("userId")) ? r.get("userId") : s.need(r).optString("id");
        s.user(uid);
        final Map<String, Long> visit = new LinkedHashMap<String, Long>();
        for (JSONObject x : s.shares) {
            if (x.optString("user").equals(uid) && !x.optString("shop").isEmpty()) {
                visit.merge(x.optString("shop"), x.optLong("time"), Math::max);
            }
        }
        for (JSONObject c : s.comments) {
            if (c.optString("user").equals(uid)) {
                visit.merge(c.optString("shop"), c.optLong("time"), Math::max);
            }
        }
        List<String> order = new ArrayList<String>(visit.keySet());
        order.sort((a, b) -> Long.compare(visit.get(b), visit.get(a)));
        int pageNo = r.has("startIndex") ? r.num("startIndex", 0) : r.num("serverTag", 0);
        int size = r.num("maxResults", 10);
        JSONArray list = new JSONArray();
        for (String shopId : Store.page(order, pageNo, size)) {
            JSONObject sh = s.shops.get(shopId);
            if (sh == null) {
                continue;
            }
            JSONObject item = shop(sh, r, false);
            item.put("visitTime", String.valueOf(visit.get(shopId)));
            JSONArray shares = new JSONArray();
            for (JSONObject x : s.sharesOf("shop", shopId)) {
                if (x.optString("user").equals(uid)) {
                    shares.put(share(x, r));
                }
            }
            item.put("list", shares);
            JSONObject c = s.commentOf(shopId, uid);
            if (c != null) {
                item.put("Comment", comment(c, r, false));
            }
            list.put(item);
        }
        return o("serverTag", String.valueOf(pageNo + 1), "hasMore", Store.hasMore(order, pageNo, size) ? 1 : 0,
                "total", order.size(), "list", list);
    }

    /**
     * The signed-in user's feed: shares and shop comments of the people they follow, newest first.
     * serverTag is the offset to go on from (0 = the start); the reply gives the next one.
     */
    private Object feeds(Req r) throws Exception {
        JSONObject me = s.need(r);
        List<String> following = ids(me, "attention");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject x : s.shares) {
            if (following.contains(x.optString("user"))) {
                all.add(o("T", "Share", "time", x.optLong("time"), "item", x));
            }
        }
        for (JSONObject c : s.comments) {
            if (following.contains(c.optString("user"))) {
                all.add(o("T", "Comment", "time", c.optLong("time"), "item", c));
            }
        }
        Store.byTimeDesc(all);
        int from = Math.max(0, r.num("serverTag", 0));
        int size = r.num("maxResults", 10);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JSONObject f = all.get(i);
            JSONObject entity = f.getJSONObject("item");
            if ("Share".equals(f.getString("T"))) {
                list.put(o("T", "Share", "Share", share(entity, r)));
            } else {
                list.put(o("T", "Comment", "Comment", comment(entity, r, true)));
            }
        }
        int next = Math.min(all.size(), from + size);
        return o("total", all.size(), "hasMore", next < all.size() ? 1 : 0, "serverTag", next, "list", list);
    }

    /**
     * Collect (or, with reMethod=DELETE, remove) a commodity of a shop for the signed-in user.
     */
    private Object collect(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONObject c = s.commodity(r.get("commodityId"));
        String shopId = r.has("shopId") ? r.get("shopId") : c.optString("shop");
        boolean delete = "DELETE".equals(r.restMethod());
        JSONObject existing = null;
        for (JSONObject x : s.collects) {
            if (x.optString("user").equals(me.optString("id")) && x.optString("commodity").equals(c.optString("id"))) {
                existing = x;
            }
        }
        if (delete) {
            if (existing != null) {
                s.collects.remove(existing);
            }
        } else if (existing == null) {
            s.collects.add(o("user", me.optString("id"), "shop", shopId, "commodity", c.optString("id"), "time", Store.now()));
        }
        return o("collectCount", s.collectCount(c.optString("id")));
    }

    private Object shareComments(Req r) throws Exception {
        List<JSONObject> all = s.commentsOfShare(s.share(r.get("shareId")).optString("id"));
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject c : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 10))) {
            items.add(shareComment(c, r));
        }
        return listReply(all, items, r);
    }

    private Object addShareComment(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONObject c = s.addShareComment(me, s.share(r.get("shareId")), r.get("content"), r.get("replyUserId"),
                r.get("replyCommentId"));
        return o("ShareComment", shareComment(c, r));
    }

    /** Upload of a share's picture (file part "pic"): the picture is kept and served under /img/. */
    private Object picture(Req r) throws Exception {
        s.need(r);
        byte[] pic = r.files.get("pic");
        if (pic == null || pic.length == 0) {
            throw new Fail(21016, "图片上传失败");
        }
        String name = s.newId("p");
        s.pictures.put(name, pic);
        return o("pictureId", name);
    }

    /** v1/Coupon/<id> (no screen reads it): the coupon with its shops, as bundle.CouponBundleModel reads it. */
    private Object coupon(Req r) throws Exception {
        return o("Coupon", coupon(s.coupon(r.id), r, true));
    }

    /** v1/Coupons?queryType=Shop&shopId=: the coupons of a shop. */
    private Object couponsList(Req r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject c : s.coupons.values()) {
            if (!r.has("shopId") || ids(c, "shops").contains(r.get("shopId"))) {
                all.add(c);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(all, r.num("startIndex", 0), r.num("maxResults", 20))) {
            list.put(coupon(c, r, true));
        }
        return o("total", all.size(), "list", list);
    }
}
