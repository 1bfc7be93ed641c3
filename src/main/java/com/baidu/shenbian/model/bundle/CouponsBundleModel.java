/*
 * Parses a coupon list response: the error number, the total count and the "list" array, which
 * getCouponList converts to CouponModel items.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CouponModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public int total;// 优惠券总数

	/**
	 * Null until parse sees a "list" key, and null again after it if that array is empty.
	 */
	public ArrayList<CouponModel> list;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		JSONArray couponListJSONArray;

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("total"))
			total = obj.getInteger("total");

		if (obj.hasObject("list")) {
			couponListJSONArray = obj.getJSONArray("list");
			list = getCouponList(couponListJSONArray);

		}

		return this;
	}

    /**
     * Declared to return an ArrayList, so parse can assign the result without a cast.
     */
    public ArrayList<CouponModel> getCouponList(JSONArray array)
            throws JSONException {
        ArrayList<CouponModel> list = new ArrayList<CouponModel>();// 定义一个list存放解析出来的数据
        for (int i = 0; i < array.length(); i++) {

            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            CouponModel model = new CouponModel();
            model.parse(sobj);
            list.add(model);
        }
        // Zero coupons give null, not an empty list, so callers must null-check list.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

}
