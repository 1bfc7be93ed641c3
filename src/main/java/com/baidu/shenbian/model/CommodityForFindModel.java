/*
 * Represents one commodity entry of a discovery list as a facade over three sub-models: shop info,
 * user info and commodity data. Most accessors forward to those sub-models, and parse fills them
 * from the flat keys of one JSON item. The static getModelList turns a JSON array into a list of
 * these entries, which CommodityForFindListModel stores.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommodityForFindModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The sub-models are created eagerly, so the forwarding getters and setters work on a new
	 * instance before parse has run.
	 */
	private BaseShopInfoModel bsm = new BaseShopInfoModel();
    private BaseUserInfoModel bum = new BaseUserInfoModel();
    private BaseCommodityModel bcm = new BaseCommodityModel();
    private String timeString;
    private String timeStamp;
    private String commodityPic;
    public void setBaseShopInfoModel(BaseShopInfoModel bsm){
        this.bsm = bsm;
    }
    public BaseShopInfoModel getBaseShopInfoModel(){
        return bsm;
    }
    public void setBaseCommodityMode(BaseCommodityModel bcm) {
        this.bcm = bcm;
    }
    public BaseCommodityModel getBaseCommodityMode() {
        return bcm;
    }
    public BaseUserInfoModel getUser(){
        return bum;
    }
    public void setUser(BaseUserInfoModel user){
        this.bum = user;
    }
    public String getCommodityId(){
        return bcm.getCommodityId();
    }
    /**
     * The ForSession variants swap null for "", so callers can store the value without a null
     * check; the plain getters pass null through.
     */
    public String getCommodityIdForSession(){
        return bcm.getCommodityId() == null ? "" : bcm.getCommodityId();
    }
    public String getCommodityCoverUrlForSession(){
        return bcm.getCommodityCoverUrl() == null ? "" : bcm.getCommodityCoverUrl();
    }
    public String getCommodityCoverUrl(){
        return bcm.getCommodityCoverUrl();
    }
    public String getCommodityName(){
        return bcm.getCommodityName();
    }
    public String getShopId(){
        return bsm.getShopId();
    }
    public String getShopIdForSession(){
        return bsm.getShopId() == null ? "" : bsm.getShopId();
    }
    /**
     * Forwards the id to BaseShopInfoModel.setShopFrcidUrl.
     */
    public void setShopId(String shopId){
        bsm.setShopFrcidUrl(shopId);
    }
    public String getShopName(){
        return bsm.getShopName();
    }
    public void setShopName(String shopName){
        bsm.setShopName(shopName);
    }
    public String getVote(){
        return bcm.getVote();
    }
    public String getDetail(){
    	return bcm.getDetail();
    }
    public String getUserName(){
        return bum.getName();
    }
    public void setUserName(String owner){
        this.bum.setName(owner);
    }
    public String getUserImageUrl(){
        return bum.getPortraitUrl();
    }
    public void setUserImageUrl(String ownerImageUrl){
        this.bum.setPortraitUrl(ownerImageUrl);
    }
    public String getUserId(){
        return bum.getId();
    }
    public void setUserId(String id){
    	this.bum.setId(id);
    }
    public void setUVip(String uVip){
    	bum.setUVip(uVip);
    }
    public String getUVip(){
    	return bum.getUVip();
    }
    public String getDistance(){
        return bsm.getDistance();
    }
    public void setDistance(String distance){
        this.bsm.setDistance(distance);
    }
    public String getTimeString(){
        return timeString;
    }
    public void setTimeString(String time){
        this.timeString = time;
    }
    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }
    public String getTimeStamp(){
        return timeStamp;
    }
    public void setCommentCount(String count){
        this.bcm.setCommentCount(count);
    }
    
    @Override
	public BaseModel parse(BaseJSONObject obj) {
		// A new BaseCommodityModel parsed from the same object replaces the field, so values set
		// through setCommentCount before this call are discarded; setCommentCount below then
		// writes into the new one. The local name shadows the field.
		BaseCommodityModel bcm = new BaseCommodityModel();
		bcm.parse(obj);
		setBaseCommodityMode(bcm);
		// The remaining keys are spread over the shop and user sub-models and the local fields;
		// each setter stores whatever getString returns, without conversion.
		setShopId(obj.getString("s_fcrid"));
		setShopName(obj.getString("s_name"));
		setUserName(obj.getString("u_name"));
		setUserImageUrl(obj.getString("u_head"));
		setUserId(obj.getString("u_fcrid"));
		setUVip(obj.getString("u_vip"));
		setDistance(obj.getString("distance"));
		setTimeString(obj.getString("length_time_show"));
		setTimeStamp(obj.getString("time"));
		setCommentCount(obj.getString("cmt_total"));
		setCommodityPic(obj.getString("c_cover"));
		return this;
	}
    
    /**
     * Parses each array element, in order, into a new instance; getJSONObject throws JSONException
     * if an element is not an object. An empty array yields null, not an empty list, so callers
     * must check for null.
     */
    public static List<CommodityForFindModel> getModelList(JSONArray array) throws JSONException{
        List<CommodityForFindModel> list = new ArrayList<CommodityForFindModel>();
        int len = array.length();
        for(int i = 0; i < len; i++) {
        	BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
        	CommodityForFindModel model = new CommodityForFindModel();
            model.parse(sobj);
            list.add(model);
        }
        if(list.isEmpty()){
            list = null;
        }
        return list;
    }
	public void setCommodityPic(String commodityPic) {
		this.commodityPic = commodityPic;
	}
	public String getCommodityPic() {
		return commodityPic;
	}
}
