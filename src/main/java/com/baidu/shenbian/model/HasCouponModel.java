/*
 * Stores two raw strings from a reply, the "hascoupon" flag and the shop "count", with no
 * conversion; the class is marked deprecated.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

@Deprecated
public class HasCouponModel extends BaseModel{
    
   
    
    public void setmCount(String mCount) {
        this.mCount = mCount;
    }



    public String getmCount() {
        return mCount;
    }



    public void setmHasCoupon(String mHasCoupon) {
        this.mHasCoupon = mHasCoupon;
    }



    public String getmHasCoupon() {
        return mHasCoupon;
    }



    private static final long serialVersionUID = 1L;
    
    /** 是否有团购**/
    private String mHasCoupon;
    
    /** 团购商户数量 **/
    private String mCount;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Both values are kept exactly as received, and no boolean accessor exists, so callers
        // must read the flag string themselves.
        setmHasCoupon(obj.getString("hascoupon"));
        setmCount(obj.getString("count"));
        return this;
    }

}
