package com.baidu.shenbian.actioncontroller.action;

/**
 * A single comment, with its id appended to the path. It is never cached.
 */
public class CommentAction extends BaseAction {
    private String mBaseUrl = "";

    public CommentAction(String commentId) {
        super("", ActionMapList.OPEN_API_COMMENT[0]);
        // The id is appended as it is, without URL encoding; a null id becomes the text "null".
        mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_COMMENT[1] + commentId;
        setCacheMinnute(0);
        setUrl(mBaseUrl);
    }

    @Override
    public boolean isVIAPI() {
        return true;
    }
}
