/*
 * Holds a user's profile values as raw strings: name, sex, head image, and the bind and sync flags
 * for the Sina and RenRen accounts. parse lets BaseModel fill its shared fields first. It then
 * copies "u_name", "u_sex", "u_head", "renrenbind", "renrensync", "sinabind" and "sinasync" into
 * the matching setters. The four flags are kept as the text received, so callers must compare the
 * strings themselves. No method here turns a flag into a boolean.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 *
 * @desc 用户信息model
 *
 */
public class UserInfoModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String userSex;
    private String userHead;
    private String isSinaBind;
    private String isRenRenBind;
    private String isSinaSync;
    private String isRenRenSync;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setIsSinaBind(String isSinaBind) {
        this.isSinaBind = isSinaBind;
    }

    public String getIsSinaBind() {
        return isSinaBind;
    }

    public void setIsRenRenBind(String isRenRenBind) {
        this.isRenRenBind = isRenRenBind;
    }

    public String getIsRenRenBind() {
        return isRenRenBind;
    }

    public void setIsSinaSync(String isSinaSync) {
        this.isSinaSync = isSinaSync;
    }

    public String getIsSinaSync() {
        return isSinaSync;
    }

    public void setIsRenRenSync(String isRenRenSync) {
        this.isRenRenSync = isRenRenSync;
    }

    public String getIsRenRenSync() {
        return isRenRenSync;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setUserName(obj.getString("u_name"));
        setUserSex(obj.getString("u_sex"));
        setUserHead(obj.getString("u_head"));
        // The JSON keys are all lower case and differ from the field names, so renaming a key here
        // changes which server field feeds each setter.
        setIsRenRenBind(obj.getString("renrenbind"));
        setIsRenRenSync(obj.getString("renrensync"));
        setIsSinaBind(obj.getString("sinabind"));
        setIsSinaSync(obj.getString("sinasync"));
        return this;
    }
}
