/*
 * Configures a request to the home endpoint with caching set to 0; setters add userId, maxResults
 * and serverTag as GET parameters.
 */
package com.baidu.shenbian.actioncontroller.action;

public class HomeAction extends BaseAction {
    private String mBaseUrl = "";
    public HomeAction() {
        super("", ActionMapList.OPEN_API_HOME[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_HOME[1];
        setUrl(mBaseUrl);
        setCacheMinnute(0);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }
    
    public void setUserId(String id){
        addGetParams("userId", id);
    }
    
    public void setMaxResults(String max){
        addGetParams("maxResults", max);
    }
    
    public void setServerTag(String serverTag){
        addGetParams("serverTag", serverTag);
    }
    
    /**
     * Unlike the other setters, it takes no argument and always sends the fixed queryType value
     * "home".
     */
    public void setQueryTypeHome(){
        addGetParams("queryType", "home");
    }
    
}
