/*
 * Reads a user summary from the same JSON level as its enclosing reply. The id and vip flag live
 * in this class, while name and portrait go through the inherited UserInfoModel accessors, so
 * getName and getUserName return the same value.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

/**
 * 用户摘要（id、名字、头像、vip标记），从图片或投票回复的同一层读取 u_fcrid、u_name、u_head、u_vip。
 * 名字和头像存放在 UserInfoModel 的 userName、userHead 中。
 */
public class BaseUserInfoModel extends UserInfoModel {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uVip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Alias of getUserName; both read the same inherited value.
     */
    public String getName() {
        return getUserName();
    }

    public void setName(String name) {
        setUserName(name);
    }

    public String getPortraitUrl() {
        return getUserHead();
    }

    public void setPortraitUrl(String portraitUrl) {
        setUserHead(portraitUrl);
    }

    /**
     * Kept as the raw u_vip string; no conversion to a flag is done here.
     */
    public String getUVip() {
        return uVip;
    }

    public void setUVip(String uVip) {
        this.uVip = uVip;
    }

    /**
     * 不调用 super.parse：用户字段与外层模型同层，错误码由外层模型读取。
     */
    @Override
    public BaseModel parse(BaseJSONObject obj) {
        setId(obj.getString("u_fcrid"));
        setName(obj.getString("u_name"));
        setPortraitUrl(obj.getString("u_head"));
        setUVip(obj.getString("u_vip"));
        return this;
    }
}
