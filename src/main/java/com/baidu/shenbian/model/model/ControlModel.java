/*
 * Parses a control response carrying an addShop flag, read with getBooleanFromInt after the base
 * parse and left false when the key is absent.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class ControlModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public boolean addShop = false;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if (obj.hasObject("addShop")) {
            addShop = obj.getBooleanFromInt("addShop");
        }
        return this;
    }
}
