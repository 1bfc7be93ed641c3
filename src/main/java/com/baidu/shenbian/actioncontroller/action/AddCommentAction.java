/*
 * Builds a POST request that adds a comment, with shop, detail, recommend type and average pay
 * sent as request parameters. Each constructor sets mBaseUrl and then calls setBaseValues, which
 * applies no caching, the URL, the from-type, the passport BDUSS and POST.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.passport.PassportHelper;

public class AddCommentAction extends BaseAction {
	
    private String mBaseUrl = "";
    
    public AddCommentAction() {
        super("", ActionMapList.OPEN_API_ADD_COMMENT[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_ADD_COMMENT[1];
        setBaseValues();
    }
    
    public AddCommentAction(String id) {
        super("", ActionMapList.OPEN_API_ADD_COMMENT[0]);
        // Example: id "42" gives BASE_PATH + "v1/comment/42".
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_ADD_COMMENT[1] + "/" + id;
        setBaseValues();
    }
    
    /**
     * Must run after mBaseUrl is set; BDUSS is read when this runs, so a later login is only
     * reflected if this is called again.
     */
    public void setBaseValues() {
    	setCacheMinnute(0);
    	setUrl(mBaseUrl);
    	setFromType();
    	setBduss(PassportHelper.getBduss());
    	setActionHttpPost();
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
    
    public void setShopId(String id) {
    	addRequestParams("shopId",id);
    }
    
    public void setDetail(String detail) {
    	addRequestParams("detail",detail);
    }
    
    public void setRecommendType(String recommendType) {
    	addRequestParams("recomType",recommendType);
    }
    
    public void setAveragePay(String averagePay) {
    	addRequestParams("averagePay",averagePay);
    }
}
