/*
 * Fetches the OPEN_API_IFEED endpoint with caching off. Every setter adds its value through
 * addGetParams rather than as a request-body parameter, and values are passed as strings, for
 * example maxResults "20".
 */
package com.baidu.shenbian.actioncontroller.action;

public class AttentionAction extends BaseAction {
	
	 private String mBaseUrl = "";
	
	public AttentionAction() {
		super("", ActionMapList.OPEN_API_IFEED[0]);
		mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_IFEED[1];
		setCacheMinnute(0);
        setUrl(mBaseUrl);
	}
	
	public void setUserId(String userId) {
    	String key = "userId";
    	addGetParams(key,userId);
    }
	
	public void setServerTag(String serverTag) {
    	String key = "serverTag";
    	addGetParams(key,serverTag);
    }
	
	public void setMaxResults(String maxResults) {
    	String key = "maxResults";
    	addGetParams(key,maxResults);
    }
	
	public void setQueryType(String type) {
    	String key = "queryType";
    	addGetParams(key,type);
    }

	@Override
    public boolean isVIAPI() {
        return true;
    }
}
