/*
 * Holds the nearby shops shown on the photo page together with the total count. parse runs
 * BaseModel parsing, and only if isRightModel accepts the result does it read "total" and the
 * "results" list. It reads that list as string maps and turns each map into a BaseShopInfoModel by
 * copying five keys.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 *
 *@ description 照相页面 显示的 附近商铺信息
 */
public class TakePhotoShopSuggestionModel extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	 private int total;
	 private List<BaseShopInfoModel> shops;
	 
	public int getTotal() {
		 return total;
	 }

	 public void setTotal(int total) {
		 this.total = total;
	 }
	 /**
	  * Non-integer text becomes -1; for example "12" gives 12, while "abc" or null (if
	  * Util.isInteger rejects it) gives -1.
	  */
	 public void setTotal(String totalStr) {
		 if (Util.isInteger(totalStr)) {
			 this.total = Integer.parseInt(totalStr);
			 
		 }else{
			 this.total = -1;
		 }
	 }
	 public List<BaseShopInfoModel> getShops() {
		 return shops;
	 }
	 
	 public void setShops(List<BaseShopInfoModel> shops) {
		 this.shops = shops;
	 }

	 
	 public static long getSerialversionuid() {
		 return serialVersionUID;
	 }
	 
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		// When the base check fails, total and shops keep their prior values, so a failed response
		// does not clear earlier data.
		if (isRightModel()) {
			setTotal(obj.getString("total"));
			// If the results are null, setShops is skipped and shops keeps any earlier list; an
			// empty array instead replaces it with an empty list.
			if (!obj.isNull("results")) {
				ArrayList<HashMap<String, String>> areaAl = obj.getMapList("results");
				 ArrayList<BaseShopInfoModel> alam = new ArrayList<BaseShopInfoModel>();
				 int areaLen = areaAl.size();
				 if (areaLen>0) {
					for (HashMap<String, String> areaal : areaAl) {
							BaseShopInfoModel srm = new BaseShopInfoModel();
							// The "s_fcrid" value goes into the shop's frcid URL field, and
							// "hasCommodity" goes in as text through setIsHasCommodity.
							srm.setShopFrcidUrl(areaal.get("s_fcrid"));
							srm.setShopName(areaal.get("s_name"));
							srm.setShopAddr(areaal.get("s_addr"));
							srm.setDistance(areaal.get("distance"));
							srm.setIsHasCommodity(areaal.get("hasCommodity"));
							alam.add(srm);
					}
				}
				 setShops(alam);
			}
		}
		return this;
	}
}
