/*
 * Configures a request for one shop, with the shop id appended directly to the endpoint path;
 * setters add shopId, userId and the Baidu coordinates bdx and bdy as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ShopAction extends BaseAction{
    private String mBaseUrl = "";
    
    public ShopAction(String shopId) {
        super("", ActionMapList.OPEN_API_SHOP[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHOP[1]+shopId;
        setUrl(mBaseUrl);
    }

    public void setShopId(String shopId){
    	addGetParams("shopId", shopId);
    }
    
    public void setUserId(String userId){
        addGetParams("userId", userId);
    }
    
    public void setBaiduCoordinateX(String bdx){
    	addGetParams("bdx", bdx);
    }
    
    public void setBaiduCoordinateY(String bdy){
    	addGetParams("bdy", bdy);
    }
    
	@Override
	public boolean isVIAPI() {
		return true;
	}

    
}
