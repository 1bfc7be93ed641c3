/*
 * Reads the header data of a follow list: the user id string "u_fcrids", the "label" type text, a
 * list of user entries from "userList", and an "attentAll" flag. The user entries are built by
 * AttentionHeadviewUserModel.getModelList, one per array item.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttentionHeadviewModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Null when "userList" is absent or null, and also when the array is empty, since getModelList
     * returns null for an empty list.
     */
    private List<AttentionHeadviewUserModel> mUserInfo;

    private String mUserFcrids;

    private String mUserType;

    private boolean mAttentAll;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        setUserFcrids(obj.getString("u_fcrids"));

        if (!obj.isNull("userList")) {
            JSONArray pictures = obj.getJSONArray("userList");
            setUserInfo(AttentionHeadviewUserModel.getModelList(pictures));
        }

        setUserType(obj.getString("label"));

        if (!obj.isNull("userList")) {
            // Only "1" sets the flag; it is read only when "userList" is present, and otherwise
            // stays false on a fresh model.
            setAttentAll("1".equals(obj.getString("attentAll")));
        }

        return this;

    }

    public void setUserInfo(List<AttentionHeadviewUserModel> mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public List<AttentionHeadviewUserModel> getUserInfo() {
        return mUserInfo;
    }

    public void setUserFcrids(String mUserFcrids) {
        this.mUserFcrids = mUserFcrids;
    }

    public String getUserFcrids() {
        return mUserFcrids;
    }

    public void setUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setAttentAll(boolean mAttentAll) {
        this.mAttentAll = mAttentAll;
    }

    public boolean getAttentAll() {
        return mAttentAll;
    }

}
