/*
 * Carries a picture's comment count and comment list, which parse reads from cmt_total and
 * cmt_list after the base parse has run.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片评论列表
 */
public class PicCommentsListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public int getTotalOfComments() {
        return mTotalOfComments;
    }

    public void setTotalOfComments(int total) {
        this.mTotalOfComments = total;
    }

    /**
     * Text that Util.isInteger rejects becomes 0 instead of an error: "12" gives 12, while "" or
     * "12a" gives 0.
     */
    public void setTotalOfComments(String total) {
        if (Util.isInteger(total)) {
            mTotalOfComments = Integer.parseInt(total);
        } else {
            mTotalOfComments = 0;
        }
    }

    public List<PicCommentModel> getComments() {
        return mComments;
    }
    
    public void setComments(List<PicCommentModel> comments) {
        mComments = comments;
    }
    
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setTotalOfComments(obj.getString("cmt_total"));
        // When cmt_list is absent or null the previous comments stay; an empty array sets them to
        // null through getModelList.
        if (!obj.isNull("cmt_list")) {
            JSONArray jcomments = obj.getJSONArray("cmt_list");
            setComments(PicCommentModel.getModelList(jcomments));
        }
        return this;
    }
    
    // Fields
    private int mTotalOfComments;
    private List<PicCommentModel> mComments;
}
