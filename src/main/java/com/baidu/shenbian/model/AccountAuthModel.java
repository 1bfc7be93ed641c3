/*
 * Holds an account's binding state, the bduss and mkey strings, and the share platform user's
 * nickname, sex, avatar URL and platform name, each filled through plain setters and read back
 * through getters. The binding flag can be set from a boolean or from a string flag, and the sex
 * can be read as raw text or as an int with a fallback.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.Util;

public class AccountAuthModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * 是否绑定帐号
     */
    private boolean mIsBound;
    private String mBduss;
    private String mMKey;
    /**
     * 分享平台用户昵称
     */
    private String mOsNickName;
    /**
     * 分享平台用户性别
     */
    private String mOsUserSex;
    /**
     * 分享平台用户头像地址
     */
    private String mOsUserAvatarUrl;
    /**
     * 分享平台名称
     */
    private String mOsType;

    public boolean isBound() {
        return mIsBound;
    }

    public void setIsBound(boolean isbound) {
        mIsBound = isbound;
    }

    /**
     * Only the exact string "1" counts as bound; "0", "true" or "" all leave the flag false.
     */
    public void setIsBound(String isbound){
        if(isbound.equals("1")){
            mIsBound = true;
        }else{
            mIsBound = false;
        }
    }

    public String getBduss() {
        return mBduss;
    }

    public void setBduss(String bduss) {
        mBduss = bduss;
    }

    public String getMKey() {
        return mMKey;
    }

    public void setMKey(String mkey) {
        mMKey = mkey;
    }

    public String getNickName() {
        return mOsNickName;
    }

    public void setNickName(String name) {
        mOsNickName = name;
    }

    public String getUserSex() {
        return mOsUserSex;
    }

    /**
     * Parses the stored sex text when Util.isInteger accepts it, so "2" gives 2, while null or
     * "abc" falls back to 1.
     */
    public int getIntUserSex(){
        int sex = 1;//默认男
        if(Util.isInteger(mOsUserSex)){
            sex = Integer.parseInt(mOsUserSex);
        }
        return sex;
    }

    public void setUserSex(String sex) {
        mOsUserSex = sex;
    }

    public String getUserAvatar() {
        return mOsUserAvatarUrl;
    }

    public void setUserAvatarUrl(String url) {
        mOsUserAvatarUrl = url;
    }

    public String getOsType() {
        return mOsType;
    }

    public void setOsType(String type) {
        mOsType = type;
    }

    /**
     * Builds one "label: value" line per field, each ending in a newline; unset fields print as
     * "null", and the nickname line is labelled osUserName.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("isBound: " + (mIsBound ? "bound" : "unbound")
                + "\n");
        builder.append("bduss: " + mBduss + "\n");
        builder.append("mKey: " + mMKey + "\n");
        builder.append("osUserName: " + mOsNickName + "\n");
        builder.append("osUserSex: " + mOsUserSex + "\n");
        builder.append("osUserAvatarUrl: " + mOsUserAvatarUrl + "\n");
        builder.append("osType: " + mOsType + "\n");
        return builder.toString();
    }

}
