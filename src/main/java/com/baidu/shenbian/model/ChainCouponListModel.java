/*
 * Holds one page of chain coupons parsed from coupon_list, together with the has_more flag and the
 * total count used for paging.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 品牌优惠券列表Model
 */
public class ChainCouponListModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list. parse replaces it with null when coupon_list is an empty array,
	 * because getModelList returns null then. If the key is missing or null, the empty list stays.
	 */
	private ArrayList<ChainCouponModel> al = new ArrayList<ChainCouponModel>();
	
	private String mHasMore;	//记录是否还有更多   1为还有更多， 0为没有更多
	private int mTotle = 0;		//记录总数
	
	public ChainCouponListModel() {
		super();
	}
	
	@Override
	public BaseModel parse(BaseJSONObject baJsonObject) throws JSONException {
		super.parse(baJsonObject);
		
		if (!baJsonObject.isNull("coupon_list")) {
			JSONArray jArray = baJsonObject.getJSONArray("coupon_list");
			setAl(ChainCouponModel.getModelList(jArray));
		}
		setHasMore(baJsonObject.getString("has_more"));
		setTotle(baJsonObject.getInt("total"));
		return this;
	}

	/**
	 * True only when has_more was exactly "1"; "0" means there are no more.
	 */
	@Override
	public boolean hasMore() {
		return mHasMore.equals("1");
	}

	public void setHasMore(String hasMore) {
		mHasMore = hasMore;
	}

	public ArrayList<ChainCouponModel> getAl() {
		return al;
	}

	public void setAl(ArrayList<ChainCouponModel> al) {
		this.al = al;
	}

	public int getTotle() {
		return mTotle;
	}

	public void setTotle(int totle) {
		mTotle = totle;
	}
}
