/*
 * Collects a user's id, unread message count, phone and four account-linking flags for two social
 * services from a server reply. parse runs the base parse, then turns the "sinasync", "sinabind",
 * "renrensync" and "renrenbind" strings into booleans. The remaining values are copied as plain
 * strings. The getters return whatever the last parse or setter stored.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class GetUserIdModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String userId;
    /**
     * Each of these four flags is true only when its reply value is exactly "1".
     */
    private boolean sinaSync;
    private boolean sinaBind;
    private boolean renrenSync;
    private boolean renrenBind;
    private String msgTotalNum;// 未读消息数

    public String getMsgTotalNum() {
        return msgTotalNum;
    }

    public void setMsgTotalNum(String msgTotalNum) {
        this.msgTotalNum = msgTotalNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSinaSync(boolean sinaSync) {
        this.sinaSync = sinaSync;
    }

    public void setSinaBind(boolean sinaBind) {
        this.sinaBind = sinaBind;
    }

    public boolean isSinaSync() {
        return sinaSync;
    }

    public boolean isSinaBound() {
        return sinaBind;
    }

    public boolean isRenrenBind() {
        return renrenBind;
    }

    public void setRenrenBind(boolean renrenBind) {
        this.renrenBind = renrenBind;
    }

    public boolean isRenrenSync() {
        return renrenSync;
    }

    public void setRenrenSync(boolean renrenSync) {
        this.renrenSync = renrenSync;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        setUserId(obj.getString("u_fcrid"));

        String sinaSync = obj.getString("sinasync");
        // Empty values become "0" before the comparison, so only "1" yields true; for example, ""
        // and "2" both give false.
        if (Util.isEmpty(sinaSync)) {
            sinaSync = "0";
        }
        String sinaBind = obj.getString("sinabind");
        if (Util.isEmpty(sinaBind)) {
            sinaBind = "0";
        }
        setSinaSync(sinaSync.equals("1"));
        setSinaBind(sinaBind.equals("1"));

        // Uses the same defaulting as the first service's flags, so a missing or empty value means
        // false.
        String renrenSync = obj.getString("renrensync");
        if (Util.isEmpty(renrenSync)) {
            renrenSync = "0";
        }
        String renrenBind = obj.getString("renrenbind");
        if (Util.isEmpty(renrenBind)) {
            renrenBind = "0";
        }
        setRenrenSync(renrenSync.equals("1"));
        setRenrenBind(renrenBind.equals("1"));

        setUserId(obj.getString("u_fcrid"));
        setMsgTotalNum(obj.getString("msg_total"));
        setPhone(obj.getString("phone"));

        return this;
    }

    /** 用户手机号 **/
    private String mPhone;

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

}
