/*
 * Parses extra share details, all kept as strings: name, like, price, coupon time, wait number,
 * service and master. Each is set only when its key is present, so absent keys stay null, and
 * numeric-looking values such as price are not converted.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class ShareExtendModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String name;
    public String like;
    /**
     * Kept as text, so any numeric use needs parsing by the caller, as CommodityModel's
     * isTruePrice does for its own price.
     */
    public String price;
    public String couponTime;
    public String waitNum;
    public String service;
    public String master;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        if (obj.hasObject("like")) {
            like = obj.getString("like");
        }
        if (obj.hasObject("price")) {
            price = obj.getString("price");
        }
        if (obj.hasObject("couponTime")) {
            couponTime = obj.getString("couponTime");
        }
        if (obj.hasObject("waitNum")) {
            waitNum = obj.getString("waitNum");
        }
        if (obj.hasObject("service")) {
            service = obj.getString("service");
        }
        if (obj.hasObject("master")) {
            master = obj.getString("master");
        }
        if (obj.hasObject("name")) {
            name = obj.getString("name");
        }
        return this;
    }
}
