/*
 * Turns one JSON share object into a ShareModel. parse copies scalar keys into public fields,
 * builds nested CommodityModel, UserModel, ShopModel, PictureModel, ShareTagModel and
 * ShareExtendModel objects from their keys, and passes the SheroList and TagList arrays to the
 * list helpers. Each helper wraps every array element in a BaseJSONObject, runs that element
 * model's own parse, keeps array order and returns null instead of an empty list. parse returns
 * this, so it can be chained after construction. hasPraise and shareDetailUrl have no key in parse
 * and keep whatever other code assigns.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareModel extends BaseModel{
	
	/**
	 * Category codes occupy the consecutive range 100 to 106, and the posting-type codes below
	 * start at 150, so values from the two groups cannot collide.
	 */
	public static final int EAT = 100;
	public static final int SHOPING = 101;
	public static final int BEAUTY = 102;
	public static final int MOVIE = 103;
	public static final int CLUBBING = 104;
	public static final int KTV = 105;
	public static final int COFFEE = 106;
	
	
	public static final int COMMODITY = 150;// 发布商品晒图
	public static final int COUPON = 151;// 发布抢券晒图
	public static final int QUEUE = 152;// 发布排号晒图
	public static final int ENV = 153;// 发布环境晒图
	public static final int SERVER = 154;// 发布服务晒图
	public static final int MASTER = 155; // 发布发型师作品晒图
	public static final int ACTIVITY = 156;
	public static final int PERFORMANCE = 157;
	
    private static final long serialVersionUID = 1L;
    /** _Id **/
    public String id;
    /** 城市编号 **/
    public String  cityId;
    /** 微信发布渠道 **/
    public String pcUrl;
    /** 分享显示类型 **/
    public int description;
    /** 图片Url **/
    public String picUrl;
    /**内容**/
    public String content;
    /** 发布时间 **/
    public int createTime;
    /** 用户点赞数量 **/
    public int praiseNum;
    /** User用户晒图的属性（累加） **/
    public int gradeId;
    /** 分类 **/
    public int classId;
    /** 用户图片的所有评论数量(累加) **/
    public int commentCount;
    /** 晒图属性**/
    public ShareExtendModel extendModel;
    /** 当前用户是否已赞过 **/
    public boolean hasPraise = false;
    /** 如果改主题有标签则显示标签icon **/
    public ShareTagModel shareTagModel;
    
    /**
     * 晒图列表该商品model
     */
    public CommodityModel commodityModel;
    /**
     * 晒图列表该用户model
     */
    public UserModel userModel;
    /**
     * 晒图列表该美发 、KTV等中标签
     */
    public ArrayList<SheroModel> sheroModelList;
    /**
     * 晒图列表该餐厅 model
     */
    public ShopModel shopModel;
    
    public ArrayList<TagModel> tagList;
	/**
	 * 晒过的图片Model
	 */
	public PictureModel pictureModel;
	
	public String shareDetailUrl;
    
    /**
     * Builds one SheroModel per array element, in array order. An element that is not a JSON
     * object makes arr.getJSONObject throw, and the whole list is discarded. A zero-length array
     * returns null rather than an empty list, so callers must null-check the result.
     */
    public List<SheroModel> getSheroModelList(JSONArray arr) throws JSONException{
    	List<SheroModel> list = new ArrayList<SheroModel>();
    	int len = arr.length();
    	for(int i=0;i<len;i++){
    		BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i)); 
    		SheroModel model = new SheroModel();
    		model.parse(sobj);
    		list.add(model);
    	}
    	if(list.isEmpty()){
    		list = null;
    	}
    	return list;
    }
    
    /**
     * Same pattern for the TagList key: one TagModel per element, null for an empty array, and a
     * non-object element aborts the whole list with a JSONException.
     */
    public List<TagModel> getTagModelList(JSONArray arr) throws JSONException{
    	List<TagModel> list = new ArrayList<TagModel>();
    	int len = arr.length();
    	for(int i=0;i<len;i++){
    		BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i)); 
    		TagModel model = new TagModel();
    		model.parse(sobj);
    		list.add(model);
    	}
    	if(list.isEmpty()){
    		list = null;
    	}
    	return list;
    }
    
    /**
     * Same pattern for ShareExtendModel elements: parsed in order, with null returned for an empty
     * array.
     */
    public List<ShareExtendModel> getExtendModelList(JSONArray arr) throws JSONException{
    	List<ShareExtendModel> list = new ArrayList<ShareExtendModel>();
    	int len = arr.length();
    	for(int i=0;i<len;i++){
    		BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i)); 
    		ShareExtendModel model = new ShareExtendModel();
    		model.parse(sobj);
    		list.add(model);
    	}
    	if(list.isEmpty()){
    		list = null;
    	}
    	return list;
    }
    
    @Override
    public BaseModel parse(BaseJSONObject baseJsonObject) throws JSONException {
    	 // Each key is copied only when present. On a fresh instance, absent keys leave null, 0 or
    	 // false. Reusing an instance keeps earlier values for any keys that are missing from the
    	 // new object.
    	 if(baseJsonObject.hasObject("id")){
         	this.id = baseJsonObject.getString("id");
         }
    	 if(baseJsonObject.hasObject("cityId")){
          	this.cityId = baseJsonObject.getString("cityId");
          }
    	 if(baseJsonObject.hasObject("pcUrl")){
           	this.pcUrl = baseJsonObject.getString("pcUrl");
          }
    	 if(baseJsonObject.hasObject("description")){
           	this.description = baseJsonObject.getInteger("description");
          }
    	 if(baseJsonObject.hasObject("picUrl")){
          	this.picUrl = baseJsonObject.getString("picUrl");
         }
    	 if(baseJsonObject.hasObject("content")){
         	this.content = baseJsonObject.getString("content");
        }
    	 if(baseJsonObject.hasObject("createTime")){
         	this.createTime = baseJsonObject.getInteger("createTime");
        }
    	 if(baseJsonObject.hasObject("praiseNum")){
         	this.praiseNum = baseJsonObject.getInteger("praiseNum");
        }
    	 if(baseJsonObject.hasObject("gradeId")){
         	this.gradeId = baseJsonObject.getInteger("gradeId");
        }
    	 if(baseJsonObject.hasObject("classId")){
         	this.classId = baseJsonObject.getInteger("classId");
        }
    	 if(baseJsonObject.hasObject("extend")){
         	extendModel = new ShareExtendModel();
         	// extend is the only nested object whose JSONException is caught here. extendModel is
         	// assigned before the lookup, so a failure leaves an empty or partly filled model
         	// rather than null, and parsing then continues with commentCount.
         	try {
				JSONObject json = baseJsonObject.getJSONObject("extend");
				extendModel.parse(new BaseJSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	 if(baseJsonObject.hasObject("commentCount")){
         	this.commentCount = baseJsonObject.getInteger("commentCount");
        }
    	 // Unlike extend, a JSONException from the Commodity, User, Shop, Picture or Tag objects
    	 // propagates out of parse. Fields handled before that key are already set, and later ones
    	 // are left untouched.
    	 if(baseJsonObject.hasObject("Commodity")){
         	commodityModel = new CommodityModel();
         	JSONObject json = baseJsonObject.getJSONObject("Commodity");
         	commodityModel.parse(new BaseJSONObject(json));
        }
    	 if(baseJsonObject.hasObject("User")){
         	userModel = new UserModel();
         	JSONObject json = baseJsonObject.getJSONObject("User");
         	userModel.parse(new BaseJSONObject(json));
        }
    	 if(baseJsonObject.hasObject("Shop")){
         	shopModel = new ShopModel();
         	JSONObject json = baseJsonObject.getJSONObject("Shop");
         	shopModel.parse(new BaseJSONObject(json));
        }
    	 
    	 if(baseJsonObject.hasObject("SheroList")){
    		 JSONArray listTmp = baseJsonObject.getJSONArray("SheroList");
          	// The cast succeeds because getSheroModelList builds an ArrayList. An empty SheroList
          	// stores null here, not an empty list.
          	sheroModelList = (ArrayList<SheroModel>) getSheroModelList(listTmp);
         }
    	 
    	 if(baseJsonObject.hasObject("TagList")){
    		 JSONArray listTmp = baseJsonObject.getJSONArray("TagList");
    		 tagList = (ArrayList<TagModel>) getTagModelList(listTmp);
          }
    	 
    	 if(baseJsonObject.hasObject("Picture")){
    		 pictureModel = new PictureModel();
         	JSONObject json = baseJsonObject.getJSONObject("Picture");
         	pictureModel.parse(new BaseJSONObject(json));
          }
    	 
    	 if(baseJsonObject.hasObject("Tag")){
    		 shareTagModel = new ShareTagModel();
         	JSONObject json = baseJsonObject.getJSONObject("Tag");
         	shareTagModel.parse(new BaseJSONObject(json));
          }
		return this;
    }
}
