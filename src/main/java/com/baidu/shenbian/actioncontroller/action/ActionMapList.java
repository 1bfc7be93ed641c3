/*
 * Catalogue of server endpoints, each stored as a two-element String array. Element 0 is the
 * action name given to BaseAction's constructor, and element 1 is the path that subclasses append
 * to BASE_PATH to form the request URL. Paths are used exactly as written, so their differing case
 * ("v1/Share" and "v1/share/") and their trailing slashes matter.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ActionMapList {

	public final static String[] OPEN_API_CRASH = { "openApiCrash",
		"v1/crash"
};

    public final static String[] OPEN_API_TAGS = { "openApiTags",
            "v1/tags" };

    public final static String[] OPEN_API_SHOPS = { "openApiShops",
            "v1/Shops" };

    public final static String[] OPEN_API_COMMODITYS = { "openApiCommoditys",
            "v1/Commoditys" };

    public final static String[] OPEN_API_MESSAGE = { "openApiMessage",
            "v1/message" };
    
    public final static String[] OPEN_API_OPERATION_PICTRUE_COMMENT = { "openApiOperationPictureCommentAction",
        "v1/picComment" };
    
    
    
    /**
     * A trailing slash, as here and in several paths below, lets an id be appended directly; paths
     * without one, such as OPEN_API_ADD_COMMENT, need the caller to add the slash.
     */
    public final static String[] OPEN_API_COMMODITY = { "openApiCommodity",
        "v1/Commodity/" };
    public final static String[] OPEN_API_CONTROL = { "control",
    	"v1/control" };
    public final static String[] OPEN_API_GRADE = { "openApiGrade",
    	"v1/Grade" };
    public final static String[] OPEN_API_CLASS = { "openApiClass",
    	"v1/class" };
    public final static String[] OPEN_API_MESSAGES = { "openApiMessages",
    	"v1/messages" };
    public final static String[] OPEN_API_MY_COLLECTS = { "openApiMyCollects",
    	"v1/Collects/" };
    public final static String[] OPEN_API_PIC_COMMENTS = { "openApiPicComments",
    	"v1/PicComments" };
    public final static String[] OPEN_API_TAG = { 
    	"openApiTag",
	 	"v1/pictures" };
    public final static String[] OPEN_API_USER = { "openApiUser",
    						"v1/user" };
    public final static String[] OPEN_API_USERS = { "openApiUsers",
    	"v1/users" };
    public final static String[] OPEN_API_PRAISE = { "openApiPraise",
    	"v1/praise" };
    public final static String[] OPEN_API_SHOP = { "openApiShop",
    	"v1/shop/" };
    /**
     * Shares the "v1/user" path with OPEN_API_USER, differing only in the trailing slash and the
     * action name.
     */
    public final static String[] OPEN_API_UPLOAD_COVER = { "openApiUploadCover",
    	"v1/user/" };
    public final static String[] OPEN_API_SHARE = { "openApiShare",
    	"v1/share/" };
    public final static String[] OPEN_API_ADD_SHARE = { "openApiAddShare",
    	"v1/Share" };
    public final static String[] OPEN_API_SHARES = { "openApiShares",
    	"v1/Shares" };
    public final static String[] OPEN_API_COMMENTS = { "openApiComments",
    	"v1/Comments" };
    public final static String[] OPEN_API_HOME = { "openApiHome",
    	"v1/Home" };
    public final static String[] OPEN_API_COMMENT = { "openApiComment",
    	"v1/comment/" };
    /**
     * Differs from OPEN_API_COMMENT only in the missing trailing slash and the action name.
     */
    public final static String[] OPEN_API_ADD_COMMENT = { "openApiAddComment",
    	"v1/comment" };
    /**
     * AttentionAction's endpoint: action name "openApiIfeed" with path "v1/Feeds".
     */
    public final static String[] OPEN_API_IFEED = { "openApiIfeed",
    	"v1/Feeds" };
    public final static String[] OPEM_API_COLLECT = { "openApiCollect",
    	"v1/Collect" };
    public final static String[] OPEN_API_SHARE_COMMENTS = { "openApiShareComments",
    	"v1/shareComments" };
    public final static String[] OPEN_API_COUPON = {"openApiCoupon",
            "v1/Coupon/"
};
    public final static String[] OPEN_API_SHARE_COMMENT = {"openApiShareComment",
            "v1/ShareComment"
};
	/**
	 * Used by AddShareUploadPictureAction, which posts a multipart picture to this path.
	 */
	public final static String[] OPEN_API_ADD_SHARE_UPLOAD_PICTURE = {
			"openApiShareUploadPicture", "v1/Picture" };

	public final static String[] OPEN_API_TAG_SHARES = { "openApiTagShares",
			"v1/TagShares" };


    public final static String[] OPEN_API_COUPONS = {"openApiCoupons",
	  "v1/Coupons"
	};
}
