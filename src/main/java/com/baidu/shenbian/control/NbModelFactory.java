/*
 * Creates the empty model object that matches a page key, using the same key strings as
 * NbActionFactory.getAction(String). createModel walks an equals chain in order and returns a new
 * instance on the first match, so each call gets its own model. Several keys share one model
 * class, and a long final group of keys gets a plain NbModel. A key with no branch gives null.
 */
package com.baidu.shenbian.control;

import com.baidu.shenbian.model.ActivityStatusModel;
import com.baidu.shenbian.model.AddPhotoModel;
import com.baidu.shenbian.model.AddShopModel;
import com.baidu.shenbian.model.AlbumsModel;
import com.baidu.shenbian.model.AllAreaModel;
import com.baidu.shenbian.model.AllCategoryModel;
import com.baidu.shenbian.model.BaseBadgeModel;
import com.baidu.shenbian.model.CityListModel;
import com.baidu.shenbian.model.CommentDetailModel;
import com.baidu.shenbian.model.CommodityDetailModel;
import com.baidu.shenbian.model.CommodityForFindListModel;
import com.baidu.shenbian.model.CouponDetailModel;
import com.baidu.shenbian.model.EffectiveUserNameModel;
import com.baidu.shenbian.model.FansOrAttentionListModel;
import com.baidu.shenbian.model.FeedsModel;
import com.baidu.shenbian.model.GetFloatStatusModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.model.GongGaoModel;
import com.baidu.shenbian.model.LocationModel;
import com.baidu.shenbian.model.MailDetailModel;
import com.baidu.shenbian.model.MailListModel;
import com.baidu.shenbian.model.MoreCommentDetailListModel;
import com.baidu.shenbian.model.MsgListModel;
import com.baidu.shenbian.model.MyBadgesModel;
import com.baidu.shenbian.model.MyPicsModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.NewMsgListModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.model.PassportRegModel;
import com.baidu.shenbian.model.PersonCenterModel;
import com.baidu.shenbian.model.PicCommentsListModel;
import com.baidu.shenbian.model.SearchPageIndexModel;
import com.baidu.shenbian.model.SearchResultListModel;
import com.baidu.shenbian.model.SendPicCommentModel;
import com.baidu.shenbian.model.ShopInfoCommodityListModel;
import com.baidu.shenbian.model.ShopInfoModel;
import com.baidu.shenbian.model.SuggestionShopModel;
import com.baidu.shenbian.model.TakePhotoSCMList;
import com.baidu.shenbian.model.TaskCodeModel;
import com.baidu.shenbian.model.UserInfoModel;
import com.baidu.shenbian.model.VersionModel;
import com.baidu.shenbian.model.VoteModel;

/**
 * Has no fields and only a static method, so it keeps no state between calls.
 */
public class NbModelFactory {

    /**
     * 通过一个字符串参数创建一个指定的Model
     * 
     * @param modelInfo
     *            页面标识
     * @return 对应的Model，未知标识时为null
     */
    public static NbModel createModel(String modelInfo) {
        NbModel model = null;

        // Branches are tested in order with equals and the first match wins. A null modelInfo
        // throws NullPointerException on this first comparison rather than returning null.
        if (modelInfo.equals("recommendation")) {
            model = new CommodityForFindListModel();
        } else if (modelInfo.equals("CommodityInfo")) {
            model = new CommodityDetailModel();
        } else if (modelInfo.equals("mapapi")) {
            // mapapi, which NbActionFactory sends to getLocationByll, is read into LocationModel.
            model = new LocationModel();

        } else if (modelInfo.equals("search_index_page")) {
            model = new SearchPageIndexModel();

        } else if (modelInfo.equals(NbAction.MY_BADGE_LIST_PAGE)) {
            model = new MyBadgesModel();
        } else if (modelInfo.equals("more_comment_detail_list")) {
            model = new MoreCommentDetailListModel();
        } else if (modelInfo.equals("comment_detail_page")) {
            model = new CommentDetailModel();
        } else if (modelInfo.equals("get_all_district_page")) {
            model = new AllAreaModel();
        } else if (modelInfo.equals("get_all_class_page")) {
            model = new AllCategoryModel();
        } else if (modelInfo.equals(NbAction.GET_USER_ID)) {
            model = new GetUserIdModel();
        } else if (modelInfo.equals("PersonalCentre")) {
            model = new PersonCenterModel();
        } else if (modelInfo.equals(NbAction.VOTE_PAGE)) {
            model = new VoteModel();
        } else if (modelInfo.equals(NbAction.MY_PICS_PAGE)
                || modelInfo.equals(NbAction.MY_GOODVOTES_PAGE)) {
            // NbAction.MY_PICS_PAGE and NbAction.MY_GOODVOTES_PAGE share one model class,
            // MyPicsModel, even though NbActionFactory sends them to different endpoints,
            // memberAlbums and getGoodVotes.
            model = new MyPicsModel();
        } else if (modelInfo.equals(NbAction.VERSON_CHECK)) {
            model = new VersionModel();
        } else if (modelInfo.equals(NbAction.BADGE_DETAIL_PAGE)) {
            model = new BaseBadgeModel();

        } else if (modelInfo.equals("search_result_page")
                || modelInfo.equals("getcollectshop")
                || modelInfo.equals(NbAction.BEEN_TO_PAGE)) {
            // Three keys with different endpoints in NbActionFactory (getSearch, getcollectshop
            // and beenTo) all get a SearchResultListModel.
            model = new SearchResultListModel();
        } else if (modelInfo.equals("ShopInfo")) {
            model = new ShopInfoModel();
        } else if (modelInfo.equals("shop_info_commodity_list_page")) {
            model = new ShopInfoCommodityListModel();
        } else if (modelInfo.equals(NbAction.ALBUMS_PAGE)) {
            model = new AlbumsModel();
        } else if (modelInfo
                .equals(NbAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE)
                || modelInfo
                        .equals(NbAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE)) {
            // Both take-photo selection keys, sent to getsugC and getDefaultCommodity, share
            // TakePhotoSCMList.
            model = new TakePhotoSCMList();
        } else if (modelInfo.equals(NbAction.SHOP_NAME_SUGGESTION)) {
            model = new SuggestionShopModel();

        } else if (modelInfo.equals("CityChange")) {
            model = new CityListModel();
        } else if (modelInfo.equals(NbAction.GET_MSG)) {
            model = new MsgListModel();
        } else if (modelInfo.equals(NbAction.GET_MORE_PIC_COMMENTS)) {
            // Reading picture comments and sending one use different models: PicCommentsListModel
            // here and SendPicCommentModel in the next branch.
            model = new PicCommentsListModel();
        } else if (modelInfo.equals(NbAction.SEND_PIC_COMMENT)) {
            model = new SendPicCommentModel();
        } else if (modelInfo.equals(NbAction.GONGGAO)) {
            model = new GongGaoModel();
        } else if(modelInfo.equals("getActivityStatus")) {
            model=new ActivityStatusModel();
        }else if (modelInfo.equals("getfans")
                || modelInfo.equals("getAttention")) {
            // getfans and getAttention share FansOrAttentionListModel.
            model = new FansOrAttentionListModel();
        } else if (modelInfo.equals("personal_status")
                || modelInfo.equals("other_personal_status")) {
            model = new FeedsModel();
        } else if (modelInfo.equals("addPhoto")) {
            model = new AddPhotoModel();
        } else if (modelInfo.equals(NbAction.ADD_SHOP)) {
            model = new AddShopModel();
        } else if (modelInfo.equals("getCouponDetail")) {
            model = new CouponDetailModel();
        } else if (modelInfo.equals("applyregcode")
                || modelInfo.equals("regdatacheck")
                || modelInfo.equals("phoneregverify")) {
            // All three passport registration keys, which go to the V2 passport base, share one
            // PassportRegModel, while passport_login has its own model below.
            model = new PassportRegModel();
        } else if (modelInfo.equals("passport_login")) {
            model = new PassportLoginModel();
        } else if (modelInfo.equals("new_system_message")
                || modelInfo.equals("system_message_list")) {
            // new_system_message and system_message_list come from getSysMsg and getNewMsg but are
            // read into the same NewMsgListModel.
            model = new NewMsgListModel();
        } else if (modelInfo.equals("mail_list")) {
            model = new MailListModel();
        } else if (modelInfo.equals("effective_username")) {
            model = new EffectiveUserNameModel();
        } else if (modelInfo.equals("mail_detail")) {
            model = new MailDetailModel();
        } else if (modelInfo.equals("get_user_information")) {
            model = new UserInfoModel();
        } else if (modelInfo.equals("get_float_status")) {
            model = new GetFloatStatusModel();
        } else if (modelInfo.equals("sendCode")) {
            // sendCode is the only key that gets TaskCodeModel.
            model = new TaskCodeModel();
        } else if (modelInfo.equals(NbAction.DEL_MY_PIC)
                || modelInfo.equals(NbAction.SET_SNS_PAGE)
                || modelInfo.equals(NbAction.ACTIVE_PAGE)
                || modelInfo.equals("Feedback")
                || modelInfo.equals("ShopFeedback")
                || modelInfo.equals(NbAction.DELETE_MSG)
                || modelInfo.equals(NbAction.DELETE_PIC_CMT)
                || modelInfo.equals("use_badge")
                || modelInfo.equals("submitActivity")
                || modelInfo.equals("delAttention")
                || modelInfo.equals("addAttention")
                || modelInfo.equals("stat")
                || modelInfo.equals("xda_did")
                || modelInfo.equals("sendCoupon")
                || modelInfo.equals("mail_delete")
                || modelInfo.equals("modify_infomation")
                || modelInfo.equals("statistics")
                || modelInfo.equals("close_float")) {
            // Every key in this last group gets a plain NbModel rather than a subclass.
            // ShopFeedback is accepted here although NbActionFactory.getAction(String) has no
            // branch for it.
            model = new NbModel();
        }
        // Null for any key not matched above, link_id_page among them, even though
        // NbActionFactory.getAction(String) maps that key to an endpoint; callers must handle a
        // null model.
        return model;
    }
}
