/*
 * Configures a request for a user's collections by appending the user id directly to the endpoint
 * path.
 */
package com.baidu.shenbian.actioncontroller.action;

public class MyCollectsAction extends BaseAction {
    public static final int SORT_TYPE_NEW = 0;
    public static final int SORT_TYPE_NEAR = 1;
    private String mBaseUrl = "";

    public MyCollectsAction(String userId) {
        super("", ActionMapList.OPEN_API_MY_COLLECTS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_MY_COLLECTS[1];
        // The id is joined with no separator, so a null id ends the URL with the text "null".
        this.setUrl(mBaseUrl + userId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
