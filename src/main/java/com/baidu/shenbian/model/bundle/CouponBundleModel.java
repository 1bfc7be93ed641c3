/*
 * Reads the error number and a single "Coupon" object, parsing it into the preallocated Coupon
 * field, which stays a blank CouponModel when the key is missing.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CouponModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public CouponModel Coupon = new CouponModel();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("Coupon")) {
			JSONObject tempObj = obj.getJSONObject("Coupon");
			Coupon.parse(new BaseJSONObject(tempObj));
		}

		return this;
	}
}
