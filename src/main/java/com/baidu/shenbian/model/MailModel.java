/*
 * Holds one in-box mail entry built from a JSON object. parse() runs the base class's parse first,
 * then copies the mid, read, u_head, time_show, uname, title and content keys into the private
 * fields through the setters. The static getModelList() applies that parse to each element of a
 * JSONArray. The string overload of setIsRead() turns the server flag into a boolean, and
 * setAbstract() cleans the content text as it stores it.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 站内信 item 内容
 * 
 */
public class MailModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String            mMailId;         // 用于标记站内信
    private boolean           mIsRead;         // true：已读，false：未读
    private String            mUserAvatar;     // 发信人头像
    private String            mTime;           // 时间
    private String            mUserName;       // 发信人用户名
    private String            mTitle;          // 标题
    private String            mAbstract;       // 概要

    public String getMailId() {
        return mMailId;
    }

    public void setMailId(String id) {
        mMailId = id;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }
    
    /**
     * Only the exact string "1" marks the mail as read, so "1" gives true while "0", "2", "true"
     * or an empty string give false. A null argument throws NullPointerException, because equals
     * is called on it.
     */
    public void setIsRead(String isRead){
        if(isRead.equals("1")){
            mIsRead = true;
        }else{
            mIsRead = false;
        }
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String avatar) {
        mUserAvatar = avatar;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String name) {
        mUserName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAbstract() {
        return mAbstract;
    }

    public void setAbstract(String mailabstract) {
        mAbstract = mailabstract;
        
        // The emptiness check keeps replaceAll from being called on a null abstract. The two
        // replacements then remove every occurrence of the two-character sequences "/n" and "/r",
        // which hold no regex metacharacters.
        if (!Util.isEmpty(mAbstract)) {
            mAbstract = mAbstract.replaceAll("/n", "");
            mAbstract = mAbstract.replaceAll("/r", "");
        }
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        
        // None of these getString calls is guarded by has(), so all seven keys are read on every
        // parse, in this order.
        setMailId(obj.getString("mid"));
        setIsRead(obj.getString("read"));
        setUserAvatar(obj.getString("u_head"));
        setTime(obj.getString("time_show"));
        setUserName(obj.getString("uname"));
        setTitle(obj.getString("title"));
        setAbstract(obj.getString("content"));
        return this;
    }

    /**
     * 根据json串得到对应列表
     * 
     * @param array
     *            JSONArray
     * @return MailModel list
     * @throws JSONException
     */
    public static List<MailModel> getModelList(JSONArray array)
            throws JSONException {
        // Elements are parsed in array order, so list index i matches array index i. A
        // JSONException from any element aborts the whole call.
        List<MailModel> list = new ArrayList<MailModel>();

        int len = array.length();
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            MailModel model = new MailModel();
            model.parse(sobj);

            list.add(model);
        }

        // An empty array yields null rather than an empty list, so callers must check for null
        // before iterating. For example, length 0 gives null and length 2 gives a two-item list.
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }

}
