/*
 * Configures a POST request to the share comment endpoint with caching set to 0; the setters pass
 * userId, shareId, content and the reply user and comment ids to addRequestParams.
 */
package com.baidu.shenbian.actioncontroller.action;

public class ShareCommentAction extends BaseAction {

    private String mBaseUrl = "";

    public ShareCommentAction() {
        super("", ActionMapList.OPEN_API_SHARE_COMMENT[0]);
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_SHARE_COMMENT[1];
        setUrl(mBaseUrl);
        setActionHttpPost();
        setCacheMinnute(0);
    }

    /**
     * Each setter here uses addRequestParams rather than addGetParams, unlike list actions such as
     * ShareCommentsAction.
     */
    public void setUserId(final String userId) {
        addRequestParams("userId", userId);
    }

    public void setShareId(final String shareId) {
        addRequestParams("shareId", shareId);
    }

    public void setContent(final String content) {
        addRequestParams("content", content);
    }

    public void setReplyUserId(final String replyUserId) {
        addRequestParams("replyUserId", replyUserId);
    }

    public void setReplyCommentId(final String replyCommentId) {
        addRequestParams("replyCommentId", replyCommentId);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }

}
