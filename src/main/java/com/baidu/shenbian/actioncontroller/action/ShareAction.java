/*
 * Configures a request for one share by appending the share id directly to the endpoint path, with
 * caching set to 0.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ShareAction extends BaseAction{
    private String mBaseUrl = "";
    public ShareAction(String shareId) {
        super("", ActionMapList.OPEN_API_SHARE[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHARE[1]+shareId;
        setCacheMinnute(0);
        setUrl(mBaseUrl);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
    
}
