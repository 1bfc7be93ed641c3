/*
 * Describes one comment on a picture, filled from a JSON object whose keys all carry the cmt_
 * prefix. parse copies each value straight into a field, except cmt_myself, which becomes a
 * boolean. The static getModelList builds one instance per array element by calling parse, and
 * PicCommentsListModel and PictureModel use it for their cmt_list arrays.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片评论信息
 */
public class PicCommentModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String getCmtid() {
        return mCmtid;
    }

    public void setCmtid(String cmtid) {
        this.mCmtid = cmtid;
    }

    /**
     * Same as getUserId but never null: a missing id comes back as the empty string.
     */
    public String getUserIdForSession() {
        return mUserId == null? "": mUserId;
    }
    
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserHead() {
        return mUserHead;
    }

    public void setUserHead(String userHead) {
        this.mUserHead = userHead;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String name) {
        this.mUserName = name;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    /**
     * The raw cmt_time value, kept beside the display text that setTime receives from
     * cmt_time_show.
     */
    public void setTimeStamp(String timestamp) {
        mTimeStamp = timestamp;
    }
    
    public String getTimeStamp() {
        return mTimeStamp;
    }
    
    public void setIsMySelf(boolean myself) {
        mIsMyself = myself;
    }
    
    public boolean isMySelf() {
        return mIsMyself;
    }
    
    public void setuVip(String uVip) {
        this.uVip = uVip;
    }
    
    public String getuVip() {
        return uVip;
    }
    
    @Override
    public BaseModel parse(BaseJSONObject obj) {
        setCmtid(obj.getString("cmt_fcrid"));
        setUserId(obj.getString("cmt_ufcrid"));
        setuVip(obj.getString("cmt_uvip"));
        setUserHead(obj.getString("cmt_uhead"));
        setUserName(obj.getString("cmt_uname"));
        setComment(obj.getString("cmt_content_show"));
        setTimeStamp(obj.getString("cmt_time"));
        setTime(obj.getString("cmt_time_show"));
        // Only the exact value "1" marks the comment as the viewer's own; an empty value, "0" or
        // any other text gives false.
        if (!Util.isEmpty(obj.getString("cmt_myself")) && obj.getString("cmt_myself").equals("1")) {
            setIsMySelf(true);
        } else {
            setIsMySelf(false); 
        }
        return this;
    }
    
    public static List<PicCommentModel> getModelList(JSONArray array) throws JSONException {
        List<PicCommentModel> list = new ArrayList<PicCommentModel>();
        for (int i = 0, len = array.length(); i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            PicCommentModel model = new PicCommentModel();
            model.parse(sobj);
            list.add(model);
        }
        // An array with no elements yields null rather than an empty list, so callers must check
        // for null before iterating; for example a cmt_list of [] leaves the caller's comment list
        // null.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
    
    // Fields
    private String mCmtid;
    private String mUserId;
    private String mUserHead;
    private String mUserName;
    private String mComment;
    private String mTime;
    private String mTimeStamp;
    private boolean mIsMyself;
    private String uVip;
}
