/*
 * Configures a request that lists the comments on a share, with caching set to 0; setShareId adds
 * the share id as a GET parameter.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ShareCommentsAction extends BaseAction {

    private String mBaseUrl = "";

    public ShareCommentsAction() {
        super("", ActionMapList.OPEN_API_SHARE_COMMENTS[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHARE_COMMENTS[1];
        setUrl(mBaseUrl);
        setCacheMinnute(0);
    }
    
    
    @Override
    public boolean isVIAPI() {
        return true;
    }

    public void setShareId(final String id) {
        addGetParams("shareId", id);
    }

}
