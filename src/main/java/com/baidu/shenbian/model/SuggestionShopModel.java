/*
 * Parses a shop suggestion response. After the base error fields it stops on a non-OK errno,
 * leaving total at 0 and shops null. Otherwise it reads "total" and turns each "results" map into
 * a BaseShopInfoModel with fcrid, name, address, distance and commodity flag.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.NbJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SuggestionShopModel extends NbModel{
	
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
	 * A non-integer total such as "12a" is stored as -1, which keeps an unreadable count apart
	 * from a real zero.
	 */
	public void setTotal(String total) {
		if (Util.isInteger(total)) {
			this.total = Integer.parseInt(total);
		} else {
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
	public SuggestionShopModel() {
	}
	
	@Override
	public NbModel parse(NbJSONObject jsData) throws JSONException {
		super.parse(jsData);
		if (!isRightModel()) {
			return this;
		}
		setTotal(jsData.getString("total"));
		ArrayList<HashMap<String, String>> area_al = jsData.getMapList("results");
		ArrayList<BaseShopInfoModel> alam = new ArrayList<BaseShopInfoModel>();
		// An empty results list still ends in setShops with an empty list, so after an OK parse
		// shops is not null.
		int alsize = area_al.size();
		if(alsize>0){
			for(HashMap<String, String> al : area_al){   
				BaseShopInfoModel srm = new BaseShopInfoModel();
				srm.setShopFrcidUrl(al.get("s_fcrid"));
				srm.setShopName(al.get("s_name"));
				srm.setShopAddr(al.get("s_addr"));
				srm.setDistance(al.get("distance"));
				srm.setIsHasCommodity(al.get("hasCommodity"));
				alam.add(srm);
			}
		}
		setShops(alam);	
		return this;
	}

}
