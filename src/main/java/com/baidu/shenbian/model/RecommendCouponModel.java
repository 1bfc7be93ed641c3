/*
 * Holds a recommended-coupon block. parse reads has_recommend first, and only when it equals "1"
 * does it also read total, the couponList array and hasmore. Each element of couponList becomes a
 * RecommendCouponListModel. Without a recommendation the other fields stay null, and the coupon
 * list stays empty but non-null.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推荐优惠券列表
 */
public class RecommendCouponModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String mHasReommend; // 是 否有优惠券推荐 1有，0 无
	private String mTotal; // 优惠券总数
	/**
	 * Created eagerly and only ever appended to, so it is never null.
	 */
	private List<RecommendCouponListModel> couponList = new ArrayList<RecommendCouponListModel>();
	private String mHasMore; // 是否有更多 0—无，1—有

	public boolean hasRecommend() {

		return "1".equals(mHasReommend);
	}

	public void setHasRecommend(String hasReommd) {

		this.mHasReommend = hasReommd;
	}

	public String getTotal() {

		return mTotal;
	}

	public void setTotal(String total) {

		this.mTotal = total;
	}

	public List<RecommendCouponListModel> getCouponList() {

		return couponList;
	}

	/**
	 * Appends rather than replaces: a two-element array adds two models after any already present.
	 * Parsing the same instance twice therefore repeats entries.
	 */
	public void setCouponList(JSONArray jArray) throws JSONException {

		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			BaseJSONObject cobj = new BaseJSONObject(jArray.getJSONObject(i));
			RecommendCouponListModel model = new RecommendCouponListModel();
			model.parse(cobj);
			couponList.add(model);
		}
	}

	/**
	 * @return the mHasMore
	 */
	public String getHasMore() {

		return mHasMore;
	}

	/**
	 * @param mHasMore the mHasMore to set
	 */
	public void setHasMore(String mHasMore) {

		this.mHasMore = mHasMore;
	}

	@Override
	public BaseModel parse(BaseJSONObject jsonObj) throws JSONException {

		setHasRecommend(jsonObj.getString("has_recommend"));
		// Gating on hasRecommend means total, couponList and hasmore are read only when
		// has_recommend is exactly "1".
		if (hasRecommend()) {
			setTotal(jsonObj.getString("total"));
			JSONArray couponArray = jsonObj.getJSONArray("couponList");
			setCouponList(couponArray); // 解析 优惠券列表
			setHasMore(jsonObj.getString("hasmore"));
		}
		return this;
	}
}
