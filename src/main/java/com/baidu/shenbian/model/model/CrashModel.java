/*
 * Models a crash-report response that adds no fields and hands parsing entirely to the base
 * model's parse.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class CrashModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        return super.parse(obj);
    }
}
