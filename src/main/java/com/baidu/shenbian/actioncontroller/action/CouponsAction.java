/*
 * Configures a request for the coupon list endpoint; setQueryType and setShopId add queryType and
 * shopId as GET parameters to the URL that the constructor fixes.
 */
package com.baidu.shenbian.actioncontroller.action;

public class CouponsAction extends BaseAction{
    private String mBaseUrl = "";
    public CouponsAction() {
        super("", ActionMapList.OPEN_API_COUPONS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COUPONS[1];
        setUrl(mBaseUrl);
    }

    public void setQueryType(String queryType){
        addGetParams("queryType", queryType);
    }
    
    public void setShopId(String shopId){
        addGetParams("shopId", shopId);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
    
}
