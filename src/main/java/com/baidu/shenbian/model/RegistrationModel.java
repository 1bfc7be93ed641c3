/*
 * Parses a one-step registration reply: base fields, then the bduss, the captcha string and
 * whether a captcha is needed.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 旧版一步注册的回复：成功时的 bduss；需要验证码时 needvcode 为 "1"，vcodestr 拼在验证码图片地址后。
 */
public class RegistrationModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String bduss;
    private String vcodeStr;
    private boolean needVcode;

    public String getBduss() {
        return bduss;
    }

    public String getVcodeStr() {
        return vcodeStr;
    }

    public boolean isNeedVcode() {
        return needVcode;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        bduss = obj.getString("bduss");
        vcodeStr = obj.getString("vcodestr");
        // Any value other than the exact string "1", null included, means no captcha is needed.
        needVcode = "1".equals(obj.getString("needvcode"));
        return this;
    }
}
