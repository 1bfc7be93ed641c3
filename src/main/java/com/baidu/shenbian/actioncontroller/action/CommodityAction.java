/*
 * Configures a request for one commodity, whose id is appended directly to the endpoint path;
 * callers can then add shopId, pictureNumber and commentNumber as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class CommodityAction extends BaseAction{
    private String mBaseUrl = "";

    public CommodityAction(String commodityId) {
        super("", ActionMapList.OPEN_API_COMMODITY[0]);
        // No separator is added here, so a null id ends the URL with the text "null".
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COMMODITY[1]+commodityId;
        setCacheMinnute(1*60);
        setUrl(mBaseUrl);
    }
    
    public void setShopId(String shopId){
        addGetParams("shopId", shopId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
    
    public void setPictureNumber(int pictureNumber){
        addGetParams("pictureNumber", pictureNumber+"");
    }
    
    public void setCommentNumber(int commentNumber){
        addGetParams("commentNumber", commentNumber+"");
    }
}
