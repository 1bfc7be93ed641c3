/*
 * Parses one JSON object that carries list-level values (errorNo, shopCount, total, hasMore), tag
 * details and two picture arrays. getModelList turns each picture array into a list of the inner
 * PictureModel. PictureModel.parse in turn builds nested ShopModel, CommodityModel and UserModel
 * objects from its element. Every scalar is set only when its key is present. The two picture
 * lists start empty and become null if the JSON supplies an empty array.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner标签
 *
 */
public class TagModel extends BaseModel{ 

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, but parse replaces it with null when pictureList is an empty array.
	 * An empty list here therefore means the key was absent or parse has not run.
	 */
	public ArrayList<PictureModel> pictureList = new ArrayList<PictureModel>();
	public ArrayList<PictureModel> list = new ArrayList<PictureModel>();
	public int shopCount;
	public int total;
	public boolean hasMore;
	public String id;
	public String cityId;
	public String coverPictureUrl;
	public String desc;
	public String name;
	public int tagShopCount;
	public int pictureNumber;
	public boolean isTop;
	
	/**
	 * Creates each PictureModel through this TagModel instance, because PictureModel is an inner
	 * class. An empty array gives null, and a non-object element throws and discards the whole
	 * list.
	 */
	public List<PictureModel> getModelList(JSONArray arr) throws JSONException{
    	List<PictureModel> list = new ArrayList<PictureModel>();
    	int len = arr.length();
    	for(int i=0;i<len;i++){
    		BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i)); 
    		PictureModel model = new PictureModel();
    		model.parse(sobj);
    		list.add(model);
    	}
    	if(list.isEmpty()){
    		list = null;
    	}
    	return list;
    }
	
	/**
	 * PictureModel is a non-static inner class, so every instance keeps a reference to the
	 * TagModel that created it. It can only be constructed from a TagModel instance, as
	 * getModelList does.
	 */
	public class PictureModel extends BaseModel{
		private static final long serialVersionUID = 1L;
		public String id;
		public String detail;
		public String tagId;
		public boolean isCover;
		public String commodityId;
		public String shopId;
		public String url;
		public int width;
		public int height;
		public int collectCount;
		public int commentCount;
		public String createTime;
		public String showTime;

		/**
		 * 该图片所属的shop
		 */
		public ShopModel shopModel;
		/**
		 * 该图片有可能标注的商品，如果为tag标签则没有此属性
		 */
		public CommodityModel commodityModel;
		/**
		 * 该晒图用户的信息
		 */
		public UserModel userModel;
		
		
		@Override
		public BaseModel parse(BaseJSONObject baseJsonObject)
				throws JSONException {
			// The nested Shop, Commodity and User objects are parsed eagerly, and their
			// JSONException is not caught. A malformed nested object therefore aborts this picture
			// and the whole list that contains it. createTime and showTime stay strings here.
			if(baseJsonObject.hasObject("id")){
	     		this.id = baseJsonObject.getString("id");
	     	}
			if(baseJsonObject.hasObject("detail")){
	     		this.detail = baseJsonObject.getString("detail");
	     	}
	     	if(baseJsonObject.hasObject("tagId")){
	          	this.tagId = baseJsonObject.getString("tagId");
	          }
	     	if(baseJsonObject.hasObject("isCover")){
	          	this.isCover = baseJsonObject.getBooleanFromInt("isCover");
	        }
	     	if(baseJsonObject.hasObject("commodityId")){
	          	this.commodityId = baseJsonObject.getString("commodityId");
	          }
	     	if(baseJsonObject.hasObject("shopId")){
	          	this.shopId = baseJsonObject.getString("shopId");
	          }
	     	if(baseJsonObject.hasObject("url")){
	          	this.url = baseJsonObject.getString("url");
	          }
	     	if(baseJsonObject.hasObject("width")){
	         	this.width = baseJsonObject.getInteger("width");
	        }
	     	if(baseJsonObject.hasObject("height")){
	         	this.height = baseJsonObject.getInteger("height");
	        }
	     	if(baseJsonObject.hasObject("collectCount")){
	         	this.collectCount = baseJsonObject.getInteger("collectCount");
	        }
	     	if(baseJsonObject.hasObject("commentCount")){
	         	this.commentCount = baseJsonObject.getInteger("commentCount");
	        }
	     	if(baseJsonObject.hasObject("Shop")){
	     		JSONObject jsonObject = baseJsonObject.getJSONObject("Shop");
	     		ShopModel shopModel = new ShopModel();
	     		shopModel.parse(new BaseJSONObject(jsonObject));
	     		this.shopModel = shopModel;
	          }
	     	if(baseJsonObject.hasObject("Commodity")){
	     		JSONObject jsonObject = baseJsonObject.getJSONObject("Commodity");
	     		CommodityModel commodityModel = new CommodityModel();
	     		commodityModel.parse(new BaseJSONObject(jsonObject));
	     		this.commodityModel = commodityModel;
	          }
	     	if(baseJsonObject.hasObject("User")){
	     		JSONObject jsonObject = baseJsonObject.getJSONObject("User");
	     		UserModel userModel = new UserModel();
	     		userModel.parse(new BaseJSONObject(jsonObject));
	     		this.userModel = userModel;
	          }
	     	if(baseJsonObject.hasObject("createTime")){
	          	this.createTime = baseJsonObject.getString("createTime");
	          }
	     	if(baseJsonObject.hasObject("showTime")){
	          	this.showTime = baseJsonObject.getString("showTime");
	          }
			return this;
		}
	}

	@Override
	public BaseModel parse(BaseJSONObject baseJsonObject) throws JSONException {
		// errorNo goes to the inherited error number via setErrNo, not to a field of this class.
		if(baseJsonObject.hasObject("errorNo")){
			this.setErrNo(baseJsonObject.getInteger("errorNo"));
		}
		if(baseJsonObject.hasObject("shopCount")){
     		this.shopCount = baseJsonObject.getInteger("shopCount");
     	}
		if(baseJsonObject.hasObject("total")){
     		this.total = baseJsonObject.getInteger("total");
     	}
		if(baseJsonObject.hasObject("hasMore")){
     		this.hasMore = baseJsonObject.getBooleanFromInt("hasMore");
     	}
		if(baseJsonObject.hasObject("id")){
	     	this.id = baseJsonObject.getString("id");
		}
		if(baseJsonObject.hasObject("cityId")){
	     	this.cityId = baseJsonObject.getString("cityId");
	    }
		if(baseJsonObject.hasObject("coverPictureUrl")){
	     	this.coverPictureUrl = baseJsonObject.getString("coverPictureUrl");
	    }
		if(baseJsonObject.hasObject("desc")){
	     	this.desc = baseJsonObject.getString("desc");
	    }
		if(baseJsonObject.hasObject("name")){
	     	this.name = baseJsonObject.getString("name");
	    }
		
		// This runs after name, so tagName is only a fallback: {"name":"a","tagName":"b"} gives
		// "a", while {"tagName":"b"} gives "b". The same order holds for desc and tagDescription
		// below.
		if(Util.isEmpty(name) && baseJsonObject.hasObject("tagName")){// 名称也可能放在tagName中
	     	this.name = baseJsonObject.getString("tagName");
	    }
		
		if(Util.isEmpty(desc) && baseJsonObject.hasObject("tagDescription")){// 描述也可能放在tagDescription中
	     	this.desc = baseJsonObject.getString("tagDescription");
	    }
		
		if(baseJsonObject.hasObject("tagShopCount")){
	     	this.tagShopCount = baseJsonObject.getInteger("tagShopCount");
	    }
		if(baseJsonObject.hasObject("pictureNumber")){
	     	this.pictureNumber = baseJsonObject.getInteger("pictureNumber");
	    }
		if(baseJsonObject.hasObject("isTop")){
	     	this.isTop = baseJsonObject.getBooleanFromInt("isTop");
	    }
		// pictureList and list are both parsed by getModelList into PictureModel lists. An empty
		// array in either key replaces the initial empty list with null.
		if(baseJsonObject.hasObject("pictureList")){
			JSONArray list = baseJsonObject.optJSONArray("pictureList");
			this.pictureList = (ArrayList<PictureModel>) getModelList(list);
	    }
		if(baseJsonObject.hasObject("list")){
			JSONArray jsonlist = baseJsonObject.optJSONArray("list");
			this.list = (ArrayList<PictureModel>) getModelList(jsonlist);
	    }
		return this;
	}

}
