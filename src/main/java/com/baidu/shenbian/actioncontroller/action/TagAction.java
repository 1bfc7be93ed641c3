/*
 * Configures a request to the tag endpoint with caching set to 0; the constructor clears queryType
 * and adds it again as tag, and there are no setters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class TagAction extends BaseAction{
    private String mBaseUrl = "";
    public TagAction() {
        super("", ActionMapList.OPEN_API_TAG[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_TAG[1];
        removeUrlParams("queryType");
        addGetParams("queryType", "tag");
        setCacheMinnute(0);
        setUrl(mBaseUrl);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
    
}
