/*
 * Parses a passport login reply. After the base parse it copies the session tokens and
 * verification-code fields when they are present. It then sets the error message from
 * PassportErrCode for the final error number.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.passport.PassportErrCode;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class PassportLoginModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String mBduss;
    private String mPToken;
    private String mStoken;
    private boolean mIsNeedVcode;
    private String mVcode;

    public String getBduss() {
        return mBduss;
    }

    public String getPToken() {
        return mPToken;
    }

    public String getStoken() {
        return mStoken;
    }

    public boolean isNeedVCode() {
        return mIsNeedVcode;
    }

    public String getVcode() {
        return mVcode;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if (getErrNo() == 0) {
            setErrNo(0);
        }

        if (obj.has("bduss")) {
            mBduss = obj.getString("bduss");
        }
        if (obj.has("ptoken")) {
            mPToken = obj.getString("ptoken");
        }
        if (obj.has("stoken")) {
            mStoken = obj.getString("stoken");
        }
        if (obj.has("needvcode")) {
            // Only the integer 1 means a verification code is needed; 0 or any other number leaves
            // the flag false.
            mIsNeedVcode = obj.getInt("needvcode") == 1 ? true : false;
        }
        if (obj.has("vcodestr")) {
            mVcode = obj.getString("vcodestr");
        }

        // The message is derived last, so it matches the error number left after parsing.
        setErrMsg(PassportErrCode.getErrCodeMsg(getErrNo()));
        return this;
    }
}
