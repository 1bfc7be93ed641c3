/*
 * Builds a comment-list page. parse() turns the "comment" array into BaseCommentModel items and
 * flags whether any of them belongs to the current user. It then reads the picture path and the
 * comment total as strings.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 所有更多评论的列表共用Model
 */
public class MoreCommentDetailListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String picPath;
    private String cmtTotal;
    private List<BaseCommentModel> al;
    private BaseCommentModel myCommentModel;


    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getCmtTotal() {
        return cmtTotal;
    }

    public void setCmtTotal(String cmtTotal) {
        this.cmtTotal = cmtTotal;
    }

    public List<BaseCommentModel> getAl() {
        return al;
    }

    public void setAl(List<BaseCommentModel> al) {
        this.al = al;
    }
    
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if (!obj.isNull("comment")) {
            obj.get("comment");
            JSONArray albcomment = obj.getJSONArray("comment");
            List<BaseCommentModel> al = BaseCommentModel.getModelList(albcomment);
            setAl(al);
        }

        // The scan reads the list through getAl(), so a list set earlier is still scanned when
        // "comment" is null. The flag is only ever set to true here, never reset, and the loop
        // keeps going after the first match.
        List<BaseCommentModel> comments = getAl();
        if(null != comments && comments.size()!=0){
            for(int i=0;i<comments.size();i++){
                if(comments.get(i).getCmtIsMine()){
                    //说明有自己的评论
                    setHasMyComment(true);
                }
            }
        }
        
        setPicPath(obj.getString("pic_path"));
        setCmtTotal(obj.getString("cmt_total"));

        return this;
    }

    /**
     * Starts false and becomes true in parse() when any comment reports getCmtIsMine().
     * myCommentModel is not filled by parse() and only changes through its setter.
     */
    private boolean hasMyComment = false;
    public void setHasMyComment(boolean hasMyComment) {
        this.hasMyComment = hasMyComment;
    }

    public boolean isHasMyComment() {
        return hasMyComment;
    }
    
    public void setMyCommentModel(BaseCommentModel myCommentModel) {
        this.myCommentModel = myCommentModel;
    }
    
    public BaseCommentModel getMyCommentModel() {
        return myCommentModel;
    }
}
