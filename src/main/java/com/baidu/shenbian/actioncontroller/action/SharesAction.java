/*
 * Configures a request to the shares list endpoint with caching set to 0. Filters go in as GET
 * parameters; setUserId and setTagId each also set queryType, to User or Tag, while
 * setQueryTypeCoupon sets it to coupon.
 */
package com.baidu.shenbian.actioncontroller.action;

public class SharesAction extends BaseAction{
    private final static String QUERY_TYPE_TAG = "Tag";
    private final static String QUERY_TYPE_USER = "User";
    private static final String QUERY_TYPE_COUPON = "coupon";
    private String mBaseUrl = "";
    public SharesAction() {
        super("", ActionMapList.OPEN_API_SHARES[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHARES[1];
        setCacheMinnute(0);
        setUrl(mBaseUrl);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }

    public void setShopId(final String shopId) {
        addGetParams("shopId", shopId);
    }

    public void setCommodityId(final String commodityId) {
        addGetParams("commodityId", commodityId);
    }
    public void setCityId(final String cityId) {
        addGetParams("cityId", cityId);
    }

    /**
     * Calling both setUserId and setTagId, or either one with setQueryTypeCoupon, adds queryType
     * more than once; what is sent then depends on how addGetParams treats a repeated key.
     */
    public void setUserId(final String id) {
        addGetParams("userId", id);
        setQueryTypeUser();
    }
    public void setTagId(final String id) {
        addGetParams("tagId", id);
        setQueryTypeTag();
    }   
    private void setQueryTypeUser() {
        addGetParams("queryType",QUERY_TYPE_USER);
    }
    private void setQueryTypeTag() {
        addGetParams("queryType",QUERY_TYPE_TAG);
    }
    public void setQueryTypeCoupon() {
        addGetParams("queryType",QUERY_TYPE_COUPON);
    }
    
    
   
}
