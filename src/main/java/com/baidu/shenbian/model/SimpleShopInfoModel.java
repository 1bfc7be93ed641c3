/*
 * Holds one shop as it appears beside a comment, with its address, score, comment text, split date
 * parts and a list of dishes. parse first lets the parent class read its shared fields, then
 * copies each JSON key into the matching setter. It then rebuilds the dish list from the optional
 * "gds_list" array, parsing each element into a BaseCommodityModel. The shop status is stored in
 * the inherited isExamine field rather than in a field of this class, so getShopStatus and
 * setShopStatus share that state with the parent.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc 有商铺的评论时，商铺的信息
 *
 */
public class SimpleShopInfoModel extends FinalBaseShopInfoModel {
	
	 private static final long serialVersionUID = 1L;
	 //商铺相关;
	 private String shop_id;
	 private String shop_name;
	 private String shop_addr;
	 private String shop_score;
	 private String gds_coll_total;
	 private String comment;
	 private String time;
	 
	 private String day;
	 private String month;
	 private String year;
	 private String week;
	 /**
	  * Starts at 0, so an instance that was never parsed reports no recommendation value.
	  */
	 private int cmt_recom = 0;
	 private String shop_dis;
	 //商铺相关，商品
	 private ArrayList<BaseCommodityModel> dish_list;
	 public void setShopId(String shopId) {
		 this.shop_id = shopId;
	 }
	 public String getShopId() {
		 return shop_id;
	 }
	 public void setShopName(String shopName) {
		 this.shop_name = shopName;
	 }
	 public String getShopName() {
		 return shop_name;
	 }
	 public void setShopAddr(String shopAddr) {
		 this.shop_addr = shopAddr;
	 }
	 public String getShopAddr() {
		 return shop_addr;
	 }
	 public void setShopScore(String shopScore) {
		 this.shop_score = shopScore;
	 }
	 public String getShopScore() {
		 return shop_score;
	 }
	 public void setCollectDishTotal(String collectDishTotal) {
		 this.gds_coll_total = collectDishTotal;
	 }
	 public String getCollectDishTotal() {
		 return gds_coll_total;
	 }
	 public void setComment(String comment) {
		 this.comment = comment;
	 }
	 public String getComment() {
		 return comment;
	 }
	 
	 public void setTime(String time) {
		 this.time = time;
	 }
	 public String getTime() {
		 return time;
	 }
	 public void setDay(String day) {
		 this.day = day;
	 }
	 public String getDay() {
		 return day;
	 }
	 public void setMonth(String month) {
		 this.month = month;
	 }
	 public String getMonth() {
		 return month;
	 }
	 public void setYear(String year) {
		 this.year = year;
	 }
	 public String getYear() {
		 return year;
	 }
	 public void setWeek(String week) {
		 this.week = week;
	 }
	 public String getWeek() {
		 return week;
	 }
	 /**
	  * A null input resets the value to 0, and "3" gives 3; a non-numeric string such as "abc"
	  * makes Integer.parseInt throw NumberFormatException, which parse passes on to its caller.
	  */
	 public void setCmtRecom(String cmtRecom) {
		 if (cmtRecom != null) {
			 this.cmt_recom = Integer.parseInt(cmtRecom);
		 }else{
			 this.cmt_recom = 0;
		 }
	 }
	 public int getCmtRecom() {
		 return cmt_recom;
	 }
	 
	 /**
	  * Returns the dish_list field, which is null before the first parse and the same mutable list
	  * that parse filled afterwards.
	  */
	 public ArrayList<BaseCommodityModel> getDistList() {
	 	 return dish_list;
	 }
	 @Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		// Runs first so the parent fills its own fields, including anything later setters here may
		// rely on.
		super.parse(obj);
		setShopId(obj.getString("s_fcrid"));
		setShopName(obj.getString("s_name"));
		setShopAddr(obj.getString("s_addr"));
		setShopScore(obj.getString("s_score"));
		// The "s_distance" key lands in shop_dis through setShopDis, not in any distance field of
		// the parent.
		setShopDis(obj.getString("s_distance"));
		setShopStatus(obj.getString("s_status"));
		setCollectDishTotal(obj.getString("gds_coll_total"));
		setComment(obj.getString("cmt"));
		setTime(obj.getString("time"));
		setDay(obj.getString("day"));
		setMonth(obj.getString("month"));
		setYear(obj.getString("year"));
		setWeek(obj.getString("week"));
		setCmtRecom(obj.getString("cmt_recom"));
		 // Replaced with a new list on every parse, so parsing twice does not append the second
		 // batch of dishes to the first.
		 dish_list = new ArrayList<BaseCommodityModel>();
		 // When the key is reported as null, the list stays empty rather than null, so callers can
		 // iterate it after any successful parse.
		 if (!obj.isNull("gds_list")) {
			JSONArray array = obj.getJSONArray("gds_list");
			if (array != null) {
				int len=array.length();
				for(int i=0;i<len;i++){
					// Each array element is wrapped so the commodity model can read it with the
					// same BaseJSONObject accessors used here.
					BaseJSONObject arrObj = new BaseJSONObject(array.getJSONObject(i));
					 BaseCommodityModel dish = new BaseCommodityModel();
					dish.parse(arrObj);
					dish_list.add(dish);
				}
			}
		}
		return this;
	}

	/**
	 * True whenever parse or setComment stored a non-null comment; an empty string still counts as
	 * a comment.
	 */
	public boolean hasComment() {
		return this.comment != null;
	}
	public String getShopDis() {
		return shop_dis;
	}
	public void setShopDis(String shopDis) {
		this.shop_dis = shopDis;
	}
	public String getShopStatus() {
		// Reads the inherited isExamine field, which parse fills from the "s_status" key.
		return isExamine;
	}
	public void setShopStatus(String shopStatus) {
		this.isExamine = shopStatus;
	}
}
