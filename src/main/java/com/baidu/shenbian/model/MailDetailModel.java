/*
 * Holds one message's detail: total, id, sender avatar url, display time, sender name, title and
 * content. parse runs the base parse, copies seven reply keys into these string fields one to one,
 * and writes the avatar value to the log. The getters return the stored strings without
 * formatting.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.MyLog;

import org.json.JSONException;

public class MailDetailModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String mTotal;

    private String mMailId;
    private String mUserAvatarUrl;
    private String mMailTime;
    private String mUserName;
    private String mMailTitle;
    private String mMailContent;

    public void setTotal(String total) {
        this.mTotal = total;
    }

    public String getTotal() {
        return this.mTotal;
    }

    public void setMailId(String mail_id) {
        this.mMailId = mail_id;
    }

    public String getMailId() {
        return this.mMailId;
    }

    public void setUserAvatarUrl(String avatar_url) {
        this.mUserAvatarUrl = avatar_url;
    }

    public String getUserAvatarUrl() {
        return this.mUserAvatarUrl;
    }

    public void setMailTime(String mail_time) {
        this.mMailTime = mail_time;
    }

    public String getMailTime() {
        return this.mMailTime;
    }

    public void setUserName(String user_name) {
        this.mUserName = user_name;
    }

    public String getUserName() {
        return this.mUserName;
    }

    public void setMailTitle(String mail_title) {
        this.mMailTitle = mail_title;
    }

    public String getMailTitle() {
        return this.mMailTitle;
    }

    public void setMailContent(String mail_content) {
        this.mMailContent = mail_content;
    }

    public String getMailContent() {
        return this.mMailContent;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        this.setTotal(obj.getString("total"));
        // Reply keys differ from the field names: "mid" fills the id, "u_head" the avatar url,
        // "time_show" the time, "uname" the name and "content_show" the content.
        this.setMailId(obj.getString("mid"));
        this.setUserAvatarUrl(obj.getString("u_head"));
        this.setMailTime(obj.getString("time_show"));
        this.setUserName(obj.getString("uname"));
        this.setMailTitle(obj.getString("title"));
        this.setMailContent(obj.getString("content_show"));
        
        // The avatar value is read a second time only for this error-level log line and does not
        // change any parsed field.
        MyLog.e("MailDetailModel", "++ getMailDetailModel  U_HEAD[" + obj.getString("u_head") + "]");

        return this;
    }
}
