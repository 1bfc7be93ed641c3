/*
 * Parses a response holding brand categories and recommended coupons into nested inner models.
 * parse builds BrandTypeModel entries from brand_type_list, and each of those builds BrandModel
 * entries from its brand_list. CouponItemModel entries come from recommend_coupon_list. Each list
 * is created only for a non-empty array, and hasBrandList and hasCouponList record that.
 * Index-based accessors let callers read single fields without handling the inner types.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns null only when no brand types were parsed. Otherwise id must be in range, because
	 * ArrayList.get throws IndexOutOfBoundsException.
	 */
	public BrandTypeModel getBrandTypeModel(int id){
		if(brandTypeList==null)
			return null;
		return brandTypeList.get(id);
	}
	
	/**
	 * Falls back to an empty string when no type list exists.
	 */
	public String getBrandTypeName(int typeIndex){
		String brandTypeName = "";
		BrandTypeModel btm = getBrandTypeModel(typeIndex);
		if(btm !=null)
			brandTypeName = btm.brandType;
		return brandTypeName;
	}
	
	/**
	 * couponItemList is null when no coupons were parsed, so callers should pass only indices
	 * below getCouponItemModelListSize().
	 */
	public CouponItemModel GetCouponItemModel(int index){
		return couponItemList.get(index);
	}
	
	public String getCouponItemModelCouponId(int index){
		CouponItemModel cim = GetCouponItemModel(index);
		return cim.couponId;
	}
	
	public String getCouponItemModelCouponLogoUrl(int index){
		CouponItemModel cim = GetCouponItemModel(index);
		return cim.couponLogoUrl;
	}
	
	/**
	 * Checks the flag rather than the list, so a missing or empty recommend_coupon_list reports 0
	 * without touching a null list.
	 */
	public int getCouponItemModelListSize(){
		return hasCouponList ? couponItemList.size() : 0;
	}
	
	public int getBrandTypeListSize(){
		return hasBrandList ? brandTypeList.size() : 0;
		
	}
	
	private ArrayList<BrandTypeModel> brandTypeList;
	private ArrayList<CouponItemModel> couponItemList;
	/**
	 * parse sets these to true only when the matching JSON array is non-empty. The size and lookup
	 * methods rely on them to avoid the null lists.
	 */
	public boolean hasCouponList = false;
	public boolean hasBrandList = false;
	
	/**
	 * 
	 * @param typeIndex 类别序列
	 * @return 返回该类别的品牌列表
	 */
	public ArrayList<BrandModel> getBradList(int typeIndex){
		// When a type exists but has an empty brand_list, its brandModelList is null, so an empty
		// list is returned instead.
		return hasBrandList && brandTypeList.get(typeIndex)!=null && brandTypeList.get(typeIndex).brandModelList!=null ? brandTypeList.get(typeIndex).brandModelList : new ArrayList<BrandModel>();
	}

	/**
	 * Returns "" for a type with no brands; otherwise brandIndex must be below
	 * getBrandListSize(typeIndex). For example, a type with 3 brands accepts indices 0 to 2.
	 * getBrandLogoUrl and getBrandName follow the same rule.
	 */
	public String getBrandId(int typeIndex, int brandIndex){
		return getBradList(typeIndex).size()>0 ? getBradList(typeIndex).get(brandIndex).brandId : "";
	}
	
	public String getBrandLogoUrl(int typeIndex, int brandIndex){
		return getBradList(typeIndex).size()>0 ? getBradList(typeIndex).get(brandIndex).brandLogoUrl : "";
	}
	
	public String getBrandName(int typeIndex, int brandIndex){
		return getBradList(typeIndex).size()>0 ? getBradList(typeIndex).get(brandIndex).brandName : "";
	}
	
	public int getBrandListSize(int typeIndex){
		return getBradList(typeIndex).size();
	}
	
	/**
	 * Runs BaseModel.parse first, then fills the two lists. A key that is absent leaves its list
	 * null and its flag false.
	 */
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		BrandTypeModel brandTypeModel;
		CouponItemModel couponItemModel;
		
		if(obj.has("brand_type_list")){
			JSONArray brandTypeModelArray = obj.getJSONArray("brand_type_list");
			if(brandTypeModelArray!=null){
				JSONObject tmpJsonObj;
				BaseJSONObject tmpBaseJsonObj;
				int len = brandTypeModelArray.length();
				// The list is created only when len > 0, so an empty array leaves brandTypeList
				// null, which hasBrandList guards against.
				if( len > 0 ){
					hasBrandList = true;
					brandTypeList = new ArrayList<BrandTypeModel>();
				}
				for(int i=0 ; i<len;i++){
					tmpJsonObj = brandTypeModelArray.getJSONObject(i);
					brandTypeModel = new BrandTypeModel();
					tmpBaseJsonObj = new BaseJSONObject(tmpJsonObj);
					brandTypeModel.parse(tmpBaseJsonObj);
					brandTypeList.add(brandTypeModel);
				}
			}
		}
		
		if(obj.has("recommend_coupon_list")){
			JSONArray couponItemModelArray = obj.getJSONArray("recommend_coupon_list");
			if(couponItemModelArray!=null){
				JSONObject tmpJsonObj;
				BaseJSONObject tmpBaseJsonObj;
				int len = couponItemModelArray.length();
				// As with the brand types, an empty coupon array leaves couponItemList null and
				// hasCouponList false.
				if( len > 0 ){
					hasCouponList = true;
					couponItemList = new ArrayList<CouponItemModel>();
				}
				for(int i=0 ; i<len;i++){
					tmpJsonObj = couponItemModelArray.getJSONObject(i);
					couponItemModel = new CouponItemModel();
					tmpBaseJsonObj = new BaseJSONObject(tmpJsonObj);
					couponItemModel.parse(tmpBaseJsonObj);
					couponItemList.add(couponItemModel);
				}
			}
		}
		return this;
	}
	
	//内部类BrandTypeModel用于储存品牌类别
	class BrandTypeModel extends BaseModel{
		
		private static final long serialVersionUID = 1L;
		public String brandType;
		public ArrayList<BrandModel> brandModelList;
		public BrandTypeModel (){
			brandType = "";
		}
		@Override
		public BaseModel parse(BaseJSONObject obj) throws JSONException {
			super.parse(obj);
			JSONArray jsonArray;
			BaseJSONObject tmpBaseJsonObj;
			BrandModel brandModel;
			JSONObject tmpObj;
			brandType = obj.getString("type_name");
			// brandModelList stays null when brand_list is empty or getJSONArray returns null.
			jsonArray = obj.getJSONArray("brand_list");
			if(jsonArray != null)
			{
				int len = jsonArray.length();
				if(len>0){
					brandModelList = new ArrayList<BrandModel>();
				}
				for (int i = 0; i < len; i++) {
					tmpObj = jsonArray.getJSONObject(i);
					tmpBaseJsonObj = new BaseJSONObject(tmpObj);
					brandModel = new BrandModel();
					brandModel.parse(tmpBaseJsonObj);
					brandModelList.add(brandModel);
				}
			}
			return this;
		}
		
	}
	//内部类CouponItemModel 用于储存推荐优惠券
	class CouponItemModel extends BaseModel{
		
		private static final long serialVersionUID = 1L;
		public String couponId;
		public String couponLogoUrl;
		@Override
		public BaseModel parse(BaseJSONObject obj) throws JSONException {
			super.parse(obj);
			couponId = obj.getString("fcrid");
			couponLogoUrl = obj.getString("coupon_logo");
			return this;
		}
		
	}
	//内部类BrandModel用于储存品牌
	class BrandModel extends BaseModel{

		private static final long serialVersionUID = 1L;
		
		public String brandId;
		public String brandLogoUrl;
		public String brandName;
		
		/**
		 * The empty-string defaults let the accessors return "" for a brand whose fields were
		 * never parsed.
		 */
		public BrandModel(){
			brandId = brandLogoUrl = brandName ="";
		}
		@Override
		public BaseModel parse(BaseJSONObject obj) throws JSONException {
			super.parse(obj);
			brandId = obj.getString("brand_id");
			brandLogoUrl = obj.getString("brand_logo");
			brandName = obj.getString("brand_name");
			return this;
		}
	}
	
}
