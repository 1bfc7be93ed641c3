/*
 * Configures a users open-API request: the constructor fixes its URL, and the setters add
 * commodityId, shopId or queryType=collectCommodity as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class UsersAction extends BaseAction {

    /**
     * Index 1 of OPEN_API_USERS is the path, while index 0 goes to the super constructor.
     */
    private String mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_USERS[1];

    public UsersAction() {
        super("", ActionMapList.OPEN_API_USERS[0]);
        this.setUrl(mBaseUrl);
    }
    
    public void setCommodityId(String commondityId) {
        this.addGetParams("commodityId", commondityId);
    }

    public void setShopId(String shopId) {
        this.addGetParams("shopId", shopId);
    }
    
    public void setCollectCommodity() {
        this.addGetParams("queryType", "collectCommodity");
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
