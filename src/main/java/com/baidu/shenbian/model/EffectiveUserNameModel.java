/*
 * Parses the reply that suggests a username: base fields through super.parse, then the single name
 * string.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * effective_username（getbaiduname）的回复：服务器给出的可用用户名 "name"。
 */
public class EffectiveUserNameModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Read after super.parse whatever error code that found, so callers check the code before
        // trusting name.
        name = obj.getString("name");
        return this;
    }
}
