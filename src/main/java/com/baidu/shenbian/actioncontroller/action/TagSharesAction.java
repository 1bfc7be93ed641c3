/*
 * Configures a request for shares filtered by tag or by user: setTagId and setUserId each add
 * their id and set queryType to Tag or User.
 */
package com.baidu.shenbian.actioncontroller.action;

public class TagSharesAction extends BaseAction{
    private final static String QUERY_TYPE_TAG = "Tag";
    private final static String QUERY_TYPE_USER = "User";
    private String mBaseUrl = "";
    public TagSharesAction() {
        super("", ActionMapList.OPEN_API_TAG_SHARES[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_TAG_SHARES[1];
        setUrl(mBaseUrl);
    }
    
    @Override
    public boolean isVIAPI() {
        return true;
    }


    /**
     * Calling both setters adds queryType twice with different values, so use only one of them per
     * request.
     */
    public void setUserId(final String id) {
        addGetParams("userId", id);
        setQueryTypeUser();
    }
    public void setTagId(final String id) {
        addGetParams("tagId", id);
        setQueryTypeTag();
    }   
    private void setQueryTypeUser() {
        addGetParams("queryType",QUERY_TYPE_USER);
    }
    private void setQueryTypeTag() {
        addGetParams("queryType",QUERY_TYPE_TAG);
    }
    
}
