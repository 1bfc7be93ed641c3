/*
 * Maps one coupon JSON object to its id, title, logo image and remaining days, all kept as
 * strings. getModelList turns a JSON array into a list of these models.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 品牌优惠券实体类
 *
 */
public class ChainCouponModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	
	/** 编号*/
	private String couponID;
	
	/** 标题*/
	private String couponTitle;
	
	/** 图标*/
	private String couponImg;
	
	/** 剩余天数*/
	private String couponRemainderDays;

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponImg() {
		return couponImg;
	}

	public void setCouponImg(String couponImg) {
		this.couponImg = couponImg;
	}

	public String getCouponRemainderDays() {
		return couponRemainderDays;
	}

	public void setCouponRemainderDays(String couponRemainderDays) {
		this.couponRemainderDays = couponRemainderDays;
	}
	
	public ChainCouponModel() {
	}
	
	/**
	 * Runs BaseModel.parse, then copies fcrid, coupon_logo, coupon_title and remainder_days
	 * through the setters, and returns this.
	 */
	public BaseModel parse(BaseJSONObject baJsonObject) throws JSONException {
		super.parse(baJsonObject);
		this.setCouponID(baJsonObject.getString("fcrid"));
		this.setCouponImg(baJsonObject.getString("coupon_logo"));
		this.setCouponTitle(baJsonObject.getString("coupon_title"));
		this.setCouponRemainderDays(baJsonObject.getString("remainder_days"));

		return this;
	}

	/**
	 * Builds one model per array element, keeping the array's order. An array with zero elements
	 * returns null instead of an empty list, and ChainCouponListModel.parse stores that null as
	 * is. An element that is not an object throws JSONException.
	 */
	public static ArrayList<ChainCouponModel> getModelList(JSONArray jArray)
			throws JSONException {
		ArrayList<ChainCouponModel> list = new ArrayList<ChainCouponModel>();
		JSONObject jObject;
		BaseJSONObject baJsonObject;
		ChainCouponModel csil;
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			jObject = jArray.getJSONObject(i);
			baJsonObject = new BaseJSONObject(jObject);
			csil = new ChainCouponModel();
			csil.parse(baJsonObject);
			list.add(csil);
		}
		if (list.isEmpty())
			list = null;
		return list;
	}
}
