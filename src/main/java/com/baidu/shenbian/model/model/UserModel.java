/*
 * Fills a user from a nested JSON object key by key. Each field is set only when hasObject reports
 * its key, so an absent key keeps the field's previous value: null for strings, 0 for ints and
 * false for isAttention on a new model. Counts other than attentionTotal are ints read with
 * getInteger, while attentionTotal and the two times stay strings.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 用户（开放接口的 "User" 对象），与 ShopModel 一样用公有字段，键名与字段名相同，
 * 只有 badgeTotle 读自 "badgeTotal"，isAttention 为整数 1/0。
 */
public class UserModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String nickName;
    public String headUrl;
    public String coverUrl;
    public String address;
    public String mobilePhone;
    public String registerTime;
    public String shareTime;
    public String attentionTotal;
    public int gradeId;
    public int mammon;
    public int collectCommodityTotal;
    /**
     * The field name and its JSON key "badgeTotal" differ, so keep them paired if either one
     * changes.
     */
    public int badgeTotle;
    /** 当前登录用户是否已关注此用户 **/
    public boolean isAttention;

    /**
     * Does not call super.parse: the object is nested and carries no error code.
     */
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // The hasObject guards also let parse run again on the same model and update only the keys
        // a later object sends.
        if (obj.hasObject("id")) {
            id = obj.getString("id");
        }
        if (obj.hasObject("userName")) {
            userName = obj.getString("userName");
        }
        if (obj.hasObject("nickName")) {
            nickName = obj.getString("nickName");
        }
        if (obj.hasObject("headUrl")) {
            headUrl = obj.getString("headUrl");
        }
        if (obj.hasObject("coverUrl")) {
            coverUrl = obj.getString("coverUrl");
        }
        if (obj.hasObject("address")) {
            address = obj.getString("address");
        }
        if (obj.hasObject("mobilePhone")) {
            mobilePhone = obj.getString("mobilePhone");
        }
        if (obj.hasObject("registerTime")) {
            registerTime = obj.getString("registerTime");
        }
        if (obj.hasObject("shareTime")) {
            shareTime = obj.getString("shareTime");
        }
        if (obj.hasObject("attentionTotal")) {
            attentionTotal = obj.getString("attentionTotal");
        }
        if (obj.hasObject("gradeId")) {
            gradeId = obj.getInteger("gradeId");
        }
        if (obj.hasObject("mammon")) {
            mammon = obj.getInteger("mammon");
        }
        if (obj.hasObject("collectCommodityTotal")) {
            collectCommodityTotal = obj.getInteger("collectCommodityTotal");
        }
        if (obj.hasObject("badgeTotal")) {
            badgeTotle = obj.getInteger("badgeTotal");
        }
        if (obj.hasObject("isAttention")) {
            // Read through getBooleanFromInt as an integer flag, not as a JSON boolean.
            isAttention = obj.getBooleanFromInt("isAttention");
        }
        return this;
    }
}
