/*
 * Stores the error number of a share response and keeps the whole response object so toString can
 * echo it back.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 分享
 */

public class AddShareBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private BaseJSONObject mObj;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        mObj = obj;
        if (obj.hasObject("errorNo"))
            setErrNo(obj.getInteger("errorNo"));

        return this;
    }

    /**
     * Reads mObj, which parse sets, so parse must run first; before that mObj is null.
     */
    @Override
    public String toString() {
        return mObj.toString();
    }

}
