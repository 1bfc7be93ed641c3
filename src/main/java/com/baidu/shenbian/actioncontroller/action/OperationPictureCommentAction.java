/*
 * Configures a POST request for the picture comment operation endpoint: setters put userId,
 * pictureId, content and reply ids into requestParams, and setDeleteMethod or setPutMethod stores
 * reMethod as DELETE or PUT.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.passport.PassportHelper;

/**
 * 图片评论操作类
 * 
 *
 */
public class OperationPictureCommentAction extends BaseAction {
    private String mBaseUrl = "";

    public OperationPictureCommentAction() {
        super("", ActionMapList.OPEN_API_OPERATION_PICTRUE_COMMENT[0]);
        // POST is set here, and DELETE or PUT is sent separately as the reMethod parameter.
        setActionHttpPost();
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_OPERATION_PICTRUE_COMMENT[1];
        setUrl(mBaseUrl);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }

    public void setUserId(String userId) {
        requestParams.put("userId", userId);
    }

    public void setPictrueId(String prictueId) {
        requestParams.put("pictureId", prictueId);
    }

    public void setContent(String content) {
        requestParams.put("content", content);
    }

    public void setReplyUserId(String replayUserId) {
        requestParams.put("replyUserId", replayUserId);
    }

    public void setReplayCommentId(String replayCommentId) {
        requestParams.put("replayCommentId", replayCommentId);
    }

    public void setDeleteMethod() {
        requestParams.put("reMethod", "DELETE");
    }

    public void setPutMethod() {
        requestParams.put("reMethod", "PUT");
    }

    /**
     * Fills a sample request with a fixed picture id, the current App.USER_ID, placeholder content
     * and the passport bduss as a GET parameter.
     */
    public void testCase() {
        setPictrueId("d52a2834349b033b4079f36915ce36d3d439bd8b");
        setUserId(App.USER_ID);
        setContent("content_001");
        addGetParams("bduss", PassportHelper.getBduss());
    }
}
