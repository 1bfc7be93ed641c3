/*
 * The page API (<base>/app/<endpoint>) of the stand-in server: the endpoints of
 * actioncontroller/ActionFactory and of the legacy control/NbActionFactory, each answered in the
 * shape of the model ModelFactory / NbModelFactory maps its page to (the legacy s_fcrid/c_fcrid
 * style models of model/*). Paging: p is a page number, pn the page size.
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

import static stubserver.Store.ids;
import static stubserver.Store.img;
import static stubserver.Store.item;
import static stubserver.Store.o;

/**
 * Binds each app/ endpoint name to a handler on one AppApi instance built by register, so every
 * route reads and changes the same Store that was passed in. A handler takes its parameters from
 * Req, looks up or changes the Store's in-memory shops, commodities, shares, comments, users,
 * messages and mails, and answers with a JSONObject built through shared helpers such as shop,
 * commodity, comment and sharedPicture. Lists are cut with Store.page from the page number p and
 * the size pn, which falls back to mPn and then to a per-route default. Where a reply has hasmore
 * or pages, those come from the same numbers. Failures are thrown as Fail with a numeric code and
 * a message.
 */
final class AppApi {

    private final Store s;

    private AppApi(Store store) {
        s = store;
    }

    static void register(Map<String, Handler> routes, Store store) {
        AppApi a = new AppApi(store);
        Handler record = a::record;
        routes.put("app/getFind", r -> a.find(r, "near"));
        routes.put("app/find_hot", r -> a.find(r, "hot"));
        routes.put("app/find_new", r -> a.find(r, "new"));
        routes.put("app/getPictureDetail", a::pictureDetail);
        routes.put("app/getMorePictureList", a::pictureDetail);
        routes.put("app/getSearch", a::recom);
        routes.put("app/beenTo", a::recom);
        routes.put("app/getcollectshop", a::recom);
        routes.put("app/getShopInfo", a::shopInfo);
        routes.put("app/getshopdetail", a::shopInfo);
        routes.put("app/getMoreCommodityDetail", a::shopCommodities);
        routes.put("app/getMoreCommentDetail", a::shopComments);
        routes.put("app/getcommentdetail", a::commentDetail);
        routes.put("app/getAllDistrict", a::allDistrict);
        routes.put("app/getClass", a::allClass);
        routes.put("app/getShopAlbums", a::albums);
        routes.put("app/getLinkId", a::linkId);
        routes.put("app/getsugC", a::commoditySuggestion);
        routes.put("app/getDefaultCommodity", a::commoditySuggestion);
        routes.put("app/getNearbyShop", a::nearbyShops);
        routes.put("app/ucenter", a::userCenter);
        routes.put("app/home", a::userCenter);
        routes.put("app/activate", a::activate);
        routes.put("app/feedback", r -> a.record(r));
        routes.put("app/vote", a::vote);
        routes.put("app/getCityList", a::cityList);
        routes.put("app/memberAlbums", r -> a.memberAlbums(r, false));
        routes.put("app/getGoodVotes", r -> a.memberAlbums(r, true));
        routes.put("app/getBadgeList", a::badgeList);
        routes.put("app/getBadge", a::badge);
        routes.put("app/useBadge", a::useBadge);
        routes.put("app/setAuth", a::setAuth);
        routes.put("app/setSns", a::setAuth);
        routes.put("app/getUserId", a::userId);
        routes.put("app/getversionupdate", a::version);
        routes.put("app/delPic", a::deletePicture);
        routes.put("app/addPicCmt", a::addPicComment);
        routes.put("app/getMorePicCmt", a::picComments);
        routes.put("app/deleteMsg", a::deleteMessage);
        routes.put("app/delPicCmt", a::deletePicComment);
        routes.put("app/getFans", r -> a.fansOrAttention(r, "fans"));
        routes.put("app/getAttention", r -> a.fansOrAttention(r, "attention"));
        routes.put("app/addAttention", r -> a.attention(r, true));
        routes.put("app/delAttention", r -> a.attention(r, false));
        routes.put("app/addAttentionBatch", r -> a.attention(r, true));
        routes.put("app/getActivityStatus", a::activityStatus);
        routes.put("app/submitActivity", a::submitActivity);
        routes.put("app/stat", record);
        routes.put("app/initLog", record);
        routes.put("app/initlog", record);
        routes.put("app/init", record);
        routes.put("app/getFeeds", r -> a.feeds(r, "attention"));
        routes.put("app/find_feed", r -> a.feeds(r, "all"));
        routes.put("app/getuserfeed", r -> a.feeds(r, "user"));
        routes.put("app/addPhoto", a::addPhoto);
        routes.put("app/getLocationByll", a::location);
        routes.put("app/getCouponDetail", a::shopCoupons);
        routes.put("app/addShop", a::addShop);
        routes.put("app/sendCoupon", a::sendCoupon);
        routes.put("app/getCollect", a::favoriteShops);
        routes.put("app/getUtrail", a::trail);
        routes.put("app/setUserInfo", a::setUserInfo);
        routes.put("app/getUserInfo", a::userInfo);
        routes.put("app/getmaillist", a::mailList);
        routes.put("app/getmaildetail", a::mailDetail);
        routes.put("app/deleteMail", a::deleteMail);
        routes.put("app/getbaiduname", a::freeUserName);
        routes.put("app/getFloat", a::floatStatus);
        routes.put("app/closeFloat", a::closeFloat);
        routes.put("app/sendCode", a::taskCode);
        routes.put("app/showActivityStatus", a::taskButton);
        routes.put("app/addCmt", a::addShopComment);
        routes.put("app/updateCmt", a::addShopComment);
        routes.put("app/getFoodMaster", a::masters);
        routes.put("app/getfoodmasterrandon", a::masterHead);
        routes.put("app/nearby_recom", a::nearbyRecom);
        routes.put("app/getsugS", a::shopNameSuggestion);
        routes.put("app/getsugD", a::areaSuggestion);
        routes.put("app/getCouponinfo", a::couponInfo);
        routes.put("app/getAllCoupon", a::allCoupons);
        routes.put("app/getSpecial", a::subjects);
        routes.put("app/getCommodityDetail", a::commodityDetail);
        routes.put("app/getRecommendCoupon", a::recommendCoupons);
        routes.put("app/isHaveRecommendCoupon", a::hasRecommendCoupon);
        routes.put("app/getNearbyCouponCount", a::nearbyCouponCount);
        routes.put("app/getBrandCouponList", a::brandCoupons);
        routes.put("app/getBrandList", a::brandList);
        routes.put("app/getGongGao", a::banners);
        routes.put("app/getHotDistrict", a::hotDistrict);
        routes.put("app/getMsg", a::legacyMessages);
        routes.put("app/getSysMsg", a::legacyNewMessages);
        routes.put("app/getNewMsg", a::legacyNewMessages);
    }

    // ================================================================ shapes (legacy model/*)

    /** BaseUserInfoModel keys (also mixed into pictures and vote replies) */
    void putUser(JSONObject into, JSONObject u, Req r) throws JSONException {
        into.put("u_fcrid", u.optString("id"));
        into.put("u_name", u.optString("nickName"));
        into.put("u_head", s.head(r, u.optString("id")));
        into.put("u_vip", String.valueOf(u.optInt("vip")));
    }

    /** BaseShopInfoModel */
    JSONObject shop(JSONObject sh, Req r) throws JSONException {
        String id = sh.optString("id");
        String viewer = s.viewerId(r);
        JSONObject info = sh.optJSONObject("info") == null ? new JSONObject() : sh.optJSONObject("info");
        JSONObject sub = o("口味", String.valueOf(sh.optInt("score")), "环境", String.valueOf(sh.optInt("score")),
                "服务", String.valueOf(sh.optInt("score")));
        return o("s_fcrid", id, "s_name", sh.optString("name"), "s_addr", sh.optString("address"),
                "s_average", String.valueOf(sh.optInt("averagePay")), "s_cover", "shop_" + id,
                "s_tel", sh.optJSONArray("tels"), "s_vote", String.valueOf(sh.optInt("beenTo")),
                "s_score", String.valueOf(sh.optInt("score")), "distance", Store.distanceText(Store.shopDistance(sh, r)),
                "s_x", String.valueOf(sh.optDouble("x")), "s_y", String.valueOf(sh.optDouble("y")),
                "s_gps_x", String.valueOf(sh.optDouble("x")), "s_gps_y", String.valueOf(sh.optDouble("y")),
                "is_vote", s.isFavoriteShop(viewer, id) ? "1" : "0", "is_collect", s.isFavoriteShop(viewer, id) ? "1" : "0",
                "s_cmt_count", String.valueOf(s.commentsOfShop(id).size()), "s_status", sh.optString("status"),
                "has_coupon", s.couponsOfShop(id, 0).isEmpty() ? "0" : "1", "has_personality", "0",
                "s_categories", s.categoryName(sh), "s_brief", sh.optString("brief"), "s_subscore", sub, "s_minfo", info);
    }

    /** BaseCommodityModel; c_cover is a picture name under pic_path. */
    JSONObject commodity(JSONObject c) throws JSONException {
        String id = c.optString("id");
        List<JSONObject> pics = s.picturesOfCommodity(id);
        JSONObject sh = s.shops.get(c.optString("shop"));
        return o("c_fcrid", id, "c_cover", pics.isEmpty() ? "commodity_" + id : pics.get(0).optString("pic"),
                "c_name", c.optString("name"), "c_vote", String.valueOf(s.collectCount(id)), "c_price", c.optString("price"),
                "c_recom", String.valueOf(c.optInt("recommend")), "c_count", String.valueOf(pics.size()),
                "c_detail", c.optString("detail"), "s_fcrid", c.optString("shop"), "s_name", sh == null ? "" : sh.optString("name"));
    }

    JSONObject commodity(JSONObject c, Req r) throws JSONException {
        JSONObject out = commodity(c);
        out.put("is_voted", s.isCollected(s.viewerId(r), c.optString("id")) ? "1" : "0");
        return out;
    }

    /** BaseCommentModel (a shop comment) */
    JSONObject comment(JSONObject c, Req r) throws JSONException {
        JSONObject u = s.users.get(c.optString("user"));
        String uid = c.optString("user");
        String head = s.head(r, uid);
        return o("cmt_fcrid", c.optString("id"), "cmt_content", c.optString("detail"),
                "cmt_rate", String.valueOf(c.optInt("recomType")), "cmt_recom", String.valueOf(c.optInt("recomType")),
                "cmt_uname", u == null ? "" : u.optString("nickName"), "cmt_uhead", head, "cmt_uavatar", head,
                "cmt_time", String.valueOf(c.optLong("time")), "cmt_ugrade", u == null ? "" : String.valueOf(u.optInt("gradeId")),
                "cmt_uvip", u == null ? "0" : String.valueOf(u.optInt("vip")), "cmt_ufcrid", uid,
                "cmt_average", c.optString("averagePay"), "cmt_recommendation", c.optString("recommendation"),
                "cmt_mine", uid.equals(s.viewerId(r)) ? "1" : "0", "type_from", c.optString("from", "android"),
                "cmt_subrate", "", "cmt_subrecom", "");
    }

    /** PicCommentModel (a comment on a picture) */
    JSONObject picComment(JSONObject c, Req r) throws JSONException {
        JSONObject u = s.users.get(c.optString("user"));
        String show = c.optString("content");
        JSONObject reply = s.users.get(c.optString("replyUser"));
        if (reply != null) {
            show = "回复" + reply.optString("nickName") + "：" + show;
        }
        return o("cmt_fcrid", String.valueOf(c.optInt("id")), "cmt_ufcrid", c.optString("user"),
                "cmt_uvip", u == null ? "0" : String.valueOf(u.optInt("vip")),
                "cmt_uhead", s.head(r, c.optString("user")), "cmt_uname", u == null ? "" : u.optString("nickName"),
                "cmt_content_show", show, "cmt_time", String.valueOf(c.optLong("time")),
                "cmt_time_show", Store.agoText(c.optLong("time")), "cmt_myself", c.optString("user").equals(s.viewerId(r)) ? "1" : "0");
    }

    /** PictureModel (a picture of a commodity, with its first comments) */
    JSONObject picture(JSONObject x, Req r) throws JSONException {
        List<JSONObject> cmts = s.commentsOfShare(x.optString("id"));
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(cmts, 0, 3)) {
            list.put(picComment(c, r));
        }
        JSONObject out = o("cp_fcrid", x.optString("pic"), "c_detail", x.optString("content"),
                "cp_vote", String.valueOf(x.optInt("praise")), "is_voted", ids(x, "praisedBy").contains(s.viewerId(r)) ? "1" : "0",
                "length_time", Store.agoText(x.optLong("time")), "cmt_total", String.valueOf(cmts.size()), "cmt_list", list);
        JSONObject u = s.users.get(x.optString("user"));
        if (u != null) {
            putUser(out, u, r);
        }
        return out;
    }

    /** CommodityForFindModel / PictureModelForPersonalCenter / PictureModelForUser (a shared picture) */
    JSONObject sharedPicture(JSONObject x, Req r) throws JSONException {
        JSONObject c = s.commodities.get(x.optString("commodity"));
        JSONObject sh = s.shops.get(x.optString("shop"));
        JSONObject out = c != null ? commodity(c, r) : o("c_name", "", "c_vote", "0");
        out.put("c_cover", x.optString("pic"));
        out.put("c_detail", x.optString("content"));
        out.put("p_fcrid", x.optString("pic"));
        out.put("p_detail", x.optString("content"));
        out.put("p_name", c == null ? "" : c.optString("name"));
        out.put("p_time", String.valueOf(x.optLong("time")));
        out.put("p_time_show", Store.agoText(x.optLong("time")));
        out.put("p_vote", String.valueOf(x.optInt("praise")));
        out.put("time", String.valueOf(x.optLong("time")));
        out.put("length_time_show", Store.agoText(x.optLong("time")));
        out.put("cmt_total", String.valueOf(s.commentsOfShare(x.optString("id")).size()));
        out.put("s_fcrid", x.optString("shop"));
        out.put("s_name", sh == null ? "" : sh.optString("name"));
        out.put("distance", sh == null ? "" : Store.distanceText(Store.shopDistance(sh, r)));
        JSONObject u = s.users.get(x.optString("user"));
        if (u != null) {
            putUser(out, u, r);
        }
        return item(out);
    }

    /** LocationModel keys of a point: nearest city and area. */
    JSONObject location(double x, double y) throws JSONException {
        JSONObject city = s.nearestCity(x, y);
        JSONObject area = Store.nearestArea(city, x, y);
        JSONObject district = area == null ? null : s.district(area.optInt("id"));
        String districtName = district == null ? "" : district.optString("name");
        return o("x", String.valueOf(x), "y", String.valueOf(y), "city", city.optString("name"),
                "city_code", city.optString("code"), "province", city.optString("province"),
                "province_id", city.optString("provinceCode"), "district", districtName,
                "area_id", district == null ? "" : String.valueOf(district.optInt("id")),
                "address", city.optString("name") + districtName + (area == null || area == district ? "" : area.optString("name")));
    }

    static JSONObject pageInfo(List<?> all, Req r, int defSize) throws JSONException {
        return o("total", String.valueOf(all.size()),
                "hasmore", Store.hasMore(all, r.num("p", 0), pn(r, defSize)) ? "1" : "0");
    }

    static int pn(Req r, int def) {
        return r.num("pn", r.num("mPn", def));
    }

    private String userParam(Req r) throws Fail {
        String uid = r.get("u_fcrid");
        if (uid.isEmpty() || "null".equals(uid)) {
            uid = s.need(r).optString("id");
        }
        s.user(uid);
        return uid;
    }

    // ================================================================ routes

    /** Feedback, statistics, logs and crash reports: kept in memory (see /stub/records). */
    private Object record(Req r) throws Exception {
        s.record(r.path.substring(r.path.lastIndexOf('/') + 1), r);
        return new JSONObject();
    }

    /**
     * Shared commodity pictures (CommodityForFindListModel): "near" sorts by distance from x/y,
     * "new" by time, "hot" by praise; subt filters by a first-level category name; p/pn page, or
     * last_time (the time of the last picture shown) gives the next pictures older than it.
     */
    private Object find(Req r, String mode) throws Exception {
        final double x = Store.coord(r.get("x")), y = Store.coord(r.get("y"));
        String city = r.get("city_id");
        String sub = Store.kw(r, "subt");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject sh : s.shares) {
            JSONObject shop = s.shops.get(sh.optString("shop"));
            if (!sh.has("pic") || !sh.has("commodity") || shop == null) {
                continue;
            }
            if (!city.isEmpty() && !city.equals(shop.optString("city"))) {
                continue;
            }
            if (!sub.isEmpty() && !sub.equals("全部") && !s.topCategoryName(shop).equals(sub)) {
                continue;
            }
            all.add(sh);
        }
        if ("hot".equals(mode)) {
            all.sort((a, b) -> b.optInt("praise") - a.optInt("praise"));
        } else if ("near".equals(mode) && !Double.isNaN(x) && !Double.isNaN(y)) {
            all.sort((a, b) -> Double.compare(dist(a, x, y), dist(b, x, y)));
        } else {
            Store.byTimeDesc(all);
        }
        int size = pn(r, 10);
        List<JSONObject> pageItems;
        if (r.has("last_time")) {
            long last = Long.parseLong(r.get("last_time").replaceAll("\\D", "0"));
            pageItems = new ArrayList<JSONObject>();
            for (JSONObject sh : all) {
                if (sh.optLong("time") < last && pageItems.size() < size) {
                    pageItems.add(sh);
                }
            }
        } else {
            pageItems = Store.page(all, r.num("p", 0), size);
        }
        JSONArray list = new JSONArray();
        for (JSONObject sh : pageItems) {
            list.put(sharedPicture(sh, r));
        }
        JSONArray subTabs = new JSONArray().put("全部");
        for (int i = 0; i < s.categories.length(); i++) {
            subTabs.put(s.categories.getJSONObject(i).optString("name"));
        }
        JSONObject out = o("list_total", String.valueOf(all.size()), "pages", String.valueOf((all.size() + size - 1) / size),
                "index_tab", r.has("t") ? r.get("t") : "0", "pic_path", Store.picPath(r),
                "tabs", new JSONArray().put("附近").put("最新").put("最热"), "sub_tabs", subTabs,
                "surprise", all.isEmpty() ? "" : all.get(0).optString("content"), "commodity", list);
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            out.put("location", item(location(x, y)));
        }
        return out;
    }

    private double dist(JSONObject share, double x, double y) {
        JSONObject sh = s.shops.get(share.optString("shop"));
        return Store.distance(x, y, sh.optDouble("x"), sh.optDouble("y"));
    }

    /**
     * A commodity with its pictures (CommodityDetailModel): c_fcrid, or the commodity of the picture
     * p_fcrid; p/pn page the pictures.
     */
    private Object pictureDetail(Req r) throws Exception {
        JSONObject c = s.commodities.get(r.get("c_fcrid"));
        if (c == null && r.has("p_fcrid")) {
            JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
            c = x == null ? null : s.commodities.get(x.optString("commodity"));
        }
        if (c == null) {
            throw new Fail(21002, "商品不存在");
        }
        List<JSONObject> pics = s.picturesOfCommodity(c.optString("id"));
        JSONArray list = new JSONArray();
        for (JSONObject x : Store.page(pics, r.num("p", 0), pn(r, 10))) {
            list.put(picture(x, r));
        }
        return o("pic_path", Store.picPath(r), "pic_total", String.valueOf(pics.size()), "commodity", commodity(c, r),
                "shop", shop(s.shop(c.optString("shop")), r), "picture", list);
    }

    /**
     * SearchResultListModel (getSearch, beenTo, legacy getcollectshop): only "recom" is read, the
     * commodities recommended near x/y (or in city_id).
     */
    private Object recom(Req r) throws Exception {
        return o("recom", o("result", nearbyCommodities(r)));
    }

    private JSONObject nearbyCommodities(Req r) throws JSONException {
        final double x = Store.coord(r.has("bdx") ? r.get("bdx") : r.get("x"));
        final double y = Store.coord(r.has("bdy") ? r.get("bdy") : r.get("y"));
        String city = r.has("city_id") ? r.get("city_id") : r.get("xda_city_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : s.commodities.values()) {
            JSONObject sh = s.shops.get(c.optString("shop"));
            if (c.optInt("recommend") == 1 && sh != null && (city.isEmpty() || city.equals(sh.optString("city")))) {
                found.add(c);
            }
        }
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            found.sort((a, b) -> Double.compare(shopDist(a, x, y), shopDist(b, x, y)));
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(found, 0, pn(r, 5))) {
            list.put(commodity(c, r));
        }
        return item(o("commodity", list, "pic_path", Store.picPath(r)));
    }

    private double shopDist(JSONObject commodity, double x, double y) {
        JSONObject sh = s.shops.get(commodity.optString("shop"));
        return Store.distance(x, y, sh.optDouble("x"), sh.optDouble("y"));
    }

    /** ShopInfoModel: the shop s_fcrid with commodities, coupons, groupons and the latest (or own) comment. */
    private Object shopInfo(Req r) throws Exception {
        JSONObject sh = s.shop(r.has("s_fcrid") ? r.get("s_fcrid") : r.get("shopId"));
        String id = sh.optString("id");
        List<JSONObject> goods = s.commoditiesOf(id);
        int recommended = 0;
        JSONArray commodity = new JSONArray();
        for (JSONObject g : goods) {
            recommended += g.optInt("recommend");
            commodity.put(commodity(g, r));
        }
        List<JSONObject> cmts = s.commentsOfShop(id);
        JSONObject mine = s.commentOf(id, s.viewerId(r));
        int[] recom = new int[6];
        for (JSONObject c : cmts) {
            recom[Math.max(0, Math.min(5, c.optInt("recomType")))]++;
        }
        JSONArray coupon = new JSONArray(), group = new JSONArray();
        for (JSONObject c : s.couponsOfShop(id, 0)) {
            (c.optInt("kind") == 1 ? coupon : group).put(o("title", c.optString("title"), "type", String.valueOf(c.optInt("kind")),
                    "fcrid", c.optString("id")));
        }
        List<JSONObject> pics = new ArrayList<JSONObject>();
        for (JSONObject x : s.sharesOf("shop", id)) {
            if (x.has("pic")) {
                pics.add(x);
            }
        }
        JSONObject out = o("pic_path", Store.picPath(r), "show_mode", sh.optInt("eating") == 1 ? "1" : "0",
                "c_total", String.valueOf(goods.size()), "c_recom_total", String.valueOf(recommended),
                "cmt_total", String.valueOf(cmts.size()), "albums_total", String.valueOf(pics.size()),
                "albums_cover", pics.isEmpty() ? "" : pics.get(0).optString("pic"), "hascomment", mine == null ? "0" : "1",
                "coupon_count", coupon.length(), "group_count", group.length(), "coupon", coupon, "group", group,
                "shop", shop(sh, r), "commodity", commodity,
                "comment_recom_count", o("5", String.valueOf(recom[5]), "3", String.valueOf(recom[3]), "1", String.valueOf(recom[1])));
        JSONObject shown = mine != null ? mine : cmts.isEmpty() ? null : cmts.get(0);
        if (shown != null) {
            out.put("comment", comment(shown, r));
        }
        return out;
    }

    private Object shopCommodities(Req r) throws Exception {
        JSONObject sh = s.shop(r.get("s_fcrid"));
        List<JSONObject> goods = s.commoditiesOf(sh.optString("id"));
        JSONArray list = new JSONArray();
        for (JSONObject g : Store.page(goods, r.num("p", 0), pn(r, 10))) {
            list.put(commodity(g, r));
        }
        return o("pic_path", Store.picPath(r), "c_total", String.valueOf(goods.size()), "commodity", list);
    }

    private Object shopComments(Req r) throws Exception {
        List<JSONObject> cmts = s.commentsOfShop(s.shop(r.get("s_fcrid")).optString("id"));
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(cmts, r.num("p", 0), pn(r, 10))) {
            list.put(comment(c, r));
        }
        return o("comment", list, "pic_path", Store.picPath(r), "cmt_total", String.valueOf(cmts.size()));
    }

    /** CommentDetailModel: comment cmt_fcrid with the ids of its neighbours in the shop's list. */
    private Object commentDetail(Req r) throws Exception {
        String id = r.get("cmt_fcrid");
        JSONObject target = null;
        for (JSONObject c : s.comments) {
            if (c.optString("id").equals(id)) {
                target = c;
            }
        }
        if (target == null) {
            throw new Fail(21002, "点评不存在");
        }
        List<JSONObject> cmts = s.commentsOfShop(target.optString("shop"));
        int i = cmts.indexOf(target);
        return o("comment", comment(target, r), "pic_path", Store.picPath(r),
                "pre_cmt_fcrid", i > 0 ? cmts.get(i - 1).optString("id") : "",
                "next_cmt_fcrid", i + 1 < cmts.size() ? cmts.get(i + 1).optString("id") : "");
    }

    /** The districts of city_id with their sub-areas (AllAreaModel: district[].list[]). */
    private Object allDistrict(Req r) throws Exception {
        JSONObject city = s.city(r.get("city_id"));
        if (city == null) {
            city = s.cities.get(0);
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : Store.list(city, "areas")) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : Store.list(a, "list")) {
                subs.put(o("id", String.valueOf(sub.optInt("id")), "name", sub.optString("name")));
            }
            list.put(o("id", String.valueOf(a.optInt("id")), "name", a.optString("name"), "list", subs));
        }
        return o("district", list);
    }

    /**
     * The categories with sub-categories, under both keys AllCategoryModel reads: sort[].list[] (legacy)
     * and categoryList[].categoryList[] (model.model).
     */
    private Object allClass(Req r) throws Exception {
        JSONArray sort = new JSONArray(), list = new JSONArray();
        for (int i = 0; i < s.categories.length(); i++) {
            JSONObject c = s.categories.getJSONObject(i);
            JSONArray subs = new JSONArray();
            for (JSONObject sub : Store.list(c, "list")) {
                subs.put(o("id", String.valueOf(sub.optInt("id")), "name", sub.optString("name")));
            }
            sort.put(o("id", String.valueOf(c.optInt("id")), "name", c.optString("name"), "list", subs));
            list.put(o("id", String.valueOf(c.optInt("id")), "name", c.optString("name"), "categoryList", subs));
        }
        return o("sort", sort, "categoryList", list);
    }

    /** AlbumsModel: the shared pictures of shop s_fcrid. */
    private Object albums(Req r) throws Exception {
        List<JSONObject> pics = new ArrayList<JSONObject>();
        for (JSONObject x : s.sharesOf("shop", s.shop(r.get("s_fcrid")).optString("id"))) {
            if (x.has("pic")) {
                pics.add(x);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject x : Store.page(pics, r.num("p", 0), pn(r, 20))) {
            list.put(sharedPicture(x, r));
        }
        return o("pic_path", Store.picPath(r), "albums_total", String.valueOf(pics.size()), "albums", list);
    }

    /** link_id_page (no screen uses it): the shop a commodity or picture id belongs to. */
    private Object linkId(Req r) throws Exception {
        JSONObject c = s.commodities.get(r.get("c_fcrid"));
        JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
        String shop = c != null ? c.optString("shop") : x != null ? x.optString("shop") : "";
        return o("s_fcrid", shop);
    }

    /**
     * TakePhotoSCMList: the commodities of shop s_fcrid (getDefaultCommodity) or those whose name
     * holds w (getsugC), paged by p/pn.
     */
    private Object commoditySuggestion(Req r) throws Exception {
        String w = Store.kw(r, "w");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : s.commodities.values()) {
            if (r.has("s_fcrid") ? c.optString("shop").equals(r.get("s_fcrid")) : c.optString("name").contains(w)) {
                found.add(c);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(found, r.num("p", 0), pn(r, 100))) {
            list.put(o("c_fcrid", c.optString("id"), "c_name", c.optString("name"), "c_price", c.optString("price"),
                    "s_fcrid", c.optString("shop")));
        }
        return o("results", list);
    }

    /** Shops near x/y whose name holds w (TakePhotoShopSuggestionModel / SuggestionShopModel). */
    private Object nearbyShops(Req r) throws Exception {
        String w = Store.kw(r, "w");
        String city = r.get("city_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject sh : s.shops.values()) {
            if ((city.isEmpty() || city.equals(sh.optString("city"))) && sh.optString("name").contains(w)) {
                found.add(sh);
            }
        }
        found.sort((a, b) -> Double.compare(Store.shopDistance(a, r), Store.shopDistance(b, r)));
        JSONArray list = new JSONArray();
        for (JSONObject sh : Store.page(found, r.num("p", 0), pn(r, 10))) {
            list.put(o("s_fcrid", sh.optString("id"), "s_name", sh.optString("name"), "s_addr", sh.optString("address"),
                    "distance", Store.distanceText(Store.shopDistance(sh, r)),
                    "hasCommodity", s.commoditiesOf(sh.optString("id")).isEmpty() ? "0" : "1"));
        }
        return o("total", String.valueOf(found.size()), "results", list);
    }

    /** PersonCenterModel of u_fcrid (the signed-in user without one). */
    private Object userCenter(Req r) throws Exception {
        JSONObject u = s.user(userParam(r));
        String id = u.optString("id");
        JSONObject viewer = s.viewer(r);
        int pics = 0, collects = 0, cmts = 0, unread = 0;
        List<String> shopIds = new ArrayList<String>();
        for (JSONObject x : s.sharesOf("user", id)) {
            pics += x.has("pic") ? 1 : 0;
            if (!shopIds.contains(x.optString("shop"))) {
                shopIds.add(x.optString("shop"));
            }
        }
        for (JSONObject c : s.collects) {
            collects += c.optString("user").equals(id) ? 1 : 0;
        }
        for (JSONObject c : s.comments) {
            cmts += c.optString("user").equals(id) ? 1 : 0;
        }
        for (JSONObject m : s.messages) {
            unread += m.optString("user").equals(id) && m.optInt("read") == 0 ? 1 : 0;
        }
        boolean follows = viewer != null && ids(viewer, "attention").contains(id);
        JSONObject out = o("grade_id", String.valueOf(u.optInt("gradeId")), "pic_total", String.valueOf(pics),
                "badge_total", String.valueOf(ids(u, "badges").size()), "msg_total", String.valueOf(unread),
                "shop_total", String.valueOf(shopIds.size()), "homepage", r.base + "/web/user.html?id=" + id,
                "mammon", String.valueOf(u.optInt("mammon")), "cmt_total", String.valueOf(cmts),
                "collect_total", String.valueOf(collects), "attention_total", String.valueOf(ids(u, "attention").size()),
                "fans_total", String.valueOf(ids(u, "fans").size()), "attention", follows ? "1" : "0");
        putUser(out, u, r);
        return out;
    }

    /**
     * Activates the signed-in passport account in the app (bduss, imei, optional name = nickname).
     * Without a name the account name becomes the nickname.
     */
    private Object activate(Req r) throws Exception {
        JSONObject u = s.viewer(r);
        if (u == null) {
            throw new Fail(Store.ERR_NOT_LOGIN, "登录已失效，请重新登录");
        }
        String name = r.get("name");
        if (!name.isEmpty()) {
            if (name.length() > 14) {
                throw new Fail(21020, "昵称太长");
            }
            for (JSONObject other : s.users.values()) {
                if (other != u && name.equals(other.optString("nickName"))) {
                    throw new Fail(21019, "昵称已被使用");
                }
            }
            u.put("nickName", name);
        } else if (u.optString("nickName").isEmpty()) {
            u.put("nickName", u.optString("userName"));
        }
        u.put("active", 1);
        u.put("imei", r.get("imei"));
        return new JSONObject();
    }

    /**
     * vote: t=4 favourite shop s_fcrid, t=2 collect commodity c_fcrid, t=1 praise picture p_fcrid;
     * c=1 sets, c=0 clears. The reply carries the voter (BaseUserInfoModel keys).
     */
    private Object vote(Req r) throws Exception {
        JSONObject me = s.need(r);
        String uid = me.optString("id");
        boolean on = !"0".equals(r.get("c"));
        int t = r.num("t", 4);
        if (t == 4) {
            String shopId = s.shop(r.get("s_fcrid")).optString("id");
            JSONObject existing = null;
            for (JSONObject f : s.favoriteShops) {
                if (f.optString("user").equals(uid) && f.optString("shop").equals(shopId)) {
                    existing = f;
                }
            }
            if (on && existing == null) {
                s.favoriteShops.add(o("user", uid, "shop", shopId, "time", Store.now()));
            } else if (!on && existing != null) {
                s.favoriteShops.remove(existing);
            }
        } else if (t == 2) {
            JSONObject c = s.commodity(r.get("c_fcrid"));
            JSONObject existing = null;
            for (JSONObject x : s.collects) {
                if (x.optString("user").equals(uid) && x.optString("commodity").equals(c.optString("id"))) {
                    existing = x;
                }
            }
            if (on && existing == null) {
                s.collects.add(o("user", uid, "shop", c.optString("shop"), "commodity", c.optString("id"), "time", Store.now()));
            } else if (!on && existing != null) {
                s.collects.remove(existing);
            }
        } else {
            JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
            if (x == null) {
                throw new Fail(21002, "图片不存在");
            }
            List<String> by = ids(x, "praisedBy");
            if (on && !by.contains(uid)) {
                by.add(uid);
                x.put("praise", x.optInt("praise") + 1);
            } else if (!on && by.remove(uid)) {
                x.put("praise", Math.max(0, x.optInt("praise") - 1));
            }
            Store.setIds(x, "praisedBy", by);
        }
        JSONObject out = new JSONObject();
        putUser(out, me, r);
        return out;
    }

    /**
     * CityListModel: the hot cities and provinces of the data file; with city_code (a province) the
     * cities of that province.
     */
    private Object cityList(Req r) throws Exception {
        String province = r.get("city_code");
        if (!province.isEmpty()) {
            JSONArray list = new JSONArray();
            for (JSONObject c : s.cities) {
                if (c.optString("provinceCode").equals(province)) {
                    list.put(o("name", c.optString("name"), "city_code", c.optString("code"), "has_children", "0"));
                }
            }
            return o("city", list);
        }
        JSONArray hot = new JSONArray(), provinces = new JSONArray();
        List<String> seen = new ArrayList<String>();
        for (JSONObject c : s.cities) {
            if (c.optInt("hot") == 1) {
                hot.put(o("name", c.optString("name"), "city_code", c.optString("code")));
            }
            if (!seen.contains(c.optString("provinceCode"))) {
                seen.add(c.optString("provinceCode"));
                boolean municipality = c.optString("provinceCode").equals(c.optString("code"));
                provinces.put(o("name", c.optString("province"), "city_code", c.optString("provinceCode"),
                        "has_children", municipality ? "0" : "1"));
            }
        }
        return o("hotCity", hot, "province", provinces);
    }

    /** MyPicsModel: the pictures u_fcrid shared (memberAlbums) or those others praised most (getGoodVotes). */
    private Object memberAlbums(Req r, boolean goodVotes) throws Exception {
        JSONObject u = s.user(userParam(r));
        List<JSONObject> pics = new ArrayList<JSONObject>();
        for (JSONObject x : s.sharesOf("user", u.optString("id"))) {
            if (x.has("pic") && (!goodVotes || x.optInt("praise") > 0)) {
                pics.add(x);
            }
        }
        if (goodVotes) {
            pics.sort((a, b) -> b.optInt("praise") - a.optInt("praise"));
        }
        int size = pn(r, 20);
        JSONArray list = new JSONArray();
        for (JSONObject x : Store.page(pics, r.num("p", 0), size)) {
            list.put(sharedPicture(x, r));
        }
        return o("pic_path", Store.picPath(r), "total", String.valueOf(pics.size()), "u_name", u.optString("nickName"),
                "hasmore", Store.hasMore(pics, r.num("p", 0), size) ? "1" : "0", "list", list);
    }

    private Object badgeList(Req r) throws Exception {
        JSONObject u = s.user(userParam(r));
        JSONArray list = new JSONArray();
        for (String b : ids(u, "badges")) {
            JSONObject badge = s.badges.get(b);
            if (badge != null) {
                list.put(s.badge(badge, u, r));
            }
        }
        return o("total", String.valueOf(list.length()), "list", list);
    }

    private Object badge(Req r) throws Exception {
        JSONObject b = s.badges.get(r.get("id"));
        if (b == null) {
            throw new Fail(21002, "徽章不存在");
        }
        return s.badge(b, s.viewer(r), r);
    }

    /** Uses the promotion of a badge the signed-in user owns (once). */
    private Object useBadge(Req r) throws Exception {
        JSONObject me = s.need(r);
        String id = r.get("badge_id");
        if (!ids(me, "badges").contains(id)) {
            throw new Fail(21008, "您还没有这枚徽章");
        }
        List<String> used = ids(me, "usedBadges");
        if (used.contains(id)) {
            throw new Fail(21008, "该徽章的优惠已经使用过了");
        }
        used.add(id);
        Store.setIds(me, "usedBadges", used);
        return new JSONObject();
    }

    /** Sync of shares to an SNS account: plat 1 = Renren, 2 = Sina; c = 1 on, 0 off. */
    private Object setAuth(Req r) throws Exception {
        JSONObject me = s.need(r);
        String key = "1".equals(r.get("plat")) ? "renren" : "sina";
        if (me.optString(key).isEmpty()) {
            throw new Fail(21014, "请先绑定帐号");
        }
        me.put(key + "Sync", "0".equals(r.get("c")) ? 0 : 1);
        return new JSONObject();
    }

    /** GetUserIdModel of the signed-in user. */
    private Object userId(Req r) throws Exception {
        JSONObject me = s.need(r);
        int unread = 0;
        for (JSONObject m : s.messages) {
            unread += m.optString("user").equals(me.optString("id")) && m.optInt("read") == 0 ? 1 : 0;
        }
        return o("u_fcrid", me.optString("id"), "sinabind", me.optString("sina").isEmpty() ? "0" : "1",
                "sinasync", String.valueOf(me.optInt("sinaSync")), "renrenbind", me.optString("renren").isEmpty() ? "0" : "1",
                "renrensync", String.valueOf(me.optInt("renrenSync")), "msg_total", String.valueOf(unread),
                "phone", me.optString("phone"));
    }

    /**
     * VersionModel for the client's xda_ver: update 1 = up to date, 2 = newer version offered, 3 =
     * forced (client below the data file's forceBelow).
     */
    private Object version(Req r) throws Exception {
        String latest = s.version.optString("version");
        String client = r.has("xda_ver") ? r.get("xda_ver") : "0";
        String update = compare(client, latest) >= 0 ? "1" : compare(client, s.version.optString("forceBelow")) < 0 ? "3" : "2";
        return o("version", latest, "url", r.base + "/web/download.html", "detail", s.version.optString("detail"),
                "update", update);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Deletes the signed-in user's share of picture p_fcrid. */
    private Object deletePicture(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
        if (x == null) {
            throw new Fail(21002, "图片不存在");
        }
        if (!x.optString("user").equals(me.optString("id"))) {
            throw new Fail(21009, "只能删除自己的图片");
        }
        s.shares.remove(x);
        return new JSONObject();
    }

    /** Comment on picture p_fcrid (content; reply to cmtid_re of u_fcrid_re): SendPicCommentModel. */
    private Object addPicComment(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
        if (x == null) {
            throw new Fail(21002, "图片不存在");
        }
        JSONObject c = s.addShareComment(me, x, r.get("content"), r.get("u_fcrid_re"), r.get("cmtid_re"));
        return o("cmt_fcrid", String.valueOf(c.optInt("id")), "cmt_uvip", String.valueOf(me.optInt("vip")),
                "cmt_uname", me.optString("nickName"), "cmt_uhead", s.head(r, me.optString("id")),
                "cmt_time_show", Store.agoText(c.optLong("time")), "cmt_time", String.valueOf(c.optLong("time")));
    }

    /** PicCommentsListModel of picture p_fcrid (older than cmt_time when given). */
    private Object picComments(Req r) throws Exception {
        JSONObject x = s.shareOfPicture(r.get("p_fcrid"));
        List<JSONObject> all = x == null ? new ArrayList<JSONObject>() : s.commentsOfShare(x.optString("id"));
        long before = r.has("cmt_time") ? (long) r.num("cmt_time", Integer.MAX_VALUE) : Long.MAX_VALUE;
        JSONArray list = new JSONArray();
        List<JSONObject> older = new ArrayList<JSONObject>();
        for (JSONObject c : all) {
            if (c.optLong("time") < before) {
                older.add(c);
            }
        }
        for (JSONObject c : Store.page(older, r.num("p", 0), pn(r, 10))) {
            list.put(picComment(c, r));
        }
        return o("cmt_total", String.valueOf(all.size()), "cmt_list", list);
    }

    /** Deletes the signed-in user's messages msg_id (comma separated). */
    private Object deleteMessage(Req r) throws Exception {
        String me = s.need(r).optString("id");
        List<String> wanted = java.util.Arrays.asList((r.has("msg_id") ? r.get("msg_id") : r.get("msg_ids")).split(","));
        s.messages.removeIf(m -> m.optString("user").equals(me) && wanted.contains(String.valueOf(m.optInt("id"))));
        return new JSONObject();
    }

    private Object deletePicComment(Req r) throws Exception {
        s.removeShareComment(s.need(r), r.get("cmt_fcrid"));
        return new JSONObject();
    }

    /** FansOrAttentionListModel: the fans or the followed users of u_fcrid, paged by p/pn. */
    private Object fansOrAttention(Req r, String key) throws Exception {
        JSONObject u = s.user(userParam(r));
        JSONObject viewer = s.viewer(r);
        List<String> people = ids(u, key);
        int size = pn(r, 50);
        JSONArray list = new JSONArray();
        for (String id : Store.page(people, r.num("p", 0), size)) {
            JSONObject p = s.users.get(id);
            if (p == null) {
                continue;
            }
            List<JSONObject> latest = s.sharesOf("user", id);
            JSONObject sh = latest.isEmpty() ? null : s.shops.get(latest.get(0).optString("shop"));
            list.put(o("u_fcrid", id, "u_name", p.optString("nickName"), "u_avatar", s.head(r, id),
                    "u_vip", p.optInt("vip") == 1 ? "true" : "false", "followed", String.valueOf(ids(p, "fans").size()),
                    "attention", viewer != null && ids(viewer, "attention").contains(id) ? "1" : "0",
                    "grade", p.optString("grade"), "grade_id", String.valueOf(p.optInt("gradeId")),
                    "s_name", sh == null ? "" : sh.optString("name"),
                    "time", latest.isEmpty() ? "" : Store.agoText(latest.get(0).optLong("time"))));
        }
        JSONObject out = pageInfo(people, r, 50);
        out.put("list", list);
        return out;
    }

    /** Follow (or stop following) u_fcrid (several, comma separated, for addAttentionBatch / u_fcrids). */
    private Object attention(Req r, boolean follow) throws Exception {
        JSONObject me = s.need(r);
        String targets = r.has("u_fcrids") ? r.get("u_fcrids") : r.get("u_fcrid");
        for (String id : targets.split(",")) {
            JSONObject other = s.user(id.trim());
            if (other == me) {
                throw new Fail(21013, "不能关注自己");
            }
            List<String> mine = ids(me, "attention"), theirs = ids(other, "fans");
            boolean was = mine.remove(other.optString("id"));
            theirs.remove(me.optString("id"));
            if (follow) {
                mine.add(other.optString("id"));
                theirs.add(me.optString("id"));
            }
            if (follow && !was) {
                s.messages.add(o("id", s.newNumber(), "user", other.optString("id"), "type", 1200,
                        "content", me.optString("nickName") + "关注了你", "time", Store.now(), "read", 0,
                        "from", o("userId", me.optString("id"))));
            }
            Store.setIds(me, "attention", mine);
            Store.setIds(other, "fans", theirs);
        }
        return new JSONObject();
    }

    /** ActivityStatusModel: 1 = the signed-in user signed up for activity actid, 2 = not yet. */
    private Object activityStatus(Req r) throws Exception {
        JSONObject me = s.viewer(r);
        String actid = r.get("actid");
        for (JSONObject rec : s.records) {
            JSONObject p = rec.optJSONObject("params");
            if ("submitActivity".equals(rec.optString("kind")) && p != null && actid.equals(p.optString("actid"))
                    && me != null && me.optString("id").equals(rec.optString("user"))) {
                return o("status", "1");
            }
        }
        return o("status", "2");
    }

    private Object submitActivity(Req r) throws Exception {
        JSONObject me = s.need(r);
        s.record("submitActivity", r);
        s.records.get(s.records.size() - 1).put("user", me.optString("id"));
        return new JSONObject();
    }

    /**
     * FeedsModel: "attention" = pictures of the people the signed-in user follows (getFeeds),
     * "user" = pictures of u_fcrid (getuserfeed), "all" = everyone's (find_feed). p/pn page.
     */
    private Object feeds(Req r, String who) throws Exception {
        List<String> users = new ArrayList<String>();
        JSONObject head = null;
        if ("attention".equals(who)) {
            head = s.need(r);
            users = ids(head, "attention");
        } else if ("user".equals(who)) {
            head = s.user(userParam(r));
            users.add(head.optString("id"));
        }
        List<JSONObject> pics = new ArrayList<JSONObject>();
        for (JSONObject x : s.shares) {
            if (x.has("pic") && ("all".equals(who) || users.contains(x.optString("user")))) {
                pics.add(x);
            }
        }
        Store.byTimeDesc(pics);
        int pageNo = r.num("p", r.num("page", 0));
        int size = pn(r, 10);
        JSONArray list = new JSONArray();
        for (JSONObject x : Store.page(pics, pageNo, size)) {
            list.put(sharedPicture(x, r));
        }
        return o("pic_path", Store.picPath(r), "page", String.valueOf(pageNo + 1), "offset", String.valueOf((pageNo + 1) * size),
                "tag", pics.isEmpty() ? "" : String.valueOf(pics.get(pics.size() - 1).optLong("time")),
                "attention_total", head == null ? "0" : String.valueOf(ids(head, "attention").size()),
                "hasmore", Store.hasMore(pics, pageNo, size) ? "1" : "0",
                "u_head", head == null ? "" : s.head(r, head.optString("id")), "commodity", list);
    }

    /**
     * Legacy photo upload (AddPhotoModel): file part "pic", shop s_fcrid, commodity c_fcrid (or a new
     * name c_name), text content. The reply lists the badges it earned.
     */
    private Object addPhoto(Req r) throws Exception {
        JSONObject me = s.need(r);
        byte[] pic = r.files.get("pic");
        if (pic == null) {
            throw new Fail(21016, "图片上传失败");
        }
        String picName = s.newId("p");
        s.pictures.put(picName, pic);
        JSONObject sh = s.shop(r.get("s_fcrid"));
        String commodity = r.get("c_fcrid");
        if (commodity.isEmpty() && r.has("c_name")) {
            commodity = s.newId("c");
            s.commodities.put(commodity, o("id", commodity, "name", r.get("c_name"), "shop", sh.optString("id"),
                    "price", "", "recommend", 0, "detail", ""));
        }
        JSONObject x = o("id", s.newId("sh"), "user", me.optString("id"), "shop", sh.optString("id"), "class", 150,
                "grade", 100, "time", Store.now(), "content", r.get("content"), "praise", 0, "pic", picName, "tags", new JSONArray());
        if (!commodity.isEmpty()) {
            x.put("commodity", commodity);
        }
        s.shares.add(x);
        JSONArray earned = new JSONArray();
        List<String> owned = ids(me, "badges");
        if (!owned.contains("b1") && s.badges.containsKey("b1")) {
            owned.add("b1");
            Store.setIds(me, "badges", owned);
            earned.put(s.badge(s.badges.get("b1"), me, r));
        }
        return o("photo", "1", "sns", "0", "p_fcrid", picName, "badge", earned);
    }

    /** LocationModel of the position x = latitude, y = longitude (as LocationHelper sends them). */
    private Object location(Req r) throws Exception {
        double lat = Store.coord(r.get("x")), lon = Store.coord(r.get("y"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            throw new Fail(21006, "定位参数错误");
        }
        return location(lon, lat);
    }

    /** CouponDetailModel: the coupons of shop s_fcrid. */
    private Object shopCoupons(Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : s.couponsOfShop(s.shop(r.get("s_fcrid")).optString("id"), 0)) {
            list.put(s.couponLegacy(c, r));
        }
        return o("coupon", list);
    }

    /**
     * A new shop (shop_name, address, tel, city_id, area_id, category_id1/2) of the signed-in user,
     * waiting for review (status 9): AddShopModel.
     */
    private Object addShop(Req r) throws Exception {
        s.need(r);
        String name = r.get("shop_name");
        if (name.isEmpty() || r.get("address").isEmpty()) {
            throw new Fail(21005, "请填写商户名称和地址");
        }
        for (JSONObject sh : s.shops.values()) {
            if (sh.optString("name").equals(name) && sh.optString("address").equals(r.get("address"))) {
                throw new Fail(21015, "该商户已存在");
            }
        }
        JSONObject city = s.city(r.get("city_id"));
        if (city == null) {
            city = s.cities.get(0);
        }
        JSONObject area = s.area(r.num("area_id", 0));
        double x = area != null ? area.optDouble("x") : city.optDouble("x");
        double y = area != null ? area.optDouble("y") : city.optDouble("y");
        int category = r.num("category_id2", r.num("category_id1", 0));
        String id = s.newId("s");
        JSONArray tels = new JSONArray();
        if (r.has("tel")) {
            tels.put(r.get("tel"));
        }
        boolean eating = s.isEating(category);
        s.shops.put(id, o("id", id, "name", name, "city", city.optString("code"), "area", r.num("area_id", 0),
                "category", category, "address", r.get("address"), "tels", tels, "x", x, "y", y, "score", 0,
                "averagePay", 0, "status", "9", "eating", eating ? 1 : 0, "brief", "", "beenTo", 0, "info", new JSONObject()));
        return o("show_mode", eating ? "1" : "0", "s_name", name, "s_fcrid", id);
    }

    /** Sends coupon fcrid to phone tel (kept in the records). */
    private Object sendCoupon(Req r) throws Exception {
        s.need(r);
        s.coupon(r.get("fcrid"));
        if (!r.get("tel").matches("1\\d{10}")) {
            throw new Fail(21005, "手机号码格式错误");
        }
        s.record("sendCoupon", r);
        return new JSONObject();
    }

    /** SimpleShopInfoModel of a shop visited or favourited at a time, with the commodities given. */
    JSONObject simpleShop(JSONObject sh, long time, List<JSONObject> goods, Req r) throws JSONException {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        String[] week = {"日", "一", "二", "三", "四", "五", "六"};
        JSONObject mine = s.commentOf(sh.optString("id"), s.viewerId(r));
        JSONArray list = new JSONArray();
        for (JSONObject g : goods) {
            list.put(commodity(g, r));
        }
        return item(o("s_fcrid", sh.optString("id"), "s_name", sh.optString("name"), "s_addr", sh.optString("address"),
                "s_score", String.valueOf(sh.optInt("score")), "s_distance", Store.distanceText(Store.shopDistance(sh, r)),
                "s_status", sh.optString("status"), "gds_coll_total", String.valueOf(goods.size()),
                "cmt", mine == null ? "" : mine.optString("detail"), "cmt_recom", mine == null ? null : String.valueOf(mine.optInt("recomType")),
                "time", String.valueOf(time), "day", String.valueOf(cal.get(java.util.Calendar.DAY_OF_MONTH)),
                "month", String.valueOf(cal.get(java.util.Calendar.MONTH) + 1), "year", String.valueOf(cal.get(java.util.Calendar.YEAR)),
                "week", "星期" + week[cal.get(java.util.Calendar.DAY_OF_WEEK) - 1], "gds_list", list));
    }

    /**
     * PersonHistoryModel of u_fcrid's favourite shops: sort_type 0 newest, 1 nearest (x/y);
     * gdm_num = how many of the user's collected commodities to list per shop.
     */
    private Object favoriteShops(Req r) throws Exception {
        String uid = userParam(r);
        List<JSONObject> favs = new ArrayList<JSONObject>();
        for (JSONObject f : s.favoriteShops) {
            if (f.optString("user").equals(uid) && s.shops.containsKey(f.optString("shop"))) {
                favs.add(f);
            }
        }
        Store.byTimeDesc(favs);
        if ("1".equals(r.get("sort_type"))) {
            favs.sort((a, b) -> Double.compare(Store.shopDistance(s.shops.get(a.optString("shop")), r),
                    Store.shopDistance(s.shops.get(b.optString("shop")), r)));
        }
        return history(uid, favs, r);
    }

    /** PersonHistoryModel of the shops u_fcrid shared or commented at, latest first. */
    private Object trail(Req r) throws Exception {
        String uid = userParam(r);
        Map<String, Long> visit = new LinkedHashMap<String, Long>();
        for (JSONObject x : s.sharesOf("user", uid)) {
            visit.merge(x.optString("shop"), x.optLong("time"), Math::max);
        }
        for (JSONObject c : s.comments) {
            if (c.optString("user").equals(uid)) {
                visit.merge(c.optString("shop"), c.optLong("time"), Math::max);
            }
        }
        List<JSONObject> visits = new ArrayList<JSONObject>();
        for (Map.Entry<String, Long> e : visit.entrySet()) {
            if (s.shops.containsKey(e.getKey())) {
                visits.add(o("shop", e.getKey(), "time", e.getValue()));
            }
        }
        Store.byTimeDesc(visits);
        return history(uid, visits, r);
    }

    private JSONObject history(String uid, List<JSONObject> visits, Req r) throws JSONException {
        int size = pn(r, 10);
        int perShop = r.num("gdm_num", 10);
        int pics = 0, goodsTotal = 0, cmts = 0;
        for (JSONObject x : s.sharesOf("user", uid)) {
            pics += x.has("pic") ? 1 : 0;
        }
        for (JSONObject c : s.comments) {
            cmts += c.optString("user").equals(uid) ? 1 : 0;
        }
        JSONArray list = new JSONArray();
        for (JSONObject v : Store.page(visits, r.num("p", 0), size)) {
            JSONObject sh = s.shops.get(v.optString("shop"));
            List<JSONObject> goods = new ArrayList<JSONObject>();
            for (JSONObject c : s.collects) {
                JSONObject g = s.commodities.get(c.optString("commodity"));
                if (c.optString("user").equals(uid) && c.optString("shop").equals(sh.optString("id")) && g != null
                        && goods.size() < perShop) {
                    goods.add(g);
                }
            }
            goodsTotal += goods.size();
            list.put(simpleShop(sh, v.optLong("time"), goods, r));
        }
        JSONObject out = pageInfo(visits, r, 10);
        out.put("cmt_total", String.valueOf(cmts));
        out.put("pic_total", String.valueOf(pics));
        out.put("shop_total", String.valueOf(visits.size()));
        out.put("gds_total", String.valueOf(goodsTotal));
        out.put("pic_path", Store.picPath(r));
        out.put("list", list);
        return out;
    }

    /** Changes the signed-in user's name, sex (1/2), sinasync, renrensync and avatar (file part "pic"). */
    private Object setUserInfo(Req r) throws Exception {
        JSONObject me = s.need(r);
        if (r.has("name")) {
            for (JSONObject other : s.users.values()) {
                if (other != me && r.get("name").equals(other.optString("nickName"))) {
                    throw new Fail(21019, "昵称已被使用");
                }
            }
            me.put("nickName", r.get("name"));
        }
        if (r.has("sex")) {
            me.put("sex", r.get("sex"));
        }
        if (r.has("sinasync")) {
            me.put("sinaSync", r.num("sinasync", 0));
        }
        if (r.has("renrensync")) {
            me.put("renrenSync", r.num("renrensync", 0));
        }
        if (r.files.containsKey("pic")) {
            String name = s.newId("head");
            s.pictures.put(name, r.files.get("pic"));
            me.put("head", name);
        }
        return new JSONObject();
    }

    /** UserInfoModel of the signed-in user. */
    private Object userInfo(Req r) throws Exception {
        JSONObject me = s.need(r);
        return o("u_name", me.optString("nickName"), "u_sex", me.optString("sex"),
                "u_head", s.head(r, me.optString("id")),
                "sinabind", me.optString("sina").isEmpty() ? "0" : "1", "sinasync", String.valueOf(me.optInt("sinaSync")),
                "renrenbind", me.optString("renren").isEmpty() ? "0" : "1", "renrensync", String.valueOf(me.optInt("renrenSync")));
    }

    /** MailListModel of the signed-in user; tag = how many mails were listed before (paging cursor). */
    private Object mailList(Req r) throws Exception {
        String me = s.need(r).optString("id");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : s.mails) {
            if (m.optString("to").equals(me)) {
                mine.add(m);
            }
        }
        Store.byTimeDesc(mine);
        int from = Math.max(0, parse(r.get("tag")));
        int size = pn(r, 10);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            JSONObject m = mine.get(i);
            JSONObject sender = s.users.get(m.optString("from"));
            list.put(item(o("mid", m.optString("id"), "read", String.valueOf(m.optInt("read")),
                    "u_head", Store.imgBare(r, s.headName(m.optString("from"))), "time_show", Store.agoText(m.optLong("time")),
                    "uname", sender == null ? "" : sender.optString("nickName"), "title", m.optString("title"),
                    "content", m.optString("content"))));
        }
        int next = Math.min(mine.size(), from + size);
        return o("total", String.valueOf(mine.size()), "tag", String.valueOf(next), "hasmore", next < mine.size() ? "1" : "0",
                "maillist", list);
    }

    private JSONObject mail(Req r, String id) throws Fail {
        String me = s.need(r).optString("id");
        for (JSONObject m : s.mails) {
            if (m.optString("id").equals(id) && m.optString("to").equals(me)) {
                return m;
            }
        }
        throw new Fail(21002, "站内信不存在");
    }

    /** MailDetailModel of mail mid; reading marks it read. */
    private Object mailDetail(Req r) throws Exception {
        JSONObject m = mail(r, r.get("mid"));
        m.put("read", 1);
        JSONObject sender = s.users.get(m.optString("from"));
        int total = 0;
        for (JSONObject x : s.mails) {
            total += x.optString("to").equals(m.optString("to")) ? 1 : 0;
        }
        return o("total", String.valueOf(total), "mid", m.optString("id"), "u_head", s.head(r, m.optString("from")),
                "time_show", Store.dateText(m.optLong("time")), "uname", sender == null ? "" : sender.optString("nickName"),
                "title", m.optString("title"), "content_show", m.optString("content"));
    }

    /** Deletes the signed-in user's mails mids (comma separated). */
    private Object deleteMail(Req r) throws Exception {
        for (String id : r.get("mids").split(",")) {
            s.mails.remove(mail(r, id.trim()));
        }
        return new JSONObject();
    }

    /** EffectiveUserNameModel: an account name nobody has yet. */
    private Object freeUserName(Req r) throws Exception {
        for (int n = s.users.size() + 1; ; n++) {
            String name = "shenbian" + String.format("%04d", n);
            if (s.userByNameOrPhone(name) == null) {
                return o("name", name);
            }
        }
    }

    /** GetFloatStatusModel (no members): whether the task overlay is open for the viewer. */
    private Object floatStatus(Req r) throws Exception {
        JSONObject me = s.viewer(r);
        return o("status", me != null && me.optInt("floatClosed") == 1 ? "0" : "1");
    }

    private Object closeFloat(Req r) throws Exception {
        s.need(r).put("floatClosed", 1);
        return new JSONObject();
    }

    /**
     * TaskCodeModel: takes the award of task taskid (the task: share a picture); status 1 = taken now,
     * 2 = taken before.
     */
    private Object taskCode(Req r) throws Exception {
        JSONObject me = s.need(r);
        String task = taskId(r);
        if (!hasPictureShare(me)) {
            throw new Fail(21018, "任务尚未完成");
        }
        List<String> done = ids(me, "tasks");
        String status = done.contains(task) ? "2" : "1";
        if (!done.contains(task)) {
            done.add(task);
            Store.setIds(me, "tasks", done);
            me.put("mammon", me.optInt("mammon") + 10);
        }
        return o("taskid", task, "status", status);
    }

    private static String taskId(Req r) {
        String task = r.has("task_id") ? r.get("task_id") : r.get("taskid");
        return task.isEmpty() ? "default" : task;
    }

    private boolean hasPictureShare(JSONObject u) {
        for (JSONObject x : s.sharesOf("user", u.optString("id"))) {
            if (x.has("pic")) {
                return true;
            }
        }
        return false;
    }

    /**
     * TaskDetialButtonStatusModel of task task_id (share a picture), buttontag as WebControllerHelper
     * reads it: 1 signed out / 2 not done = upload a picture, 4 done = take the award, 3 award taken.
     */
    private Object taskButton(Req r) throws Exception {
        JSONObject me = s.viewer(r);
        String task = taskId(r);
        String award = r.base + "/web/award.html?task=" + task;
        if (me == null) {
            return o("buttonstr", "上传图片", "buttontag", "1", "buttonurl", "", "ugctype", "1");
        }
        if (ids(me, "tasks").contains(task)) {
            return o("buttonstr", "已领取", "buttontag", "3", "buttonurl", award, "ugctype", "1");
        }
        if (hasPictureShare(me)) {
            return o("buttonstr", "领取", "buttontag", "4", "buttonurl", award, "ugctype", "1");
        }
        return o("buttonstr", "上传图片", "buttontag", "2", "buttonurl", "", "ugctype", "1");
    }

    /** Legacy shop comment: s_fcrid, content (or detail), recom (recomType), average. */
    private Object addShopComment(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONObject sh = s.shop(r.get("s_fcrid"));
        String text = r.has("content") ? r.get("content") : r.get("detail");
        if (text.isEmpty()) {
            throw new Fail(21025, "点评内容不能为空");
        }
        JSONObject c = s.commentOf(sh.optString("id"), me.optString("id"));
        if (c == null) {
            c = o("id", s.newId("cm"), "shop", sh.optString("id"), "user", me.optString("id"), "time", Store.now(), "praise", 0);
            s.comments.add(c);
        } else {
            c.put("modified", Store.now());
        }
        c.put("detail", text);
        c.put("recomType", r.num("recom", r.num("recomType", 3)));
        c.put("averagePay", r.has("average") ? r.get("average") : r.get("averagePay"));
        return new JSONObject();
    }

    /** MasterRecomModel: the most active sharers, grouped by their grade name. */
    private Object masters(Req r) throws Exception {
        JSONObject viewer = s.viewer(r);
        Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
        for (JSONObject u : s.users.values()) {
            if (u.optInt("active") != 1 || u == viewer) {
                continue;
            }
            groups.computeIfAbsent(u.optString("grade"), k -> new JSONArray()).put(master(u, viewer, r));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            list.put(item(o("label", e.getKey(), "userList", e.getValue())));
        }
        return o("total", String.valueOf(list.length()), "list", list);
    }

    private JSONObject master(JSONObject u, JSONObject viewer, Req r) throws JSONException {
        return item(o("u_head", s.head(r, u.optString("id")), "u_fcrid", u.optString("id"),
                "attention", viewer != null && ids(viewer, "attention").contains(u.optString("id")) ? "1" : "0",
                "u_name", u.optString("nickName")));
    }

    /** AttentionHeadviewModel: users the viewer does not follow yet. */
    private Object masterHead(Req r) throws Exception {
        JSONObject viewer = s.viewer(r);
        JSONArray list = new JSONArray();
        List<String> idList = new ArrayList<String>();
        for (JSONObject u : s.users.values()) {
            if (u.optInt("active") == 1 && u != viewer && (viewer == null || !ids(viewer, "attention").contains(u.optString("id")))) {
                list.put(master(u, viewer, r));
                idList.add(u.optString("id"));
            }
        }
        return o("u_fcrids", String.join(",", idList), "label", "推荐达人", "attentAll", list.length() == 0 ? "1" : "0",
                "userList", list);
    }

    private Object nearbyRecom(Req r) throws Exception {
        return nearbyCommodities(r);
    }

    /** ShopSuggestionModel: names of shops of city_id holding w. */
    private Object shopNameSuggestion(Req r) throws Exception {
        String w = Store.kw(r, "w");
        JSONArray list = new JSONArray();
        for (JSONObject sh : s.shops.values()) {
            if ((!r.has("city_id") || r.get("city_id").equals(sh.optString("city"))) && sh.optString("name").contains(w)) {
                list.put(o("s_name", sh.optString("name")));
            }
        }
        for (JSONObject c : s.commodities.values()) {
            JSONObject sh = s.shops.get(c.optString("shop"));
            if (!w.isEmpty() && c.optString("name").contains(w)
                    && (!r.has("city_id") || r.get("city_id").equals(sh.optString("city")))) {
                list.put(o("s_name", c.optString("name")));
            }
        }
        return o("results", list);
    }

    /** AreaSuggestionModel: district and area names of city_id holding w. */
    private Object areaSuggestion(Req r) throws Exception {
        String w = Store.kw(r, "w");
        JSONObject city = s.city(r.get("city_id"));
        JSONArray list = new JSONArray();
        for (JSONObject c : city == null ? s.cities : java.util.Collections.singletonList(city)) {
            for (JSONObject a : Store.list(c, "areas")) {
                if (a.optString("name").contains(w)) {
                    list.put(o("d_name", a.optString("name")));
                }
                for (JSONObject sub : Store.list(a, "list")) {
                    if (sub.optString("name").contains(w)) {
                        list.put(o("d_name", sub.optString("name")));
                    }
                }
            }
        }
        return o("results", list);
    }

    private Object couponInfo(Req r) throws Exception {
        return s.couponLegacy(s.coupon(r.get("fcrid")), r);
    }

    /**
     * CouponListModel: coupons (type 1) or groupons (type 2) of the city, sort_type 1 newest, 2 most
     * bought (hottest); p/pn page.
     */
    private Object allCoupons(Req r) throws Exception {
        int type = r.num("type", 1);
        String city = r.get("city_id");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : s.coupons.values()) {
            JSONObject sh = s.shops.get(ids(c, "shops").isEmpty() ? "" : ids(c, "shops").get(0));
            if (c.optInt("kind") == type && sh != null && (city.isEmpty() || city.equals(sh.optString("city")))) {
                found.add(c);
            }
        }
        if ("2".equals(r.get("sort_type"))) {
            found.sort((a, b) -> b.optInt("bought") - a.optInt("bought"));
        } else {
            found.sort((a, b) -> Long.compare(b.optLong("begin"), a.optLong("begin")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(found, r.num("p", 0), pn(r, 10))) {
            JSONObject sh = firstShop(c);
            JSONObject area = s.district(sh.optInt("area"));
            list.put(item(o("s_name", sh.optString("name"), "fcrid", c.optString("id"), "s_fcrid", sh.optString("id"),
                    "s_logo", img(r, "logo_" + c.optString("id")), "title", c.optString("title"),
                    "chain_total", String.valueOf(ids(c, "shops").size()), "district_tag", area == null ? "" : area.optString("name"),
                    "sort_tag", s.categoryName(sh), "site_name", c.optString("site"),
                    "price", c.has("price") ? String.valueOf(c.optDouble("price")) : "",
                    "goods_value", c.has("value") ? String.valueOf(c.optDouble("value")) : "", "bought", String.valueOf(c.optInt("bought")),
                    "distance", Store.distanceText(Store.shopDistance(sh, r)), "s_score", String.valueOf(sh.optInt("score")))));
        }
        JSONObject out = pageInfo(found, r, 10);
        out.put("list", list);
        return out;
    }

    private JSONObject firstShop(JSONObject coupon) {
        return s.shops.get(ids(coupon, "shops").get(0));
    }

    /** FindSubjectListModel: one topic per tag with its pictures. */
    private Object subjects(Req r) throws Exception {
        JSONArray topics = new JSONArray();
        for (JSONObject t : s.tags.values()) {
            if (r.has("city_id") && !r.get("city_id").equals(t.optString("city"))) {
                continue;
            }
            JSONArray data = new JSONArray();
            for (JSONObject x : s.shares) {
                if (x.has("pic") && ids(x, "tags").contains(t.optString("id")) && data.length() < 4) {
                    data.put(item(o("imgId", img(r, x.optString("pic")), "title", x.optString("content"),
                            "url", r.base + "/web/share.html?id=" + x.optString("id"))));
                }
            }
            topics.put(item(o("topicStyle", data.length() > 0 ? "1" : "0", "topicTitle", t.optString("name"), "data", data)));
        }
        return o("topics", topics);
    }

    /** GetCommodityDetailModel: commodity c_fcrid and the tags its shares carry. */
    private Object commodityDetail(Req r) throws Exception {
        JSONObject c = s.commodity(r.get("c_fcrid"));
        JSONArray tagNames = new JSONArray();
        List<String> seen = new ArrayList<String>();
        for (JSONObject x : s.sharesOf("commodity", c.optString("id"))) {
            for (String t : ids(x, "tags")) {
                JSONObject tag = s.tags.get(t);
                if (tag != null && !seen.contains(t)) {
                    seen.add(t);
                    tagNames.put(tag.optString("name"));
                }
            }
        }
        return o("tag", tagNames, "commodity", commodity(c, r));
    }

    private List<JSONObject> recommended(Req r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String city = r.has("city_id") ? r.get("city_id") : r.get("xda_city_id");
        for (JSONObject c : s.coupons.values()) {
            JSONObject sh = firstShop(c);
            if (c.optInt("recommend") == 1 && (city.isEmpty() || (sh != null && city.equals(sh.optString("city"))))) {
                out.add(c);
            }
        }
        return out;
    }

    private Object recommendCoupons(Req r) throws Exception {
        List<JSONObject> found = recommended(r);
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(found, r.num("p", 0), pn(r, 10))) {
            list.put(o("fcrid", c.optString("id"), "logo", img(r, "logo_" + c.optString("id")), "title", c.optString("title")));
        }
        return o("has_recommend", found.isEmpty() ? "0" : "1", "total", String.valueOf(found.size()), "couponList", list,
                "hasmore", Store.hasMore(found, r.num("p", 0), pn(r, 10)) ? "1" : "0");
    }

    private Object hasRecommendCoupon(Req r) throws Exception {
        return o("has_recommend", recommended(r).isEmpty() ? "0" : "1");
    }

    /** GetNearbyCouponCountModel: shops with coupons within 2 km of bdx/bdy. */
    private Object nearbyCouponCount(Req r) throws Exception {
        int n = 0;
        for (JSONObject sh : s.shops.values()) {
            double d = Store.shopDistance(sh, r);
            if (d >= 0 && d <= 2000 && !s.couponsOfShop(sh.optString("id"), 0).isEmpty()) {
                n++;
            }
        }
        return o("coupon_count", String.valueOf(n));
    }

    /** ChainCouponListModel: the coupons of brand brand_id. */
    private Object brandCoupons(Req r) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : s.coupons.values()) {
            if (c.optString("brand").equals(r.get("brand_id"))) {
                found.add(c);
            }
        }
        int size = pn(r, 10);
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.page(found, r.num("p", 0), size)) {
            list.put(item(o("fcrid", c.optString("id"), "coupon_logo", img(r, "logo_" + c.optString("id")),
                    "coupon_title", c.optString("title"),
                    "remainder_days", String.valueOf(Math.max(0, (c.optLong("end") - Store.now()) / 86400)))));
        }
        return o("coupon_list", list, "has_more", Store.hasMore(found, r.num("p", 0), size) ? "1" : "0", "total", found.size());
    }

    /** BrandListModel: the brands with coupons in city_id by type, and the recommended coupons. */
    private Object brandList(Req r) throws Exception {
        String city = r.get("city_id");
        Map<String, JSONArray> byType = new LinkedHashMap<String, JSONArray>();
        for (JSONObject b : s.brands.values()) {
            boolean inCity = city.isEmpty();
            for (JSONObject c : s.coupons.values()) {
                JSONObject sh = firstShop(c);
                inCity |= c.optString("brand").equals(b.optString("id")) && sh != null && city.equals(sh.optString("city"));
            }
            if (inCity) {
                byType.computeIfAbsent(b.optString("type"), k -> new JSONArray()).put(item(o("brand_id", b.optString("id"),
                        "brand_logo", img(r, "brand_" + b.optString("id")), "brand_name", b.optString("name"))));
            }
        }
        JSONArray types = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byType.entrySet()) {
            types.put(item(o("type_name", e.getKey(), "brand_list", e.getValue())));
        }
        JSONArray recommend = new JSONArray();
        for (JSONObject c : recommended(r)) {
            recommend.put(item(o("fcrid", c.optString("id"), "coupon_logo", img(r, "logo_" + c.optString("id")))));
        }
        return o("brand_type_list", types, "recommend_coupon_list", recommend);
    }

    /**
     * The promotion banners of the client's city (xda_city_id / sysCityId): "banner" for
     * ActivityBundleModel, and the first one as img/type/text/id for the legacy GongGaoModel.
     */
    private Object banners(Req r) throws Exception {
        String city = r.has("xda_city_id") ? r.get("xda_city_id") : r.get("sysCityId");
        JSONArray list = new JSONArray();
        for (JSONObject b : s.banners) {
            if (city.isEmpty() || city.equals(b.optString("city"))) {
                list.put(o("imgUrl", img(r, "banner_" + b.optString("id")), "link", r.base + b.optString("link"),
                        "title", b.optString("title"), "showButton", b.optInt("showButton")));
            }
        }
        JSONObject out = o("banner", list);
        if (list.length() > 0) {
            JSONObject first = list.getJSONObject(0);
            out.put("img", first.getString("imgUrl"));
            out.put("type", 1);
            out.put("text", first.getString("title"));
            out.put("id", first.getString("link"));
        }
        return out;
    }

    /** SearchPageIndexModel (legacy search home): districts, categories and the position's location. */
    private Object hotDistrict(Req r) throws Exception {
        double x = Store.coord(r.get("x")), y = Store.coord(r.get("y"));
        JSONObject city = s.city(r.get("city_id"));
        if (city == null) {
            city = Double.isNaN(x) ? s.cities.get(0) : s.nearestCity(x, y);
        }
        JSONArray district = new JSONArray(), catA = new JSONArray(), catB = new JSONArray();
        for (JSONObject a : Store.list(city, "areas")) {
            district.put(o("area_id", String.valueOf(a.optInt("id")), "area_name", a.optString("name")));
        }
        for (int i = 0; i < s.categories.length(); i++) {
            JSONObject c = s.categories.getJSONObject(i);
            (i < 2 ? catA : catB).put(o("cat_code", String.valueOf(c.optInt("id")), "cat_name", c.optString("name")));
        }
        JSONObject out = Double.isNaN(x) || Double.isNaN(y) ? new JSONObject() : location(x, y);
        out.put("district", district);
        out.put("categoriesA", catA);
        out.put("categoriesB", catB);
        return out;
    }

    private List<JSONObject> myMessages(JSONObject me) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : s.messages) {
            if (m.optString("user").equals(me.optString("id"))) {
                out.add(m);
            }
        }
        Store.byTimeDesc(out);
        return out;
    }

    private JSONObject legacyMessage(JSONObject m) throws JSONException {
        JSONObject from = m.optJSONObject("from") == null ? new JSONObject() : m.optJSONObject("from");
        String shop = from.optString("shopId");
        if (shop.isEmpty() && s.shareOfPicture(from.optString("pictureId")) != null) {
            shop = s.shareOfPicture(from.optString("pictureId")).optString("shop");
        }
        return item(o("msg_id", String.valueOf(m.optInt("id")), "msg_type", String.valueOf(m.optInt("type")),
                "msg_content", m.optString("content"), "p_fcrid", from.optString("pictureId"), "badge_id", from.optString("badgeId"),
                "c_fcrid", from.optString("commodityId"), "s_fcrid", shop));
    }

    /** MsgListModel (legacy) of the signed-in user. */
    private Object legacyMessages(Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : myMessages(s.need(r))) {
            list.put(legacyMessage(m));
        }
        return o("msglist", list);
    }

    /** NewMsgListModel (legacy): the unread messages with the unread message and mail counts. */
    private Object legacyNewMessages(Req r) throws Exception {
        JSONObject me = s.need(r);
        JSONArray list = new JSONArray();
        for (JSONObject m : myMessages(me)) {
            if (m.optInt("read") == 0) {
                list.put(legacyMessage(m));
            }
        }
        int mails = 0;
        for (JSONObject m : s.mails) {
            mails += m.optString("to").equals(me.optString("id")) && m.optInt("read") == 0 ? 1 : 0;
        }
        return o("msglist", list, "msg_count", String.valueOf(list.length()), "mail_count", String.valueOf(mails),
                "msg_total", String.valueOf(list.length() + mails), "show_mode", list.length() > 0 ? "1" : "0");
    }
}
