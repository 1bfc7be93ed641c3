/*
 * Configures a request for the commodity list endpoint, with the URL fixed in the constructor and
 * an optional shopId GET parameter to narrow it.
 */
package com.baidu.shenbian.actioncontroller.action;

public class CommoditysAction extends BaseAction{
    private String mBaseUrl = "";
    public CommoditysAction() {
        super("", ActionMapList.OPEN_API_COMMODITYS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COMMODITYS[1];
        setUrl(mBaseUrl);
    }
    
    public void setShopId(String shopId){
        addGetParams("shopId", shopId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
    
}
