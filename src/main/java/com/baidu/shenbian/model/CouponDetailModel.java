/*
 * Wraps a coupon detail response: after BaseModel reads its shared fields, the coupon array is
 * turned into CouponModel entries.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponDetailModel extends BaseModel{	
	private static final long serialVersionUID = 1L;
	private List<CouponModel> mCouponModelList;
	
	public List<CouponModel> getCouponModelList() {
		return mCouponModelList;
	}

	public void setCouponModelList(List<CouponModel> couponModel) {
		this.mCouponModelList = couponModel;
	}

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray coupon = obj.getJSONArray("coupon");
		// getModelList gives null for an empty array, so getCouponModelList can return null.
		setCouponModelList(CouponModel.getModelList(coupon));
		return this;
	}
}
