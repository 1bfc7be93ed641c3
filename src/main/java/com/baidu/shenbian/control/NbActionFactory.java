/*
 * Turns a page key string into an NbAction that carries a request URL and a page key, and can add
 * the user's city and coordinates to it. getActionWithXY first gets the bare action from the
 * one-argument getAction. It then reads LocationHelper and the last picked city from App
 * preferences to choose between sending city_id alone or city_id with x and y. The one-argument
 * getAction matches the key against a fixed chain of strings, joins the chosen endpoint to
 * Config.BASE_URL_PATH, Config.V2_PASSPORT_URL or the separate notice base, and hands both to the
 * two-argument getAction, which only constructs the NbAction. The class keeps no state of its own.
 */
package com.baidu.shenbian.control;

import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.util.Config;
import com.baidu.shenbian.util.Util;

/**
 * 生成一个Action的工厂
 */
public class NbActionFactory {

    /**
     * 如果一个接口中需要携带经纬度，就要是哟中这个方法获取一个NbAction挑战另一个页面中的时候
     * 
     * @param actionPageInfo
     *            页面标识
     * @param needXY
     *            是否携带当前位置的经纬度
     * @param hasCurCityId
     *            是否携带当前位置的城市ID
     */
    public static NbAction getActionWithXY(String actionPageInfo,
            boolean needXY, boolean hasCurCityId) {
        // The key must be one that getAction(String) recognises, because an unknown key yields
        // null and both branches below call addUrlParams on this action without a null check. A
        // null key fails at the first equals inside getAction.
        NbAction action = NbActionFactory.getAction(actionPageInfo);
        // 检测用户的当前位置是否为空
        if (LocationHelper.getLocationHelper().isGetLocationOk()) {
            // Only the location branch reads both city codes. curCityCode is the located city and
            // lastCityCode is the city the user last picked. Either may be empty, and the mismatch
            // test below treats an empty one as no conflict.
            String curCityCode = LocationHelper.getLocationHelper().getCityCode();
            String lastCityCode = App.getPreference().getLastCityCode();
            // 为true时携带当前位置的城市ID
            if (hasCurCityId) {
                // In this branch city_id can be added twice: once here, and once more by either
                // the mismatch block or the needXY block, never both, because the mismatch block
                // clears needXY. Which value the request finally carries depends on how NbAction
                // handles a repeated key.
                action.addUrlParams("city_id", curCityCode);
            }
            // 当前位置与上次选择的城市不一致时，使用上次选择的城市ID且不携带经纬度
            if (!Util.isEmpty(curCityCode) && !Util.isEmpty(lastCityCode)
                    && !curCityCode.equals(lastCityCode)) {
                // Example: located city A, last picked city B, and hasCurCityId and needXY both
                // true. city_id is added as A above and as B here, needXY becomes false, and no x
                // or y is added. With A and A instead, this block is skipped and the needXY block
                // adds x, y and city_id A.
                action.addUrlParams("city_id", lastCityCode);
                // Clearing the flag is what suppresses the needXY block below. Moving this check
                // after that block would send both the picked city and the local coordinates.
                needXY = false;
            }
            // This runs only when the two cities agree or one of them is empty. Here city_id is
            // set to the located city again, so needXY alone is enough to send the located city
            // even when hasCurCityId is false.
            if (needXY) {
                // x and y come from getbdx and getbdy of the same LocationHelper that passed
                // isGetLocationOk above, and they are read at call time.
                action.addUrlParams("x", LocationHelper.getLocationHelper().getbdx());
                action.addUrlParams("y", LocationHelper.getLocationHelper().getbdy());
                action.addUrlParams("city_id", curCityCode);
            }
        } else {
            // 获取上次最后的城市ID如果用户的当前位置城市因为某些原因获取不到则用上次最后选择的城市ID
            String lastCityCode = App.getPreference().getLastCityCode();
            // With no location model, the last chosen city is always sent and coordinates never
            // are. This happens whatever the values of needXY and hasCurCityId.
            action.addUrlParams("city_id", lastCityCode);
        }
        // A location model with an empty city code and needXY false can still return with no
        // city_id added.
        return action;
    }

    /**
     * Each branch compares the key with equals in order and the first match wins, so a key listed
     * twice would only ever reach its first branch. Most branches pass the same key through as the
     * page key, so the returned action's page key equals the argument; the one exception is marked
     * below.
     */
    public static NbAction getAction(String actionPageInfo) {
        // Stays null when no branch matches, and that null is what the method returns for an
        // unknown key.
        NbAction action = null;
        if (actionPageInfo.equals("recommendation")) {
            // No separator is inserted here, so the endpoint name, getFind in this branch, is
            // joined directly to whatever BASE_URL_PATH ends with; every BASE_URL_PATH branch
            // below builds its URL the same way.
            action = getAction(Config.BASE_URL_PATH + "getFind", "recommendation");
        } else if (actionPageInfo.equals("CommodityInfo")) {
            action = getAction(Config.BASE_URL_PATH + "getPictureDetail",
                    "CommodityInfo");

        } else if (actionPageInfo.equals("CommodityInfoMorePic")) {
            // This is the only branch whose stored page key differs from the argument. The
            // more-pictures request has its own endpoint but is labelled CommodityInfo, the same
            // key the single picture detail uses and the key NbModelFactory.createModel maps to
            // CommodityDetailModel; createModel has no branch for CommodityInfoMorePic itself.
            action = getAction(Config.BASE_URL_PATH + "getMorePictureList",
                    "CommodityInfo");

        } else if (actionPageInfo.equals("search_index_page")) {
            action = getAction(Config.BASE_URL_PATH + "getHotDistrict",
                    "search_index_page");
        } else if (actionPageInfo.equals("search_result_page")) {
            action = getAction(Config.BASE_URL_PATH + "getSearch",
                    "search_result_page");
        } else if (actionPageInfo.equals("ShopInfo")) {
            action = getAction(Config.BASE_URL_PATH + "getshopdetail",
                    "ShopInfo");
        } else if (actionPageInfo.equals("shop_info_commodity_list_page")) {
            action = getAction(Config.BASE_URL_PATH + "getMoreCommodityDetail",
                    "shop_info_commodity_list_page");
        } else if (actionPageInfo.equals("more_comment_detail_list")) {
            action = getAction(Config.BASE_URL_PATH + "getMoreCommentDetail",
                    "more_comment_detail_list");
        } else if (actionPageInfo.equals("comment_detail_page")) {
            action = getAction(Config.BASE_URL_PATH + "getcommentdetail",
                    "comment_detail_page");
        } else if (actionPageInfo.equals("get_all_district_page")) {
            action = getAction(Config.BASE_URL_PATH + "getAllDistrict",
                    "get_all_district_page");
        } else if (actionPageInfo.equals("get_all_class_page")) {
            action = getAction(Config.BASE_URL_PATH + "getClass",
                    "get_all_class_page");
        } else if (actionPageInfo.equals(NbAction.ALBUMS_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getShopAlbums",
                    NbAction.ALBUMS_PAGE);
        } else if (actionPageInfo.equals("link_id_page")) {
            action = getAction(Config.BASE_URL_PATH + "getLinkId",
                    "link_id_page");
        } else if (actionPageInfo.equals(NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getsugC",
                    NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE);
        } else if (actionPageInfo.equals(NbAction.SHOP_NAME_SUGGESTION)) {
            action = getAction(Config.BASE_URL_PATH + "getNearbyShop",
                    NbAction.SHOP_NAME_SUGGESTION);
        } else if (actionPageInfo.equals("PersonalCentre")) {
            action = getAction(Config.BASE_URL_PATH + "home",
                    "PersonalCentre");
        } else if (actionPageInfo.equals(NbAction.ACTIVE_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "activate",
                    NbAction.ACTIVE_PAGE);
        } else if (actionPageInfo.equals("Feedback")) {
            action = getAction(Config.BASE_URL_PATH + "feedback", "Feedback");
        } else if (actionPageInfo.equals(NbAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getDefaultCommodity",
                    NbAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE);
        } else if (actionPageInfo.equals(NbAction.VOTE_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "vote", NbAction.VOTE_PAGE);
        } else if (actionPageInfo.equals("CityChange")) {
            action = getAction(
                    Config.BASE_URL_PATH + "getCityList", "CityChange");
        } else if (actionPageInfo.equals(NbAction.BEEN_TO_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "beenTo",
                    NbAction.BEEN_TO_PAGE);
        } else if (actionPageInfo.equals(NbAction.MY_PICS_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "memberAlbums",
                    NbAction.MY_PICS_PAGE);
        } else if (actionPageInfo.equals(NbAction.MY_GOODVOTES_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getGoodVotes",
                    NbAction.MY_GOODVOTES_PAGE);
        } else if (actionPageInfo.equals(NbAction.MY_BADGE_LIST_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getBadgeList",
                    NbAction.MY_BADGE_LIST_PAGE);
        } else if (actionPageInfo.equals(NbAction.BADGE_DETAIL_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "getBadge",
                    NbAction.BADGE_DETAIL_PAGE);
        } else if (actionPageInfo.equals(NbAction.SET_SNS_PAGE)) {
            action = getAction(Config.BASE_URL_PATH + "setAuth",
                    NbAction.SET_SNS_PAGE);
        } else if (actionPageInfo.equals(NbAction.GET_USER_ID)) {
            action = getAction(Config.BASE_URL_PATH + "getUserId",
                    NbAction.GET_USER_ID);
        } else if (actionPageInfo.equals(NbAction.VERSON_CHECK)) {
            action = getAction(Config.BASE_URL_PATH + "getversionupdate",
                    NbAction.VERSON_CHECK);
        } else if (actionPageInfo.equals(NbAction.DEL_MY_PIC)) {
            action = getAction(Config.BASE_URL_PATH + "delPic",
                    NbAction.DEL_MY_PIC);
        } else if (actionPageInfo.equals(NbAction.SEND_PIC_COMMENT)) {
            // Here and in several later branches the argument itself is passed as the page key;
            // since it has just matched the constant, the stored value is the same.
            action = getAction(Config.BASE_URL_PATH + "addPicCmt",
                    actionPageInfo);
        } else if (actionPageInfo.equals(NbAction.GET_MSG)) {
            action = getAction(Config.BASE_URL_PATH + "getMsg",
                    NbAction.GET_MSG);
        } else if (actionPageInfo.equals(NbAction.GET_MORE_PIC_COMMENTS)) {
            action = getAction(Config.BASE_URL_PATH + "getMorePicCmt",
                    actionPageInfo);
        } else if (actionPageInfo.equals(NbAction.DELETE_MSG)) {
            action = getAction(Config.BASE_URL_PATH + "deleteMsg",
                    NbAction.DELETE_MSG);
        } else if (actionPageInfo.equals(NbAction.DELETE_PIC_CMT)) {
            action = getAction(Config.BASE_URL_PATH + "delPicCmt",
                    NbAction.DELETE_PIC_CMT);
        } else if (actionPageInfo.equals("use_badge")) {
            action = getAction(Config.BASE_URL_PATH + "useBadge",
                    actionPageInfo);
        } else if (actionPageInfo.equals(NbAction.GONGGAO)) {
            // Unlike every other branch, this URL gets no endpoint name appended: the whole URL is
            // Config.BASE_URL_PATH_FOR_GONG_GAO, turned into a string by the empty-string
            // concatenation.
            action = getAction("" + Config.BASE_URL_PATH_FOR_GONG_GAO,
                    NbAction.GONGGAO);
        } else if (actionPageInfo.equals("getfans")) {
            action = getAction(Config.BASE_URL_PATH + "getFans", actionPageInfo);
        } else if (actionPageInfo.equals("getAttention")) {
            action = getAction(Config.BASE_URL_PATH + "getAttention",
                    actionPageInfo);
        } else if (actionPageInfo.equals("getActivityStatus")) {
            action = getAction(Config.BASE_URL_PATH + "getActivityStatus",
                    actionPageInfo);
        } else if (actionPageInfo.equals("delAttention")) {
            action = getAction(Config.BASE_URL_PATH + "delAttention",
                    actionPageInfo);
        } else if (actionPageInfo.equals("addAttention")) {
            action = getAction(Config.BASE_URL_PATH + "addAttention",
                    actionPageInfo);
        } else if (actionPageInfo.equals("submitActivity")) {
            action = getAction(Config.BASE_URL_PATH + "submitActivity",
                    actionPageInfo);
        } else if (actionPageInfo.equals("stat")) {
            action = getAction(Config.BASE_URL_PATH + "stat",
                    actionPageInfo);
        } else if (actionPageInfo.equals("personal_status")) {
            // personal_status and other_personal_status go to different endpoints, but
            // NbModelFactory gives both a FeedsModel.
            action = getAction(Config.BASE_URL_PATH + "getFeeds",
                    actionPageInfo);
        } else if (actionPageInfo.equals("other_personal_status")) {
            action = getAction(Config.BASE_URL_PATH + "getuserfeed",
                    actionPageInfo);
        } else if (actionPageInfo.equals("addPhoto")) {
            action = getAction(Config.BASE_URL_PATH + "addPhoto",
                    actionPageInfo);
        } else if (actionPageInfo.equals("mapapi")) {
            action = getAction(Config.BASE_URL_PATH + "getLocationByll",
                    actionPageInfo);
        } else if (actionPageInfo.equals("getCouponDetail")) {
            action = getAction(Config.BASE_URL_PATH + "getCouponDetail",
                    actionPageInfo);
        } else if (actionPageInfo.equals("xda_did")) {
            action = getAction(Config.BASE_URL_PATH + "init",
                    actionPageInfo);
        } else if (actionPageInfo.equals(NbAction.ADD_SHOP)) {
            action = getAction(Config.BASE_URL_PATH + "addShop",
                    actionPageInfo);
        } else if (actionPageInfo.equals("sendCoupon")) {
            action = getAction(Config.BASE_URL_PATH + "sendCoupon",
                    actionPageInfo);
        } else if (actionPageInfo.equals("new_system_message")) {
            action = getAction(Config.BASE_URL_PATH + "getSysMsg",
                    actionPageInfo);
        } else if (actionPageInfo.equals("system_message_list")) {
            action = getAction(Config.BASE_URL_PATH + "getNewMsg",
                    actionPageInfo);
        } else if (actionPageInfo.equals("getcollectshop")) {
            action = getAction(Config.BASE_URL_PATH + "getcollectshop",
                    actionPageInfo);
        } else if (actionPageInfo.equals("applyregcode")) {
            // This branch and the next three build on Config.V2_PASSPORT_URL instead of
            // Config.BASE_URL_PATH, so these requests go to a different base address.
            action = getAction(Config.V2_PASSPORT_URL + "applyregcode",
                    actionPageInfo);
        } else if (actionPageInfo.equals("regdatacheck")) {
            action = getAction(Config.V2_PASSPORT_URL + "regdatacheck",
                    actionPageInfo);
        } else if (actionPageInfo.equals("phoneregverify")) {
            action = getAction(Config.V2_PASSPORT_URL + "phoneregverify",
                    actionPageInfo);
        } else if (actionPageInfo.equals("passport_login")) {
            // The key passport_login maps to the endpoint named login, while the stored page key
            // stays passport_login.
            action = getAction(Config.V2_PASSPORT_URL + "login",
                    actionPageInfo);
        } else if (actionPageInfo.equals("modify_infomation")) {
            action = getAction(Config.BASE_URL_PATH + "setUserInfo",
                    actionPageInfo);
        } else if (actionPageInfo.equals("statistics")) {
            action = getAction(Config.BASE_URL_PATH + "initlog",
                    actionPageInfo);
        } else if (actionPageInfo.equals("mail_list")) {
            action = getAction(Config.BASE_URL_PATH + "getmaillist",
                    actionPageInfo);
        } else if (actionPageInfo.equals("mail_delete")) {
            action = getAction(Config.BASE_URL_PATH + "deleteMail",
                    actionPageInfo);
        } else if (actionPageInfo.equals("effective_username")) {
            action = getAction(Config.BASE_URL_PATH + "getbaiduname",
                    actionPageInfo);
        } else if (actionPageInfo.equals("get_user_information")) {
            action = getAction(Config.BASE_URL_PATH + "getUserInfo",
                    actionPageInfo);
        } else if (actionPageInfo.equals("mail_detail")) {
            action = getAction(Config.BASE_URL_PATH + "getmaildetail",
                    actionPageInfo);
        } else if (actionPageInfo.equals("get_float_status")) {
            action = getAction(Config.BASE_URL_PATH + "getFloat",
                    actionPageInfo);
        } else if (actionPageInfo.equals("close_float")) {
            action = getAction(Config.BASE_URL_PATH + "closeFloat",
                    actionPageInfo);
        } else if (actionPageInfo.equals("sendCode")) {
            action = getAction(Config.BASE_URL_PATH + "sendCode",
                    actionPageInfo);
        }
        // Returns null for any key not listed above, so callers must pass a listed key or check
        // the result.
        return action;
    }

    /**
     * 获得一个Action
     * 
     * @param url
     *            请求地址
     * @param actionPageInfo
     *            页面标识
     */
    public static NbAction getAction(String url, String actionPageInfo) {
        // Does no lookup or validation: any URL and page key are accepted as given. Each call
        // creates a new NbAction, so each caller adds parameters to its own instance.
        NbAction action = new NbAction(url, actionPageInfo);
        return action;
    }
}
