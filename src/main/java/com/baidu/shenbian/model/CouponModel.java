/*
 * Models one coupon or group-buy offer from a JSON response, together with the branch shops it
 * applies to. parse lets BaseModel read its shared fields, copies each string key into its field,
 * and turns the optional shop array into CouponShopModel entries held in al. The static
 * getModelList applies the same parse to every element of a JSON array; CouponDetailModel uses it
 * to build its list.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponModel extends BaseModel{	
	private static final long serialVersionUID = 1L;
	
	//coupon
	private String mPic;	
	private String mFcrid;
	private String mTitle;
	private boolean mIsTel;
	private String mContext;
	private String mMoreinfo;
	private String mBegintime;	
	private String mEndtime;
	
	
	
	private String mBeginData; //团购开始时间
	private String mEndData; //团购结束时间
	private String mDiffData; //还剩
	private String mShopCount; //分店数量
	private String mPicPath; //分店图标地址
	private String mSiteName; //团购网站名称
	private String mPrice; //团购价
	private String mGoodsValue;//原价
	private String mBought;//已卖出
	private String mRebate;//折扣
	private String mGoodsUrl;//商品地址
	private String mSendType;//是否免邮
	private String mPicRelativePath;
	/**
	 * Never null on a new model; getShopList adds into this same list, and setAl in parse stores
	 * that list back.
	 */
	private ArrayList<CouponShopModel> al = new ArrayList<CouponShopModel>();
	
	
	
	public String getmPic() {
		return mPic;
	}
	public void setmPic(String mPic) {
		this.mPic = mPic;
	}
	public String getmFcrid() {
		return mFcrid;
	}
	public void setmFcrid(String mFcrid) {
		this.mFcrid = mFcrid;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}	
	public boolean ismIsTel() {
		return mIsTel;
	}
	public void setmIsTel(boolean mIsTel) {
		this.mIsTel = mIsTel;
	}
	public String getmContext() {
		return mContext;
	}
	public void setmContext(String mContext) {
		this.mContext = mContext;
	}
	public String getmMoreinfo() {
		return mMoreinfo;
	}
	public void setmMoreinfo(String mMoreinfo) {
		this.mMoreinfo = mMoreinfo;
	}
	public String getmBegintime() {
		return mBegintime;
	}
	public void setmBegintime(String mBegintime) {
		this.mBegintime = mBegintime;
	}
	public String getmEndtime() {
		return mEndtime;
	}
	public void setmEndtime(String mEndtime) {
		this.mEndtime = mEndtime;
	}
	
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		
		super.parse(obj);
		// Each getString result is stored as is, with no numeric checks, so price, bought and
		// shop_count stay strings for the caller to convert.
		setmFcrid(obj.getString("fcrid"));
		
		setmTitle(obj.getString("title"));
		// Compared against the literal "1", so null or any other value yields false rather than an
		// exception.
		setmIsTel("1".equals(obj.getString("s_tel")));
		setmContext(obj.getString("context"));
		setmPic(obj.getString("pic"));
		setmMoreinfo(obj.getString("moreinfo"));		
		setmBegintime(obj.getString("begindate"));
		setmEndtime(obj.getString("enddate"));	
		
		// Reads the same begindate and enddate keys as above, so mBeginData and mEndData hold the
		// same strings as mBegintime and mEndtime.
		setmBeginData(obj.getString("begindate"));
		setmEndData(obj.getString("enddate"));
		setmDiffData(obj.getString("diffdate"));
		setmShopCount(obj.getString("shop_count"));
		// s_logo feeds mPicPath, while pic_path feeds mPicRelativePath; the keys do not follow the
		// field names.
		setmPicPath(obj.getString("s_logo"));
		setmSiteName(obj.getString("site_name"));
		setmPrice(obj.getString("price"));
		setmGoodsValue(obj.getString("goods_value"));
		setmBought(obj.getString("bought"));
		setmRebate(obj.getString("rebate"));
		setmGoodsUrl(obj.getString("goods_url"));
		setmSendType(obj.getString("send_type"));
		setmPicRelativePath(obj.getString("pic_path"));
		
		
		
		
		
		// The shop array is optional; when it is null, al keeps its current contents.
		if(!obj.isNull("shop")){
			JSONArray shopList = obj.getJSONArray("shop");
			setAl(getShopList(shopList));
		}
		
		
		return this;
	}
	
	
	/**
	 * Appends one CouponShopModel per element to the existing al field and returns that same list,
	 * so the returned value and the field are one object. A parse call on a model that already has
	 * shops adds to them rather than replacing them.
	 */
	private ArrayList<CouponShopModel> getShopList(JSONArray shopList)throws JSONException {
		int len = shopList.length();
        for(int i = 0; i < len; i++) {
        	BaseJSONObject sobj = new BaseJSONObject(shopList.getJSONObject(i));
        	CouponShopModel model = new CouponShopModel();
            model.parse(sobj);
            al.add(model);
        }
		return al;
	}

	

	/**
	 * Parses each element, in order, into a fresh CouponModel; an empty array returns null instead
	 * of an empty list, and a non-object element makes getJSONObject throw JSONException.
	 */
	public static List<CouponModel> getModelList(JSONArray array) throws JSONException{
        List<CouponModel> list = new ArrayList<CouponModel>();
        int len = array.length();
        for(int i = 0; i < len; i++) {
        	BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
        	CouponModel model = new CouponModel();
            model.parse(sobj);
            list.add(model);
        }
        if(list.isEmpty()){
            list = null;
        }
        return list;
    }
	
	public String getmBeginData() {
		return mBeginData;
	}

	public void setmBeginData(String mBeginData) {
		this.mBeginData = mBeginData;
	}

	public String getmEndData() {
		return mEndData;
	}

	public void setmEndData(String mEndData) {
		this.mEndData = mEndData;
	}

	

	public String getmDiffData() {
		return mDiffData;
	}

	public void setmDiffData(String mDiffData) {
		this.mDiffData = mDiffData;
	}

	public String getmShopCount() {
		return mShopCount;
	}

	public void setmShopCount(String mShopCount) {
		this.mShopCount = mShopCount;
	}

	public String getmSiteName() {
		return mSiteName;
	}

	public void setmSiteName(String mSiteName) {
		this.mSiteName = mSiteName;
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getmGoodsValue() {
		return mGoodsValue;
	}

	public void setmGoodsValue(String mGoodsValue) {
		this.mGoodsValue = mGoodsValue;
	}

	public String getmBought() {
		return mBought;
	}

	public void setmBought(String mBought) {
		this.mBought = mBought;
	}

	public String getmRebate() {
		return mRebate;
	}

	public void setmRebate(String mRebate) {
		this.mRebate = mRebate;
	}

	public String getmGoodsUrl() {
		return mGoodsUrl;
	}

	public void setmGoodsUrl(String mGoodsUrl) {
		this.mGoodsUrl = mGoodsUrl;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<CouponShopModel> getAl() {
		return al;
	}

	public void setAl(ArrayList<CouponShopModel> al) {
		this.al = al;
	}

	public String getmPicPath() {
		return mPicPath;
	}

	public void setmPicPath(String mPicPath) {
		this.mPicPath = mPicPath;
	}

	public String getmSendType() {
		return mSendType;
	}

	public void setmSendType(String mSendType) {
		this.mSendType = mSendType;
	}
	public String getmPicRelativePath() {
		return mPicRelativePath;
	}
	public void setmPicRelativePath(String mPicRelativePath) {
		this.mPicRelativePath = mPicRelativePath;
	}
	
	


	
}
