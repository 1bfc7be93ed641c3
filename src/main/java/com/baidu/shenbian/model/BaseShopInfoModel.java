/*
 * Holds one shop's details parsed from a JSON object. parse copies each response key into a field
 * through the setters. Several getters normalize what they return: empty counts and scores become
 * "0", an empty or zero average becomes "-", and flag strings count as true only when they are
 * "1". The Html getters turn <em> highlight markers into red font tags. getModelList turns a JSON
 * array into a list of these models, or null when the array is empty.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 基类实体类
 *
 */
public class BaseShopInfoModel extends FinalBaseShopInfoModel {
	
	private static final long serialVersionUID = 1L;
	private String distance;
	private String longitude;//商铺GPS经度
	private String latitude;//商铺GPS纬度
	/**
	 * Filled by parse from s_x and s_y. This pair is kept apart from longitude and latitude, which
	 * parse reads from s_gps_x and s_gps_y.
	 */
	private String x;//商铺经度
	private String y;//商铺纬度
	private String isVote;
	/**
	 * parse sets this from has_personality being exactly "1". It is separate from isCollect, which
	 * keeps the raw is_collect string.
	 */
	private boolean isShopCollected;//商铺是否被收藏
	private String isHasCommodity;
	private String isCollect;  //是否被增加到了收藏 1是 0否
	private String shopCoverUrl;
	private String shopFrcidUrl;

	//sMinfo: 二维数组  商铺简要信息
	private ArrayList<ArrayList<String>> sMinfo;
	//subscroeList:二维数组  商铺子项评分信息
	private ArrayList<ArrayList<String>> subscroeList;
	public String getIsHasCommodity() {
		return isHasCommodity;
	}
	public void setIsHasCommodity(String isHasCommodity) {
		this.isHasCommodity = isHasCommodity;
	}
	
	/**
	 * True only for the exact string "1"; null, empty, "0" or any other text gives false. parse
	 * never fills this field, so it stays false unless setIsHasCommodity is called.
	 */
	public boolean isHasCommodity() {
		if(Util.isEmpty(isHasCommodity)) {
			return false;
		} 
		if(isHasCommodity.equals("1")) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Same rule as isHasCommodity, applied to the is_vote value that parse stores: only "1" counts
	 * as voted.
	 */
	public boolean isVoted() {
		if(Util.isEmpty(isVote)) {
			return false;
		} 
		if(isVote.equals("1")) {
			return true;
		}else {
			return false;
		}
	}
	public String getIsVote() {
			return isVote;
		}

	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}
	/** shopName 商铺名称 */
	private String shopName;
	/** shopAddr 地址 */
	private String shopAddr;
	/** shopTel 商铺联系电话 */
	private ArrayList<String> shopTel;
	/** 个人体验好的投票数 */
	private String shopVote;
	/** shop评价分数  */
	private String shopScore;
	/** 是否有红包*/
	private boolean isHasBonus;
	/** 商铺简介 */
	private String shopBrief;
	public ArrayList<ArrayList<String>> getSubscroeList() {
		return subscroeList;
	}

	public void setSubscroeList(
			ArrayList<ArrayList<String>> subscroeList) {
		this.subscroeList = subscroeList;
	}

	public ArrayList<ArrayList<String>> getsMinfo() {
		return sMinfo;
	}

	public void setsMinfo(ArrayList<ArrayList<String>> sMinfo) {
		this.sMinfo = sMinfo;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setShopFrcidUrl(String shopFrcidUrl) {
		this.shopFrcidUrl = shopFrcidUrl;
	}

	/**
	 * Returns the value parse stored from s_fcrid through setShopFrcidUrl; there is no separate id
	 * field. It may be null, whereas getShopIdForSession maps null to an empty string.
	 */
	public String getShopId() {
		return shopFrcidUrl;
	}
	
	public String getShopIdForSession() {
		return shopFrcidUrl == null ? "" : shopFrcidUrl;
	}

	public void setShopCoverUrl(String shopCoverUrl) {
		this.shopCoverUrl = shopCoverUrl;
	}

	public String getShopCoverUrl() {
		return shopCoverUrl;
	}

	

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopName() {
		return shopName;
	}
	
	public String getNotHtmlShopName() {
		return Util.getNotHtml(shopName);
	}
	
	/**
	 * Converts the highlight only when both the opening and the closing tag occur. For example,
	 * "<em>Tea</em> Bar" becomes "<font color=red>Tea</font> Bar". shopName must be non-null here,
	 * because indexOf is called on it directly.
	 */
	public String getHtmlShopName() {
		if(shopName.indexOf("<em>")!=-1 && shopName.indexOf("</em>")!=-1)
			return shopName.replaceAll("<em>", "<font color=red>").replaceAll("</em>", "</font>");
		else
			return shopName;
	}

	/** shopCategories 	Shop行业标签 */
	private String shopCategories;
	public void setShopCategories(String shopCategories) {
		this.shopCategories = shopCategories;
	}

	public String getShopCategories() {
		return shopCategories;
	}

	private String shopCategoriesCode;
	public void setShopCategoriesCode(String shopCategoriesCode) {
		this.shopCategoriesCode = shopCategoriesCode;
	}

	public String getShopCategoriesCode() {
		return shopCategoriesCode;
	}	
	/** shopAverage shop平均消费 */
	private String shopAverage;

	public void setShopAverage(String shopAverage) {
		this.shopAverage = shopAverage;
	}

	/**
	 * Normalizes the value and stores it back into the field. Null or empty becomes "0", and "0"
	 * then becomes "-". So null, "" and "0" all return "-" and leave the field holding "-", while
	 * "35" is returned unchanged.
	 */
	public String getShopAverage() {
		if(Util.isEmpty(shopAverage))
			shopAverage = "0";
		if(shopAverage.equals("0"))
			shopAverage = "-";
		return shopAverage;
	}
	
	private String shopCmtCount;
	public void setShopCmtCount(String shopCmtCount) {
		this.shopCmtCount = shopCmtCount;
	}

	/**
	 * Writes "0" into the field in place of a null or empty count, so later reads also see "0".
	 */
	public String getShopCmtCount() {
		if(Util.isEmpty(shopCmtCount))
			shopCmtCount = "0";
		return shopCmtCount;
	}
	
	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	/**
	 * Same highlight conversion as getHtmlShopName, but a null or empty address returns an empty
	 * string.
	 */
	public String getHtmlShopAddr() {
		if(Util.isEmpty(shopAddr))
			return "";
		if(shopAddr.indexOf("<em>")!=-1 && shopAddr.indexOf("</em>")!=-1)
			return shopAddr.replaceAll("<em>", "<font color=red>").replaceAll("</em>", "</font>");
		else
			return shopAddr;
	}
	     
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setShopTel(ArrayList<String> shopTel) {
		this.shopTel = shopTel;
	}

	public ArrayList<String> getShopTel() {
		return shopTel;
	}

	public void setShopVote(String shopVote) {
		this.shopVote = shopVote;
	}

	/**
	 * Like getShopCmtCount, this stores "0" for a missing vote count.
	 */
	public String getShopVote() {
		if(Util.isEmpty(shopVote))
			shopVote = "0";
		return shopVote;
	}

	public void setShopScore(String shopScore) {
		this.shopScore = shopScore;
	}

	/**
	 * Stores "0" for a missing score, so the field is never left empty after this call.
	 */
	public String getShopScore() {
		if(Util.isEmpty(shopScore))
			shopScore = "0";
		return shopScore;
	}

	public void setIsHasBonus(boolean isHasBonus) {
		this.isHasBonus = isHasBonus;
	}

	public boolean getIsHasBonus() {
		return isHasBonus;
	}
	
	public void setIsExamine(String isExamine) {
		this.isExamine = isExamine;
	}

	public String getIsExamine() {
		return isExamine;
	}

	/**
	 * Maps each JSON key to its setter. has_coupon and has_personality become true only for the
	 * string "1". Returns this, so callers can chain the result.
	 */
	@Override
	public BaseModel parse(BaseJSONObject baJsonObject) {
		setShopAddr(baJsonObject.getString("s_addr"));
		setShopAverage(baJsonObject.getString("s_average"));
		setShopFrcidUrl(baJsonObject.getString("s_fcrid"));
		setShopCoverUrl(baJsonObject.getString("s_cover"));
		setShopName(baJsonObject.getString("s_name"));
		setShopTel(baJsonObject.getArrayList("s_tel"));
		setShopVote(baJsonObject.getString("s_vote"));
		setShopScore(baJsonObject.getString("s_score"));
		setDistance(baJsonObject.getString("distance"));
		setX(baJsonObject.getString("s_x"));
		setY(baJsonObject.getString("s_y"));
		setLongitude(baJsonObject.getString("s_gps_x"));
		setLatitude(baJsonObject.getString("s_gps_y"));
		setIsVote(baJsonObject.getString("is_vote"));
		setShopCmtCount(baJsonObject.getString("s_cmt_count"));
		setIsExamine(baJsonObject.getString("s_status"));
		setIsHasBonus("1".equals(baJsonObject.getString("has_coupon"))?true : false);
		setShopCollected("1".equals(baJsonObject.getString("has_personality")));
		setShopCategories(baJsonObject.getString("s_categories"));
		setShopBrief(baJsonObject.getString("s_brief"));
		setIsCollect(baJsonObject.getString("is_collect"));
		// Both rows come back as lists of string lists from getKeyValuePairs, read from s_subscore
		// and s_minfo.
		setSubscroeList(baJsonObject.getKeyValuePairs("s_subscore"));
		setsMinfo(baJsonObject.getKeyValuePairs("s_minfo"));
		return this;
	}
	
	/**
	 * Parses each array element into a new model, keeping the array's order. An empty array yields
	 * null rather than an empty list, so callers must check for null. An element that is not an
	 * object makes getJSONObject throw JSONException.
	 */
	public static List<BaseShopInfoModel> getModelList(JSONArray jArray) throws JSONException{
		List<BaseShopInfoModel> list = new ArrayList<BaseShopInfoModel>();
		JSONObject jObject;
		BaseJSONObject baJsonObject;
		BaseShopInfoModel sim;
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			jObject = jArray.getJSONObject(i);
			baJsonObject = new BaseJSONObject(jObject);
			sim = new BaseShopInfoModel();
			sim.parse(baJsonObject);
			list.add(sim);
		}
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}
	/**
	 * @return the shopBrief
	 */
	public String getShopBrief() {
		return shopBrief;
	}
	/**
	 * @param shopBrief the shopBrief to set
	 */
	public void setShopBrief(String shopBrief) {
		this.shopBrief = shopBrief;
	}

	/**
	 * @param isCollect the isCollect to set
	 */
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * @return the isCollect
	 */
	public String getIsCollect() {
		return isCollect;
	}

	public boolean isShopCollected() {
		return isShopCollected;
	}

	public void setShopCollected(boolean isShopCollected) {
		this.isShopCollected = isShopCollected;
	}
}
