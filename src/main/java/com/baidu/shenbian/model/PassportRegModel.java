/*
 * Parses a passport registration reply. It keeps the three tokens when they are present and looks
 * up the error message for the final error number.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.passport.PassportErrCode;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class PassportRegModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String mBduss;
    private String mPToken;
    private String mStoken;

    public String getBduss() {
        return mBduss;
    }

    public String getPToken() {
        return mPToken;
    }

    public String getStoken() {
        return mStoken;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Error number 110000 is rewritten to 0 before the message lookup at the end. As a result,
        // the stored number and the message both correspond to 0, not 110000.
        if (getErrNo() == 110000) {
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
        setErrMsg(PassportErrCode.getErrCodeMsg(getErrNo()));
        return this;
    }
}
