/*
 * Holds login result values: user id, user name, a bduss string and the verification-code fields.
 * parse only runs the base parse, so these fields change only through their setters.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class LoginModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String userName;
    private String bduss;
    /**
     * Defaults to "0", so hasNeedVcode() is false until a setter changes it.
     */
    private String needvcode = "0";
    private String vcodestr = "";
    
    public String getNeedvcode() {
        return needvcode;
    }
    
    public boolean hasNeedVcode(){
        // An empty value is treated as needing a code: "" gives true, "1" gives true, and "0"
        // gives false.
        return Util.isEmpty(needvcode) ? true : needvcode.equals("1");
    }

    public void setNeedvcode(String needvcode) {
        this.needvcode = needvcode;
    }
    
    public String getVcodestr() {
        return vcodestr;
    }

    public void setVcodestr(String vcodestr) {
        this.vcodestr = vcodestr;
    }
    
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        return this;
    }

}
