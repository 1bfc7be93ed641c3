/*
 * Parses a paged comment reply whose keys use camelCase, unlike the cmt_ keys in PicCommentModel.
 * parse sets each field only when its key is present, so absent keys leave the defaults: totle 0,
 * hasMore false and commentList an empty list. Each list element becomes a CommentModel, which in
 * turn builds a UserModel from its nested User object.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicCommentsModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
    public int totle;
    public boolean hasMore;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // The error number is set only when errorNo is present, and super.parse is not called
        // here.
        if (obj.has("errorNo")) {
            this.setErrNo(obj.getInt("errorNo"));
        }
        if (obj.has("total")) {
            this.totle = obj.getInt("total");
        }
        if (obj.has("hasMore")) {
            this.hasMore = obj.getBooleanFromInt("hasMore");
        }
        if (obj.has("list") && !obj.isNull("list")) {
            JSONArray list = obj.optJSONArray("list");
            // The cast holds because getModelList builds an ArrayList, but an empty array returns
            // null, so commentList can become null after starting as an empty list.
            commentList = (ArrayList<CommentModel>) this.getModelList(list);
        }
        return this;
    }

    /**
     * An instance method rather than static, because CommentModel is an inner class and each new
     * CommentModel needs this enclosing instance.
     */
    public List<CommentModel> getModelList(JSONArray array) throws JSONException {
        List<CommentModel> list = new ArrayList<CommentModel>();
        for (int i = 0, len = array.length(); i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            CommentModel model = new CommentModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

    /**
     * Non-static inner class, so instances can only be created through a PicCommentsModel object.
     */
    public class CommentModel extends BaseModel {

        private static final long serialVersionUID = 1L;
        public String id;
        public String content;
        public String createTime;
        public UserModel userModel;
        public String showTime;
        public String showContent;

        @Override
        public BaseModel parse(BaseJSONObject obj) throws JSONException {
            if (obj.has("id")) {
                this.id = obj.getString("id");
            }
            if (obj.has("content")) {
                this.content = obj.getString("content");
            }
            if (obj.has("createTime")) {
                this.createTime = obj.getString("createTime");
            }
            if (obj.has("User")) {
                JSONObject jsonObject = obj.getJSONObject("User");
                UserModel userModel = new UserModel();
                userModel.parse(new BaseJSONObject(jsonObject));
                this.userModel = userModel;
            }
            if (obj.has("showTime")) {
                this.showTime = obj.getString("showTime");
            }
            if (obj.has("showContent")) {
                this.showContent = obj.getString("showContent");
            }
            return this;
        }

    }
}
