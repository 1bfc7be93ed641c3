/*
 * Maps a page or API flag string to a new model object of the matching type. createModel tests the
 * flag in one if-else chain against literal strings and against constants from BaseAction,
 * ActivityAction and ActionMapList, so the first match wins and the order decides when two tests
 * could both hold. Each call builds a fresh instance, nothing is cached or shared between calls,
 * and a flag that matches nothing yields a plain BaseModel.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.ActivityAction;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.ActivityStatusModel;
import com.baidu.shenbian.model.AddPhotoModel;
import com.baidu.shenbian.model.AddShopModel;
import com.baidu.shenbian.model.AlbumsModel;
import com.baidu.shenbian.model.AllCategoryModel;
import com.baidu.shenbian.model.AreaSuggestionModel;
import com.baidu.shenbian.model.AttentionHeadviewModel;
import com.baidu.shenbian.model.BaseBadgeModel;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.BrandListModel;
import com.baidu.shenbian.model.ChainCouponListModel;
import com.baidu.shenbian.model.CityListModel;
import com.baidu.shenbian.model.CommentDetailModel;
import com.baidu.shenbian.model.CommodityDetailModel;
import com.baidu.shenbian.model.CommodityForFindListModel;
import com.baidu.shenbian.model.CouponDetailModel;
import com.baidu.shenbian.model.CouponListModel;
import com.baidu.shenbian.model.CouponModel;
import com.baidu.shenbian.model.EffectiveUserNameModel;
import com.baidu.shenbian.model.FansOrAttentionListModel;
import com.baidu.shenbian.model.FeedsModel;
import com.baidu.shenbian.model.FindSubjectListModel;
import com.baidu.shenbian.model.GetCommodityDetailModel;
import com.baidu.shenbian.model.GetFloatStatusModel;
import com.baidu.shenbian.model.GetNearbyCouponCountModel;
import com.baidu.shenbian.model.GetUserIdModel;
import com.baidu.shenbian.model.IsHaveRecommendCouponModel;
import com.baidu.shenbian.model.LocationModel;
import com.baidu.shenbian.model.MailDetailModel;
import com.baidu.shenbian.model.MailListModel;
import com.baidu.shenbian.model.MasterRecomModel;
import com.baidu.shenbian.model.MoreCommentDetailListModel;
import com.baidu.shenbian.model.MyBadgesModel;
import com.baidu.shenbian.model.MyCollectModel;
import com.baidu.shenbian.model.MyPicsModel;
import com.baidu.shenbian.model.NearByRecomModel;
import com.baidu.shenbian.model.OperationPictureCommentModel;
import com.baidu.shenbian.model.PassportLoginModel;
import com.baidu.shenbian.model.PassportRegModel;
import com.baidu.shenbian.model.PersonCenterModel;
import com.baidu.shenbian.model.PersonHistoryModel;
import com.baidu.shenbian.model.PicCommentsListModel;
import com.baidu.shenbian.model.PicCommentsModel;
import com.baidu.shenbian.model.RecommendCouponModel;
import com.baidu.shenbian.model.SearchResultListModel;
import com.baidu.shenbian.model.SendPicCommentModel;
import com.baidu.shenbian.model.ShopInfoCommodityListModel;
import com.baidu.shenbian.model.ShopInfoModel;
import com.baidu.shenbian.model.ShopSuggestionModel;
import com.baidu.shenbian.model.TakePhotoSCMList;
import com.baidu.shenbian.model.TakePhotoShopSuggestionModel;
import com.baidu.shenbian.model.TaskCodeModel;
import com.baidu.shenbian.model.TaskDetialButtonStatusModel;
import com.baidu.shenbian.model.UserInfoModel;
import com.baidu.shenbian.model.VersionModel;
import com.baidu.shenbian.model.VoteModel;
import com.baidu.shenbian.model.bundle.ActivityBundleModel;
import com.baidu.shenbian.model.bundle.AddShareBundleModel;
import com.baidu.shenbian.model.bundle.AddShareUploadPictureBundleModel;
import com.baidu.shenbian.model.bundle.ClassBundleModel;
import com.baidu.shenbian.model.bundle.CommentBundleModel;
import com.baidu.shenbian.model.bundle.CommentsBundleModel;
import com.baidu.shenbian.model.bundle.CommodityBundleModel;
import com.baidu.shenbian.model.bundle.CommoditysBundleModel;
import com.baidu.shenbian.model.bundle.ControlBundleModel;
import com.baidu.shenbian.model.bundle.CouponsBundleModel;
import com.baidu.shenbian.model.bundle.GradeBundleModel;
import com.baidu.shenbian.model.bundle.IFeedsBundleModel;
import com.baidu.shenbian.model.bundle.MessagesBundleModel;
import com.baidu.shenbian.model.bundle.PersonCenterListBundleModel;
import com.baidu.shenbian.model.bundle.PraiseBundleModel;
import com.baidu.shenbian.model.bundle.ShareBundleModel;
import com.baidu.shenbian.model.bundle.ShareCommentBundleModel;
import com.baidu.shenbian.model.bundle.ShareCommentsBundleModel;
import com.baidu.shenbian.model.bundle.SharesBundleModel;
import com.baidu.shenbian.model.bundle.ShopBundleModel;
import com.baidu.shenbian.model.bundle.ShopsBundleModel;
import com.baidu.shenbian.model.bundle.TagListBundleModel;
import com.baidu.shenbian.model.bundle.TagSharesBundleModel;
import com.baidu.shenbian.model.bundle.UserBundleModel;
import com.baidu.shenbian.model.bundle.UsersBundleModel;
import com.baidu.shenbian.model.model.AllAreaModel;
import com.baidu.shenbian.model.model.CrashModel;
import com.baidu.shenbian.model.model.TagModel;

/**
 * Model的工厂类
 * 获取相应的Model
 *
 */
public class ModelFactory {

    /**
     * 通过一个标志位，获取对应的Model
     * @param modelflag 页面标志
     * @return 对应的Model，未匹配时为BaseModel
     */
    public static BaseModel createModel(String modelflag) {
        // This default is created first and replaced only when a branch matches, so an unknown
        // flag such as "foo" returns this BaseModel rather than null. A null flag throws
        // NullPointerException at the first equals call, because modelflag is the receiver.
        BaseModel model = new BaseModel();

        // 推荐
        if (modelflag.equals("recommendation") 
                || modelflag.equals("find_hot")
                || modelflag.equals("find_new")) {
            // Any of three flags, "recommendation", "find_hot" or "find_new", gets this list
            // model; as this is the first test, these strings take this branch even if a later
            // constant holds the same value.
            model = new CommodityForFindListModel();
        } 
        // 详情
        else if (modelflag.equals("CommodityInfo") || modelflag.equals("get_picture_info")) {
            // "CommodityInfo" and "get_picture_info" resolve to the same detail model; equals is
            // case-sensitive, so "commodityinfo" falls through to the BaseModel default.
            model = new CommodityDetailModel();
        } else if(modelflag.equals("mapapi")) {
            model = new LocationModel();
        } else if(modelflag.equals(BaseAction.MY_BADGE_LIST_PAGE)) {
            // The flag is compared with the BaseAction constant's current value, so changing that
            // constant's string changes which requests get MyBadgesModel without touching this
            // file.
            model = new MyBadgesModel();
        } else if (modelflag.equals("more_comment_detail_list")) {
            //评论列表
            model = new MoreCommentDetailListModel();
        } else if (modelflag.equals("comment_detail_page")) {
            //评论详情
            model = new CommentDetailModel();
        }  else if (modelflag.equals("get_all_district_page")) {
            // AllAreaModel comes from the model.model package, unlike most results here; the
            // declared return type is still BaseModel, so callers need a cast to reach its own
            // members.
            model = new AllAreaModel();
        } else if (modelflag.equals("get_all_class_page")) {
            model = new AllCategoryModel();
        } else if (modelflag.equals(BaseAction.GET_USER_ID)) {
            model = new GetUserIdModel();
        } else if (modelflag.equals("PersonalCentre")){
            model = new PersonCenterModel();
        } else if (modelflag.equals(BaseAction.VOTE_PAGE)) {
            model = new VoteModel();
        } else if (modelflag.equals(BaseAction.MY_PICS_PAGE)|| modelflag.equals(BaseAction.MY_GOODVOTES_PAGE)) {
            // Either the MY_PICS_PAGE or the MY_GOODVOTES_PAGE flag yields MyPicsModel, so both
            // pages get the same model type.
            model = new MyPicsModel();
        } else if (modelflag.equals(BaseAction.VERSON_CHECK)) {
            // UpdataVersionHelper checks the result of its VERSON_CHECK request with instanceof
            // VersionModel, so changing this mapping makes that helper report onError.
            model = new VersionModel();
        } else if (modelflag.equals(BaseAction.BADGE_DETAIL_PAGE)) {
            model = new BaseBadgeModel();
        }else if(modelflag.equals("search_result_page")||modelflag.equals(BaseAction.BEEN_TO_PAGE)){
            // A literal and a constant share this branch; a constant whose value equals a flag
            // tested earlier, for example "recommendation", never reaches here, because the
            // earlier branch matches first.
            model = new SearchResultListModel();
        } else if(modelflag.equals("getcollectshop")) {
            // PersonHistoryModel is also produced for "person_history" further down, so
            // "getcollectshop" and "person_history" yield the same type from two separate
            // branches.
            model = new PersonHistoryModel();
        } else if(modelflag.equals("ShopInfo")) {
            model = new ShopInfoModel();
        } else if(modelflag.equals("shop_info_commodity_list_page")) {
            model = new ShopInfoCommodityListModel();
        } else if(modelflag.equals(BaseAction.ALBUMS_PAGE)) {
            model = new AlbumsModel();
        } else if(modelflag.equals(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_PAGE) 
                || modelflag.equals(BaseAction.TAKE_PHOTO_SELECT_COMMODITY_FOR_SHOP_PAGE)) {
            // Both photo commodity selection flags, the general one and the one for a shop, get a
            // TakePhotoSCMList.
            model = new TakePhotoSCMList();
        } else if(modelflag.equals(BaseAction.SHOP_NAME_SUGGESTION)) {
            model = new TakePhotoShopSuggestionModel();
        } else if (modelflag.equals("CityChange")) {
            model = new CityListModel();
        } else if (modelflag.equals(BaseAction.GET_MORE_PIC_COMMENTS)) {
        	// Both picture-comment flags here come from BaseAction: GET_MORE_PIC_COMMENTS gets the
        	// list model, and SEND_PIC_COMMENT gets the send model in the next branch.
        	model = new PicCommentsListModel();
    	} else if (modelflag.equals(BaseAction.SEND_PIC_COMMENT)) {
    		model = new SendPicCommentModel();
    	} else if (modelflag.equals("getActivityStatus")) {
    		model = new ActivityStatusModel();
    	} else if (modelflag.equals("getfans") 
    	        || modelflag.equals("getAttention")) {
    	    // The mixed-case "getAttention" must match exactly, since equals is case-sensitive;
    	    // "getfans" shares the same list model.
    	    model = new FansOrAttentionListModel();
    	} else if (modelflag.equals("personal_status") 
    	        || modelflag.equals("other_personal_status") 
    	        || modelflag.equals("find_feed")) {
    	    // Three flags share FeedsModel, so each of these requests gets the same model type.
    	    model = new FeedsModel();
    	} else if (modelflag.equals("addPhoto")) {
            model = new AddPhotoModel();
        } else if(modelflag.equals(BaseAction.ADD_SHOP)) {
    	    model = new AddShopModel();
    	} else if(modelflag.equals("getCouponDetail")) {
    	    model = new CouponDetailModel();
    	} else if(modelflag.equals("applyregcode") 
    	        || modelflag.equals("regdatacheck") 
    	        || modelflag.equals("phoneregverify")) {
    	    // The three flags "applyregcode", "regdatacheck" and "phoneregverify" all get
    	    // PassportRegModel, so each of these requests gets the same model type.
    	    model = new PassportRegModel();
    	} else if(modelflag.equals("passport_login")) {
    	    model = new PassportLoginModel();
    	} else if(modelflag.equals("mail_list")) {
    	    model = new MailListModel();
    	} else if(modelflag.equals("effective_username")) {
    	    model = new EffectiveUserNameModel();
    	} else if(modelflag.equals("mail_detail")) {
    	    model = new MailDetailModel();
    	} else if(modelflag.equals("person_history")) {
    	    // This is the second branch that yields PersonHistoryModel; see the "getcollectshop"
    	    // branch earlier in the chain.
    	    model = new PersonHistoryModel();
    	} else if (modelflag.equals("get_user_information")) {
            model = new UserInfoModel();
        } else if(modelflag.equals("get_float_status")) {
            model = new GetFloatStatusModel();
        } else if(modelflag.equals("sendCode")) {
            model = new TaskCodeModel();
        } else if(modelflag.equals("nearby_recom")) {
            model = new NearByRecomModel();
        } else if(modelflag.equals("master_recommond")) {
            model = new MasterRecomModel();
        } else if(modelflag.equals("attention_change")) {
            model = new AttentionHeadviewModel();
        } else if(modelflag.equals("shop_suggestion")) {
            model = new ShopSuggestionModel();
        } else if(modelflag.equals("area_suggestion")) {
            model = new AreaSuggestionModel();
        } else if(modelflag.equals("new_coupon_info")) {
            // "new_coupon_info" and "get_coupon_list" map to two distinct types, CouponModel and
            // CouponListModel, while the OPEN_API_COUPONS flag further down yields
            // CouponsBundleModel.
            model = new CouponModel();
        } else if(modelflag.equals("get_coupon_list")) {
            model = new CouponListModel();
        } else if(modelflag.equals("find_subject")) {
            model = new FindSubjectListModel();
        } else if(modelflag.equals("get_commodity_detail")) {
            model = new GetCommodityDetailModel();
        } else if(modelflag.equals("recommend_coupon")) {
            model = new RecommendCouponModel();
        } else if(modelflag.equals("is_have_recommend_coupon")) {
            model = new IsHaveRecommendCouponModel();
        } else if(modelflag.equals("get_nearby_coupon_count")) {
            model = new GetNearbyCouponCountModel();
        } else if(modelflag.equals("chain_coupon_list")) {
            model = new ChainCouponListModel();
        } else if(modelflag.equals("get_brand_list")) {
            model = new BrandListModel();
        } else if(modelflag.equals("task_detial_button")) {
            model = new TaskDetialButtonStatusModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_MY_COLLECTS[0])) {
            // From here on, most flags are element [0] of String arrays in ActionMapList; this
            // method compares only that element, so no other entry of those arrays selects a model
            // here.
            model = new MyCollectModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_TAGS[0])) {
            model = new TagListBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_TAG[0])) {
            // OPEN_API_TAGS and OPEN_API_TAG are separate arrays: the first gives
            // TagListBundleModel, the second gives TagModel from model.model.
            model = new TagModel();
        } else if(modelflag.equals(ActivityAction.PAGE_NAME)) {
            // ActivityAction.PAGE_NAME is compared directly as a plain constant, not as an array
            // element like its neighbours.
            model = new ActivityBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_PIC_COMMENTS[0])) {
            model = new PicCommentsModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_OPERATION_PICTRUE_COMMENT[0])) {
            model = new OperationPictureCommentModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_CRASH[0])) {
            // CrashModel also comes from model.model; like the result of every other branch, it is
            // returned as a BaseModel.
            model = new CrashModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_USERS[0])) {
            model = new UsersBundleModel();
        } else if(modelflag.equals(BaseAction.OPEN_API_COMMODITY[0])) {
            // This array comes from BaseAction, while its neighbours come from ActionMapList; its
            // element [0] is compared in the same way.
            model = new CommodityBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_USER[0])) {
            model = new UserBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_MESSAGES[0])) {
            model = new MessagesBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_COMMODITYS[0])) {
            model = new CommoditysBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_CONTROL[0])) {
            model = new ControlBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_IFEED[0])) {
            model = new IFeedsBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHOP[0])) {
            model = new ShopBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_GRADE[0])) {
            model = new GradeBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_CLASS[0])) {
            model = new ClassBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_COMMENTS[0])) {
            model = new CommentsBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHOPS[0])) {
            model = new ShopsBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHARE[0])) {
            model = new ShareBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_HOME[0])) {
            // The OPEN_API_HOME flag maps to PersonCenterListBundleModel, whose name does not
            // follow the flag's name, so a search by name will not link the two.
            model = new PersonCenterListBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHARE_COMMENTS[0])) {
            model = new ShareCommentsBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_COMMENT[0])) {
            // CommentBundleModel is returned for OPEN_API_COMMENT here and again for
            // OPEN_API_ADD_COMMENT at the end of the chain.
            model = new CommentBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHARE_COMMENT[0])) {
            model = new ShareCommentBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_PRAISE[0])) {
            model = new PraiseBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_ADD_SHARE[0])) {
            model = new AddShareBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_ADD_SHARE_UPLOAD_PICTURE[0])) {
            model = new AddShareUploadPictureBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHARES[0])) {
            model = new SharesBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_TAG_SHARES[0])) {
            model = new TagSharesBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_SHARES[0])) {
            model = new SharesBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_COUPONS[0])) {
            model = new CouponsBundleModel();
        } else if(modelflag.equals(ActionMapList.OPEN_API_ADD_COMMENT[0])) {
            // This is the last test in the chain; an unmatched flag falls through with the
            // BaseModel from the start still in place.
            model = new CommentBundleModel();
        } 
        
        // The result is never null: it is either a new instance from one branch or the default
        // BaseModel.
        return model;

    }
}
