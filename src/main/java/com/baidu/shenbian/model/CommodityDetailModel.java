/*
 * Parses a commodity detail response into the commodity, its shop, its picture list, the picture
 * path and the picture count. parse reads each nested object only when its key is present and not
 * null, and hands it to BaseCommodityModel, BaseShopInfoModel or PictureModel. Any of those parts
 * may therefore stay null. parse never reads the cover URL; it is set only through its setter.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommodityDetailModel extends BaseModel{

	private static final long serialVersionUID = 1L;

	private BaseCommodityModel commodity;
	private boolean isVoted;
	private String picPath;
	private List<PictureModel> pictures;
	private String totalOfImage;
	private BaseShopInfoModel shop;
	//商品图片URL
	private String commodityCoverUrl;
	
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getTotalOfImage() {
		return totalOfImage;
	}

	public void setTotalOfImage(String totalOfImage) {
		this.totalOfImage = totalOfImage;
	}

	public String getCommodityCoverUrl() {
		return commodityCoverUrl;
	}
	
	
	/**
	 * Maps a null cover URL to an empty string for callers that cannot take null.
	 */
	public String getCommodityCoverUrlForSession() {
		return commodityCoverUrl == null ? "" : commodityCoverUrl;
	}

	public void setCommodityCoverUrl(String commodityCoverUrl) {
		this.commodityCoverUrl = commodityCoverUrl;
	}

	public void setCommodity(BaseCommodityModel commodity) {
		this.commodity = commodity;
	}

	public BaseCommodityModel getCommodity() {
		return commodity;
	}
	
	public BaseShopInfoModel getShop() {
		return shop;
	}
	
	public void setShop(BaseShopInfoModel shop) {
		this.shop = shop;
	}
	
	/**
	 * Ignores null or empty lists. A picture array that yields nothing leaves the previous value
	 * in place, which is null on a fresh model.
	 */
	public void setPictures(List<PictureModel> pictures) {
		if (null != pictures && !pictures.isEmpty()) {
			this.pictures = pictures;
		}
	}
	
	public List<PictureModel> getPictures() {
		return pictures;
	}
	
	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}
	
	public boolean isVoted() {
		return isVoted;
	}

	public CommodityDetailModel() {
	}
	
	public BaseModel parse(BaseJSONObject baJsonObject) throws JSONException {
		super.parse(baJsonObject);
		setPicPath(baJsonObject.getString("pic_path"));
		setTotalOfImage(baJsonObject.getString("pic_total"));
		if (!baJsonObject.isNull("commodity")) {
			BaseJSONObject commodity = baJsonObject.getNbJSONObject("commodity");
			BaseCommodityModel commodityModel = new BaseCommodityModel();
			commodityModel.parse(commodity);
			setCommodity(commodityModel);
		}
		// The shop object goes through BaseShopInfoModel.parse, the same key mapping used for shop
		// list entries.
		if (!baJsonObject.isNull("shop")) {
			BaseShopInfoModel shopModel = new BaseShopInfoModel();
			shopModel.parse(baJsonObject.getNbJSONObject("shop"));
			setShop(shopModel);
		}
		if (!baJsonObject.isNull("picture")) {
			JSONArray jsonArray = baJsonObject.getJSONArray("picture");
			List<PictureModel> pictures = PictureModel.getModelList(jsonArray);
			setPictures(pictures);
		} 
		return this;
	}
}
