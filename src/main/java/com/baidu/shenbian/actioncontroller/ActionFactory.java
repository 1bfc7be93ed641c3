/*
 * Turns a page or API key string into a ready-to-send BaseAction request object. getAction(String)
 * walks a long chain of equals checks: most keys produce a generic BaseAction aimed at an endpoint
 * under Config.BASE_URL_PATH or Config.V2_PASSPORT_URL, some with a cache time in minutes, and
 * keys taken from element 0 of ActionMapList arrays produce dedicated action subclasses.
 * getActionWithXY starts from getAction's result and appends city and coordinate GET parameters
 * taken from LocationHelper and the stored last city preference. getAction(String, String) covers
 * the action classes built with an id. Both lookups return null for an unknown key, so callers
 * must check the result.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.AddCommentAction;
import com.baidu.shenbian.actioncontroller.action.AddShareAction;
import com.baidu.shenbian.actioncontroller.action.AddShareUploadPictureAction;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.actioncontroller.action.ClassAction;
import com.baidu.shenbian.actioncontroller.action.CollectAction;
import com.baidu.shenbian.actioncontroller.action.CommentAction;
import com.baidu.shenbian.actioncontroller.action.CommentsAction;
import com.baidu.shenbian.actioncontroller.action.CommodityAction;
import com.baidu.shenbian.actioncontroller.action.CommoditysAction;
import com.baidu.shenbian.actioncontroller.action.ControlAction;
import com.baidu.shenbian.actioncontroller.action.CouponAction;
import com.baidu.shenbian.actioncontroller.action.CouponsAction;
import com.baidu.shenbian.actioncontroller.action.CrashAction;
import com.baidu.shenbian.actioncontroller.action.GradeAction;
import com.baidu.shenbian.actioncontroller.action.HomeAction;
import com.baidu.shenbian.actioncontroller.action.MessagesAction;
import com.baidu.shenbian.actioncontroller.action.MyCollectsAction;
import com.baidu.shenbian.actioncontroller.action.PicCommentsAction;
import com.baidu.shenbian.actioncontroller.action.PraiseAction;
import com.baidu.shenbian.actioncontroller.action.ShareAction;
import com.baidu.shenbian.actioncontroller.action.ShareCommentAction;
import com.baidu.shenbian.actioncontroller.action.ShareCommentsAction;
import com.baidu.shenbian.actioncontroller.action.SharesAction;
import com.baidu.shenbian.actioncontroller.action.ShopAction;
import com.baidu.shenbian.actioncontroller.action.ShopsAction;
import com.baidu.shenbian.actioncontroller.action.TagAction;
import com.baidu.shenbian.actioncontroller.action.TagSharesAction;
import com.baidu.shenbian.actioncontroller.action.TagsAction;
import com.baidu.shenbian.actioncontroller.action.UploadCoverAction;
import com.baidu.shenbian.actioncontroller.action.UserAction;
import com.baidu.shenbian.actioncontroller.action.UsersAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;

/**
 * Holds no state; every member is static, and each call builds a fresh action object, so settings
 * applied to one result never leak into another request.
 */
public class ActionFactory {

    /**
     * The action argument is the full request URL, already prefixed by the caller, and
     * actionPageInfo is the key stored with it. Because a new object is returned each time, the
     * setCacheMinnute calls chained on it in getAction only affect that one request.
     */
    public static BaseAction getSimpleAction(String action, String actionPageInfo) {
        return new BaseAction(action, actionPageInfo);
    }

    /**
     * Same as getSimpleAction but passes an extra query string to the three-argument BaseAction
     * constructor. In getAction this is used only for the initLog entries, where strings such as
     * "?type=statlog" set different type values on one shared endpoint.
     */
    public static BaseAction getPostAction(String action, String getParams, String actionPageInfo) {
        return new BaseAction(action, getParams, actionPageInfo);
    }

    /**
     * The key must be one that getAction recognizes, because the returned object is used without a
     * null check. City and coordinates are added only when LocationHelper reports a successful
     * fix; otherwise only the stored last city is sent. Worked case: located code 131, stored code
     * 289, needXY true, hasCurCityId true gives city_id 131, then city_id 289, and the coordinates
     * are skipped. city_id can be passed to addGetParams more than once in one call, so the value
     * the request finally carries depends on how addGetParams handles a repeated key.
     */
    public static BaseAction getActionWithXY(String actionPageInfo, boolean needXY, boolean hasCurCityId, boolean useBdxByd) {
        BaseAction ctrlBase = getAction(actionPageInfo);
        // All four values are read up front from the location singleton and preferences, and they
        // are read only when a fix is available. The else branch never touches the coordinates.
        if (LocationHelper.getLocationHelper().isGetLocationOk()) {
            String curCityCode = LocationHelper.getLocationHelper().getCityCode();
            String lastCityCode = App.getPreference().getLastCityCode();
            String curX = LocationHelper.getLocationHelper().getbdx();
            String curY = LocationHelper.getLocationHelper().getbdy();

            // The located city is added here even if the mismatch check below then adds the stored
            // city as well.
            if (hasCurCityId) {
                ctrlBase.addGetParams("city_id", curCityCode);
            }

            // located city differs from the last selected one: use the selected city and skip coordinates
            if (!Util.isEmpty(curCityCode) && !Util.isEmpty(lastCityCode) && !curCityCode.equals(lastCityCode)) {
                ctrlBase.addGetParams("city_id", lastCityCode);
                // Clearing the needXY argument here is what stops the coordinate block below from
                // running and from adding the located city again. If either code is empty, no
                // override happens and coordinates are still sent whenever the caller asked for
                // them.
                needXY = false;
            }

            // useBdxByd only picks the parameter names, bdx/bdy or x/y. Both spellings carry the
            // same values from getbdx and getbdy.
            if (needXY) {
                if (useBdxByd) {
                    ctrlBase.addGetParams("bdx", curX);
                    ctrlBase.addGetParams("bdy", curY);
                } else {
                    ctrlBase.addGetParams("x", curX);
                    ctrlBase.addGetParams("y", curY);
                }
                // The located city is added again whenever coordinates are sent, so the city goes
                // with the coordinates in the request.
                ctrlBase.addGetParams("city_id", curCityCode);
            }
        } else {
            // Without a location fix, needXY and hasCurCityId are ignored and the last chosen city
            // is the only parameter added.
            ctrlBase.addGetParams("city_id", App.getPreference().getLastCityCode());
        }
        return ctrlBase;
    }

    /**
     * Compares the key with equals on actionPageInfo, so a null key throws rather than returning
     * null. The first matching branch wins, which means the string literals are tested before any
     * ActionMapList key. Unmatched keys fall through to null. Only some entries set a cache time
     * (30, 60 or 120 minutes); the rest keep whatever default BaseAction uses.
     */
    public static BaseAction getAction(String actionPageInfo) {
        if (actionPageInfo.equals("recommendation")) {
            // setCacheMinnute returns the action itself, which lets the configured object be
            // returned in one expression.
            return getSimpleAction(Config.BASE_URL_PATH + "getFind", "recommendation").setCacheMinnute(60);
        } else if (actionPageInfo.equals("CommodityInfo")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getPictureDetail", "CommodityInfo");
        } else if (actionPageInfo.equals("CommodityInfoMorePic")) {
            // A different endpoint from the CommodityInfo entry above, yet the action is created
            // with "CommodityInfo" as its page info, so it carries that key instead of the one
            // that was asked for.
            return getSimpleAction(Config.BASE_URL_PATH + "getMorePictureList", "CommodityInfo");
        } else if (actionPageInfo.equals("search_result_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getSearch", "search_result_page").setCacheMinnute(120);
        } else if (actionPageInfo.equals("ShopInfo")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getShopInfo", "ShopInfo");
        } else if (actionPageInfo.equals("shop_info_commodity_list_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getMoreCommodityDetail", "shop_info_commodity_list_page");
        } else if (actionPageInfo.equals("more_comment_detail_list")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getMoreCommentDetail", "more_comment_detail_list");
        } else if (actionPageInfo.equals("comment_detail_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getcommentdetail", "comment_detail_page");
        } else if (actionPageInfo.equals("get_all_district_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getAllDistrict", "get_all_district_page").setCacheMinnute(120);
        } else if (actionPageInfo.equals("get_all_class_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getClass", "get_all_class_page").setCacheMinnute(120);
        } else if (actionPageInfo.equals(BaseAction.ALBUMS_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getShopAlbums", BaseAction.ALBUMS_PAGE);
        } else if (actionPageInfo.equals("link_id_page")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getLinkId", "link_id_page");
        }else if (actionPageInfo.equals(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getsugC", BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
        } else if (actionPageInfo.equals(BaseAction.SHOP_NAME_SUGGESTION)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getNearbyShop", BaseAction.SHOP_NAME_SUGGESTION);
        } else if (actionPageInfo.equals("PersonalCentre")) {
            return getSimpleAction(Config.BASE_URL_PATH + "ucenter", "PersonalCentre");
        } else if (actionPageInfo.equals(BaseAction.ACTIVE_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "activate", BaseAction.ACTIVE_PAGE);
        } else if (actionPageInfo.equals("Feedback")) {
            return getSimpleAction(Config.BASE_URL_PATH + "feedback", "Feedback");
        } else if (actionPageInfo.equals(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getDefaultCommodity", BaseAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE);
        } else if (actionPageInfo.equals(BaseAction.VOTE_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "vote", BaseAction.VOTE_PAGE);
        } else if (actionPageInfo.equals("CityChange")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getCityList", "CityChange");
        } else if (actionPageInfo.equals(BaseAction.BEEN_TO_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "beenTo", BaseAction.BEEN_TO_PAGE);
        } else if (actionPageInfo.equals(BaseAction.MY_PICS_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "memberAlbums", BaseAction.MY_PICS_PAGE);
        } else if (actionPageInfo.equals(BaseAction.MY_GOODVOTES_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getGoodVotes", BaseAction.MY_GOODVOTES_PAGE);
        } else if (actionPageInfo.equals(BaseAction.MY_BADGE_LIST_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getBadgeList", BaseAction.MY_BADGE_LIST_PAGE);
        } else if (actionPageInfo.equals(BaseAction.BADGE_DETAIL_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getBadge", BaseAction.BADGE_DETAIL_PAGE);
        } else if (actionPageInfo.equals(BaseAction.SET_SNS_PAGE)) {
            return getSimpleAction(Config.BASE_URL_PATH + "setAuth", BaseAction.SET_SNS_PAGE);
        } else if (actionPageInfo.equals(BaseAction.GET_USER_ID)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getUserId", BaseAction.GET_USER_ID).setCacheMinnute(30);
        } else if (actionPageInfo.equals(BaseAction.VERSON_CHECK)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getversionupdate", BaseAction.VERSON_CHECK).setCacheMinnute(60);
        } else if (actionPageInfo.equals(BaseAction.DEL_MY_PIC)) {
            return getSimpleAction(Config.BASE_URL_PATH + "delPic", BaseAction.DEL_MY_PIC);
        } else if (actionPageInfo.equals(BaseAction.SEND_PIC_COMMENT)) {
            // Passing actionPageInfo is the same as passing the constant, since equals has just
            // matched it.
            return getSimpleAction(Config.BASE_URL_PATH + "addPicCmt", actionPageInfo);
        } else if (actionPageInfo.equals(BaseAction.GET_MORE_PIC_COMMENTS)) {
            return getSimpleAction(Config.BASE_URL_PATH + "getMorePicCmt", actionPageInfo);
        } else if (actionPageInfo.equals(BaseAction.DELETE_MSG)) {
            return getSimpleAction(Config.BASE_URL_PATH + "deleteMsg", BaseAction.DELETE_MSG);
        } else if (actionPageInfo.equals(BaseAction.DELETE_PIC_CMT)) {
            return getSimpleAction(Config.BASE_URL_PATH + "delPicCmt", BaseAction.DELETE_PIC_CMT);
        } else if (actionPageInfo.equals("use_badge")) {
            return getSimpleAction(Config.BASE_URL_PATH + "useBadge", actionPageInfo);
        } else if (actionPageInfo.equals("getfans")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getFans", actionPageInfo);
        } else if (actionPageInfo.equals("getAttention")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getAttention", actionPageInfo);
        } else if (actionPageInfo.equals("getActivityStatus")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getActivityStatus", actionPageInfo);
        } else if (actionPageInfo.equals("delAttention")) {
            return getSimpleAction(Config.BASE_URL_PATH + "delAttention", actionPageInfo);
        } else if (actionPageInfo.equals("addAttention")) {
            return getSimpleAction(Config.BASE_URL_PATH + "addAttention", actionPageInfo);
        } else if (actionPageInfo.equals("submitActivity")) {
            return getSimpleAction(Config.BASE_URL_PATH + "submitActivity", actionPageInfo);
        } else if (actionPageInfo.equals("stat")) {
            return getSimpleAction(Config.BASE_URL_PATH + "stat", actionPageInfo);
        }else if (actionPageInfo.equals("page_time") || actionPageInfo.equals("network_time") || actionPageInfo.equals("passport_err_collect")) {
            // Three keys share one endpoint and the same "?type=statlog" query. Only the page info
            // stored on the action tells which of the three asked for it.
            return getPostAction(Config.BASE_URL_PATH + "initLog", "?type=statlog", actionPageInfo);
        } else if (actionPageInfo.equals("personal_status")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getFeeds", actionPageInfo);
        } else if (actionPageInfo.equals("other_personal_status")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getuserfeed", actionPageInfo);
        } else if (actionPageInfo.equals("addPhoto")) {
            return getSimpleAction(Config.BASE_URL_PATH + "addPhoto", actionPageInfo);
        } else if (actionPageInfo.equals("mapapi")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getLocationByll", actionPageInfo).setCacheMinnute(30);
        } else if (actionPageInfo.equals("getCouponDetail")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getCouponDetail", actionPageInfo);
        } else if (actionPageInfo.equals("xda_did")) {
            return getSimpleAction(Config.BASE_URL_PATH + "init", actionPageInfo);
        } else if (actionPageInfo.equals(BaseAction.ADD_SHOP)) {
            return getSimpleAction(Config.BASE_URL_PATH + "addShop", actionPageInfo);
        } else if (actionPageInfo.equals("sendCoupon")) {
            return getSimpleAction(Config.BASE_URL_PATH + "sendCoupon", actionPageInfo);
        } else if (actionPageInfo.equals("getcollectshop")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getCollect", actionPageInfo);
        } else if (actionPageInfo.equals("applyregcode")) {
            // The four passport entries build their URL on Config.V2_PASSPORT_URL rather than
            // BASE_URL_PATH; all other generic entries use BASE_URL_PATH.
            return getSimpleAction(Config.V2_PASSPORT_URL + "applyregcode", actionPageInfo);
        } else if (actionPageInfo.equals("regdatacheck")) {
            return getSimpleAction(Config.V2_PASSPORT_URL + "regdatacheck", actionPageInfo);
        } else if (actionPageInfo.equals("phoneregverify")) {
            return getSimpleAction(Config.V2_PASSPORT_URL + "phoneregverify", actionPageInfo);
        } else if (actionPageInfo.equals("passport_login")) {
            return getSimpleAction(Config.V2_PASSPORT_URL + "login", actionPageInfo);
        } else if (actionPageInfo.equals("modify_infomation")) {
            return getSimpleAction(Config.BASE_URL_PATH + "setUserInfo", actionPageInfo);
        } else if (actionPageInfo.equals("statistics")) {
            // Hits the lowercase "initlog" path with a 30-minute cache, unlike the other log
            // entries, which use "initLog" with no cache time.
            return getSimpleAction(Config.BASE_URL_PATH + "initlog", actionPageInfo).setCacheMinnute(30) ;
        } else if (actionPageInfo.equals("mail_list")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getmaillist", actionPageInfo);
        } else if (actionPageInfo.equals("mail_delete")) {
            return getSimpleAction(Config.BASE_URL_PATH + "deleteMail", actionPageInfo);
        } else if (actionPageInfo.equals("effective_username")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getbaiduname", actionPageInfo);
        } else if (actionPageInfo.equals("get_user_information")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getUserInfo", actionPageInfo);
        } else if (actionPageInfo.equals("mail_detail")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getmaildetail", actionPageInfo);
        } else if (actionPageInfo.equals("get_float_status")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getFloat", actionPageInfo);
        } else if (actionPageInfo.equals("close_float")) {
            return getSimpleAction(Config.BASE_URL_PATH + "closeFloat", actionPageInfo);
        } else if (actionPageInfo.equals("sendCode")) {
            return getSimpleAction(Config.BASE_URL_PATH + "sendCode", actionPageInfo);
        } else if (actionPageInfo.equals("add_shop_comment")) {
            return getSimpleAction(Config.BASE_URL_PATH + "addCmt", actionPageInfo);
        } else if (actionPageInfo.equals("modifa_shop_comment")) {
            return getSimpleAction(Config.BASE_URL_PATH + "updateCmt", actionPageInfo);
        } else if (actionPageInfo.equals("find_hot")) {
            return getSimpleAction(Config.BASE_URL_PATH + "find_hot", actionPageInfo);
        } else if (actionPageInfo.equals("find_feed")) {
            return getSimpleAction(Config.BASE_URL_PATH + "find_feed", actionPageInfo);
        } else if (actionPageInfo.equals("find_new")) {
            return getSimpleAction(Config.BASE_URL_PATH + "find_new", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("master_recommond")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getFoodMaster", actionPageInfo);
        } else if (actionPageInfo.equals("nearby_recom")) {
            return getSimpleAction(Config.BASE_URL_PATH + "nearby_recom", actionPageInfo);
        } else if (actionPageInfo.equals("batch_attent")) {
            return getSimpleAction(Config.BASE_URL_PATH + "addAttentionBatch", actionPageInfo);
        } else if (actionPageInfo.equals("attention_change")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getfoodmasterrandon", actionPageInfo);
        } else if (actionPageInfo.equals("person_history")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getUtrail", actionPageInfo);
        } else if (actionPageInfo.equals("shop_suggestion")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getsugS", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("area_suggestion")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getsugD", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("new_coupon_info")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getCouponinfo", actionPageInfo);
        } else if (actionPageInfo.equals("get_coupon_list")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getAllCoupon", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("find_subject")) {
            return getSimpleAction(Config.BASE_URL_PATH + "getSpecial", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("get_commodity_detail")){
            return getSimpleAction(Config.BASE_URL_PATH + "getCommodityDetail", actionPageInfo);
        } else if (actionPageInfo.equals("recommend_coupon")){
            return getSimpleAction(Config.BASE_URL_PATH + "getRecommendCoupon", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("is_have_recommend_coupon")){
            return getSimpleAction(Config.BASE_URL_PATH + "isHaveRecommendCoupon", actionPageInfo);
        } else if (actionPageInfo.equals("get_picture_info")){
            // Reuses the getPictureDetail endpoint of the CommodityInfo entry but keeps its own
            // key as page info.
            return getSimpleAction(Config.BASE_URL_PATH + "getPictureDetail", actionPageInfo);
        } else if (actionPageInfo.equals("get_nearby_coupon_count")){
            return getSimpleAction(Config.BASE_URL_PATH + "getNearbyCouponCount", actionPageInfo).setCacheMinnute(60);
        } else if (actionPageInfo.equals("chain_coupon_list")){
            return getSimpleAction(Config.BASE_URL_PATH + "getBrandCouponList", actionPageInfo).setCacheMinnute(120);
        } else if (actionPageInfo.equals("get_brand_list")){
            return getSimpleAction(Config.BASE_URL_PATH + "getBrandList", actionPageInfo).setCacheMinnute(60);
        } else if (actionPageInfo.equals("banner_add_up")) {
            // The same initLog endpoint as the statlog entries, told apart only by a different
            // type value in the query string.
            return getPostAction(Config.BASE_URL_PATH + "initLog", "?type=recommendCouponbBannerClick", actionPageInfo);
        } else if (actionPageInfo.equals("statistics_2_3_1")){
            return getSimpleAction(Config.BASE_URL_PATH + "initLog", actionPageInfo);
        } else if (actionPageInfo.equals("task_detial_button")){
            return getSimpleAction(Config.BASE_URL_PATH + "showActivityStatus", actionPageInfo);
        } else if (actionPageInfo.equals("set_sns")){
            return getSimpleAction(Config.BASE_URL_PATH + "setSns", actionPageInfo);
        }else if (actionPageInfo.equals(ActionMapList.OPEN_API_COMMODITYS[0])) {
            return new CommoditysAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_CONTROL[0])) {
            return new ControlAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_CRASH[0])) {
            return new CrashAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_TAGS[0])) {
            return new TagsAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_GRADE[0])) {
            return new GradeAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_MESSAGES[0])) {
            return new MessagesAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_CLASS[0])) {
            return new ClassAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_PIC_COMMENTS[0])) {
            return new PicCommentsAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_TAG[0])) {
            return new TagAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_USER[0])) {
            return new UserAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_USERS[0])) {
            return new UsersAction();
        } else if (actionPageInfo.equals(ActionMapList.OPEN_API_PRAISE[0])) {
            return new PraiseAction();
        }  else if (actionPageInfo.equals(ActionMapList.OPEN_API_COMMENTS[0])) {
            return new CommentsAction();
        } else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHOPS[0])) {
            return new ShopsAction();
        } else if(actionPageInfo.equals(ActionMapList.OPEN_API_HOME[0])) {
            return new HomeAction();
        } else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHARE_COMMENTS[0])) {
            return new ShareCommentsAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEM_API_COLLECT[0])) {
            return new CollectAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHARE_COMMENT[0])) {
            return new ShareCommentAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_ADD_SHARE[0])) {
            return new AddShareAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_ADD_SHARE_UPLOAD_PICTURE[0])) {
            return new AddShareUploadPictureAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_TAG_SHARES[0])) {
            return new TagSharesAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHARES[0])) {
            return new SharesAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_COUPONS[0])) {
            return new CouponsAction();
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_ADD_COMMENT[0])) {
            return new AddCommentAction();
        }
        else {
            // Reached for any key matched by no branch. getActionWithXY does not guard against
            // this result.
            return null;
        }
    }

    /**
     * Lookup for action classes whose constructors take an id. The id is passed to the constructor
     * unchanged, and this method adds no URL or cache settings of its own. The key set differs
     * from the one-argument overload: for example OPEN_API_COMMODITYS returns null here, while
     * OPEN_API_COMMODITY is matched only here. A null key throws, because equals is called on it.
     */
    public static BaseAction getAction(String actionPageInfo,String id) {
        if (actionPageInfo.equals(ActionMapList.OPEN_API_COMMODITY[0])) {
            return new CommodityAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_MY_COLLECTS[0])) {
            return new MyCollectsAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_USER[0])) {
            return new UserAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHOP[0])) {
            return new ShopAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_UPLOAD_COVER[0])) {
            return new UploadCoverAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_SHARE[0])) {
            return new ShareAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_COMMENT[0])) {
            return new CommentAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_COUPON[0])) {
            return new CouponAction(id);
        }else if(actionPageInfo.equals(ActionMapList.OPEN_API_ADD_COMMENT[0])) {
            return new AddCommentAction(id);
        }else {
            // Any key outside these nine branches returns null, including keys the one-argument
            // overload does recognize.
            return null;
        }
    }
}
