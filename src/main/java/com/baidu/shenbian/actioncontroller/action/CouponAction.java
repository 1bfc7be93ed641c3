/*
 * Configures a request for a single coupon by appending the given id directly to the endpoint
 * path; setQueryType adds an optional queryType GET parameter.
 */
package com.baidu.shenbian.actioncontroller.action;

public class CouponAction extends BaseAction {
    private String mBaseUrl = "";
    public CouponAction(String id) {
        super("", ActionMapList.OPEN_API_COUPON[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COUPON[1] + id;
        setUrl(mBaseUrl);
    }
    
    public void setQueryType(String queryType){
        addGetParams("queryType", queryType);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
    
}
