/*
 * Represents one picture, built from a JSON object that holds the picture fields, the poster's
 * user fields and an optional embedded comment list. parse fills a BaseUserInfoModel from the same
 * object, so the user keys sit beside the cp_ keys instead of in a nested object. The static
 * getModelList applies parse to each array element in order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
    public String getPicId() {
        return id;
    }
    
    /**
     * Null-free variant of getPicId: a missing id gives the empty string.
     */
    public String getPicIdForSession() {
        return id == null ? "" : id;
    }
    
    public void setPicId(String id) {
        this.id = id;
    }
    
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public String getVote() {
        return vote;
    }
    
    public void setVote(String vote) {
        this.vote = vote;
    }
    
    public BaseUserInfoModel getUser() {
        return user;
    }
    
    public void setUser(BaseUserInfoModel user) {
        this.user = user;
    }
    
    public boolean isVoted() {
        return isVoted;
    }
    
    public void setIsVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public void setCmtCount(int cmtCount) {
        this.cmtCount = cmtCount;
    }
    
    /**
     * Non-integer text is ignored and the previous count is kept, so "7" sets 7 but "" leaves the
     * default 0 or an earlier value.
     */
    public void setCmtCount(String cmtCount) {
        if (Util.isInteger(cmtCount)) {
            this.cmtCount = Integer.parseInt(cmtCount);
        }
    }
    
    public int getCmtCount() {
        return cmtCount;
    }
    
    public void setCmtList(List<PicCommentModel> cmtList) {
        this.cmtList = cmtList;
    }
    
    public List<PicCommentModel> getCmtList() {
        return cmtList;
    }
    
    /**
     * parse never touches this flag; it stays false unless a caller sets it.
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        setPicId(obj.getString("cp_fcrid"));
        setComment(obj.getString("c_detail"));
        setVote(obj.getString("cp_vote"));
        
        BaseUserInfoModel user = new BaseUserInfoModel();
        user.parse(obj);
        setUser(user);
        
        // A null or absent is_voted leaves isVoted unchanged; any other value except the exact
        // string "0" counts as voted, so "2" gives true.
        if (!obj.isNull("is_voted")) {
            if (!obj.getString("is_voted").equals("0")) {
                setIsVoted(true);
            } else {
                setIsVoted(false);
            }
        }
        
        setTime(obj.getString("length_time"));
        setCmtCount(obj.getString("cmt_total"));
        // Comments are optional; when cmt_list is present but empty, getModelList returns null and
        // cmtList becomes null.
        if (!obj.isNull("cmt_list")) {
            JSONArray comments = obj.getJSONArray("cmt_list");
            setCmtList(PicCommentModel.getModelList(comments));
        }
        return this;
    }
    
    public static List<PictureModel> getModelList(JSONArray array) throws JSONException {
        List<PictureModel> list = new ArrayList<PictureModel>();
        for (int i = 0, len = array.length(); i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            PictureModel model = new PictureModel();
            model.parse(sobj);
            list.add(model);
        }
        // Empty input gives null, not an empty list, so callers must check for null.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
    
    // Fields
    private String id;
    private String comment;
    private String vote;
    private boolean isVoted;
    private BaseUserInfoModel user;
    private String time;
    private int cmtCount;
    private List<PicCommentModel> cmtList;
    private boolean isEmpty = false;
}
