/*
 * Reads the count of nearby group-buy shops from "coupon_count" into an int, keeping its earlier
 * value, 0 on a new model, when the text is not an integer.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

/**
 * 获取附近团购总数的数据层
 */
public class GetNearbyCouponCountModel extends BaseModel {
    
    private static final long serialVersionUID = 1L;

    /** 团购总数 **/
    private int mCouponShopCount = 0;

    /** 获取团购总数 **/
    public int getCouponShopCount() {
        return mCouponShopCount;
    }
    
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        String shopCount = obj.getString("coupon_count");
        // Only text that passes Util.isInteger is converted, so "12" becomes 12, while "" or "abc"
        // leave the count unchanged.
        if(Util.isInteger(shopCount)){
            mCouponShopCount = new Integer(shopCount);
        }
        return this;
    }

}
