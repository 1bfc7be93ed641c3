/*
 * Configures a request to the messages endpoint with caching set to 0; userId and byUserId go
 * through addRequestParams, while queryType is added as a GET parameter.
 */
package com.baidu.shenbian.actioncontroller.action;

public class MessagesAction extends BaseAction {
   public static String QUERY_TYPE_ALL = "all";
   public static String QUERY_TYPE_PUSH = "pushMsg";

    public MessagesAction() {
        super("", ActionMapList.OPEN_API_MESSAGES[0]);
        this.setUrl(BASE_PATH + ActionMapList.OPEN_API_MESSAGES[1]);
        setCacheMinnute(0);
    }

    public void setUserId(String userId) {
        this.addRequestParams("userId", userId);
    }

    public void setByUserId(String byUserId) {
        this.addRequestParams("byUserId", byUserId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }

    /**
     * Callers outside the class reach this only through setQueryTypeAll and setQueryTypePush.
     */
    private void setQueryType(String type) {
        addGetParams("queryType", type);
    }
    
    public void setQueryTypeAll(){
        setQueryType(QUERY_TYPE_ALL);
    }
    
    public void setQueryTypePush(){
        setQueryType(QUERY_TYPE_PUSH);
    }
}
