/*
 * Parses a comment on a share with its id, raw and display content, display time, creation time
 * and author. The author model exists before parsing, so a missing "User" key leaves an empty
 * UserModel rather than null.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class ShareCommentModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public int id;
    public String showContent;
    public String showTime;
    public String content;
    /**
     * Read with getLong, unlike the int times of CommentModel.
     */
    public long createTime;
    public UserModel userModel = new UserModel();

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        if (obj.hasObject("id")) {
            id = obj.getInteger("id");
        }

        if (obj.hasObject("content")) {
            content = obj.getString("content");
        }

        if (obj.hasObject("showContent")) {
            showContent = obj.getString("showContent");
        }
        
        if (obj.hasObject("showTime")) {
            showTime = obj.getString("showTime");
        }
        
        if (obj.hasObject("createTime")) {
            createTime = obj.getLong("createTime");
        }

        if (obj.hasObject("User")) {
            userModel.parse(new BaseJSONObject(obj.getJSONObject("User")));
        }
        return this;
    }
}
