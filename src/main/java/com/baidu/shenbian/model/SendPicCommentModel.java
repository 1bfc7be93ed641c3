/*
 * Holds the reply to posting a comment on a picture. After BaseModel.parse, it copies cmt_fcrid,
 * cmt_uvip, cmt_uname, cmt_uhead, cmt_time_show and cmt_time into string fields and returns
 * itself. No value is converted or checked.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 发送点评图片请求实体
 */
public class SendPicCommentModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    private String commentId;
    private String userName;
    private String userAvatar;
    /**
     * cmtTime is filled from cmt_time_show, while cmtTimeStamp below is filled from cmt_time. The
     * two come from different keys and may differ in format.
     */
    private String cmtTime;
    private String uVip;
    private String cmtTimeStamp;

    public void setCommentId(String commentId)
    {
        this.commentId = commentId;
    }

    public String getCommentId()
    {
        return commentId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserAvatar()
    {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar)
    {
        this.userAvatar = userAvatar;
    }

    public String getCmtTime()
    {
        return cmtTime;
    }

    public void setCmtTime(String commentTime)
    {
        this.cmtTime = commentTime;
    }

    public String getCmtTimeStamp()
    {
        return cmtTimeStamp;
    }

    public void setCmtTimeStamp(String cmtTimeStamp)
    {
        this.cmtTimeStamp = cmtTimeStamp;
    }

    public void setuVip(String uVip)
    {
        this.uVip = uVip;
    }

    public String getuVip()
    {
        return uVip;
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {
        // The base parse runs first, so any state BaseModel sets from the same object is in place
        // before the comment fields are read.
        super.parse(jsonObj);

        setCommentId(jsonObj.getString("cmt_fcrid"));
        setuVip(jsonObj.getString("cmt_uvip"));
        setUserName(jsonObj.getString("cmt_uname"));
        setUserAvatar(jsonObj.getString("cmt_uhead"));
        setCmtTime(jsonObj.getString("cmt_time_show"));
        setCmtTimeStamp(jsonObj.getString("cmt_time"));
        return this;
    }
}
