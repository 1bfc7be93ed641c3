/*
 * Configures a request for the comments endpoint: the constructor sets the URL from BASE_PATH and
 * OPEN_API_COMMENTS, and the setters add shopId or userId as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class CommentsAction extends BaseAction{
	private String mBaseUrl = "";
	public CommentsAction() {
		super("", ActionMapList.OPEN_API_COMMENTS[0]);
		mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COMMENTS[1];
        setUrl(mBaseUrl);
	}
	
	public void setShopId(String shopId){
		addGetParams("shopId", shopId);
	}
	
	public void setUserId(String userId){
		addGetParams("userId", userId);
	}

	@Override
	public boolean isVIAPI() {
		return true;
	}
}
