/*
 * Maps one JSON shop object onto public fields and offers two status helpers. parse reads each key
 * independently and turns a nested Comment object into a CommentModel. It converts the couponList,
 * list and commodityList arrays through three helpers that share one pattern: parse each element
 * into its model, keep array order, and return null for an empty array. getShopStatusRes and
 * isExamineShop only read status, so before parse sets it they see null. shareList elements are
 * ShareModel objects that may themselves hold a ShopModel, so parsing recurses as deep as the JSON
 * nests.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.CouponModel;
import com.baidu.shenbian.model.LocationModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public int score;
    public boolean isCollect;
    public int favoritesCount;
    public int beenToCount;
    public int albumsCount;
    public String address;
    public double averagePay;
    public String scoreInfo;
    public ArrayList<String> tels;
    public int commodityPictureCount;
    public double bdx;
    public double bdy;
    public double x;
    public double y;
    public String categories;
    public int pictureCount;
    public LocationModel locationModel;

    public ArrayList<ArrayList<String>> moreInfo;// [["a","取的不错"],["b","钱不少"],["c","环境差"]]

    public String status;

    public String shortDetail;
    public String distance;

    public ArrayList<CouponModel> couponList;
    public ArrayList<ShareModel> shareList;

    public int couponTotal;// 抢卷总数，非商品总数
    public int couponCount;
    public int shareCouponCount;
    /**
     * status : -1(未审批)<br>
     * status : 0(被驳回)<br>
     * status : 1(审批通过)<br>
     * status : 2(需要完善信息)<br>
     * status : 3(完善信息被驳回)<br>
     * status : 9(审核中)<br>
     */
    private static String SHOP_STATUS_0 = "0";
    /**
     * Statuses -1 and 1 have no dedicated message of their own, so getShopStatusRes maps them to
     * the default message.
     */
    private static String SHOP_STATUS_1 = "1";
    private static String SHOP_STATUS_2 = "2";
    private static String SHOP_STATUS_3 = "3";
    private static String SHOP_STATUS_9 = "9";

    /**
     * 获得商户对应的审批状态字符串显示
     */
    public int getShopStatusRes() {
        // Starts from the generic message so that "1", "-1" and any unlisted value fall through
        // unchanged. For example, status "9" returns shop_comment_error_9, while status "1"
        // returns shop_comment_error.
        int shopStatusRes = R.string.shop_comment_error;
        // Calling equals on the constant means a null status simply matches nothing instead of
        // throwing.
        if (SHOP_STATUS_0.equals(status)) {
            shopStatusRes = R.string.shop_comment_error_0;
        } else if (SHOP_STATUS_2.equals(status)) {
            shopStatusRes = R.string.shop_comment_error_2;
        } else if (SHOP_STATUS_3.equals(status)) {
            shopStatusRes = R.string.shop_comment_error_3;
        } else if (SHOP_STATUS_9.equals(status)) {
            shopStatusRes = R.string.shop_comment_error_9;
        }
        return shopStatusRes;
    }

    /**
     * 是否被审批通过
     */

    public boolean isExamineShop() {
        // Only the exact string "1" counts as approved. The emptiness check runs before equals, so
        // an empty status returns false. Strings such as "01" or " 1" also return false.
        return Util.isEmpty(status) ? false : (status.equals(SHOP_STATUS_1));
    }

    public String couponString;

    public int groupShoppingCount;
    public int recomment1Count;
    public int recomment3Count;
    public int recomment5Count;
    
    public String visitTime;
    
    /**
     * 保存该商户评论过的 产品（美食）或 美发项目（只有美食和美发才有）<br>
     */
    public ArrayList<CommodityModel> commodityList;
    public int commodityCount;
    public int commentCount;
    /**
     * 商铺下 一个我的评论（但是仅是一条）
     */
    public CommentModel commentModel;
    
    /** 1.是餐厅 0.不是餐厅  * */
    public boolean isEatingHouse;
    /** 我是否评论过该商户 **/
    public boolean isMyComment;
    
    /**
     * 推荐菜总数量
     */
    public int recommendCommodityNum;
    /**
     * 餐厅默认头像
     */
    public String defaultPictureUrl;

    @Override
    public BaseModel parse(BaseJSONObject baseJsonObject) throws JSONException {
        // Copies each key only when present, so a fresh instance keeps null, 0 or false for
        // missing keys. Several keys differ from the fields they fill: depthInfo fills moreInfo,
        // list fills shareList, shareCouponTotal fills shareCouponCount, recommend1/3/5Count fill
        // recomment1/3/5Count, and isComment fills isMyComment.
        if (baseJsonObject.hasObject("id")) {
            this.id = baseJsonObject.getString("id");
        }
        if (baseJsonObject.hasObject("name")) {
            this.name = baseJsonObject.getString("name");
        }
        if (baseJsonObject.hasObject("score")) {
            this.score = baseJsonObject.getInteger("score");
        }
        if (baseJsonObject.hasObject("address")) {
            this.address = baseJsonObject.getString("address");
        }
        if (baseJsonObject.hasObject("averagePay")) {
            this.averagePay = baseJsonObject.getDouble("averagePay");
        }
        if (baseJsonObject.hasObject("scoreInfo")) {
            this.scoreInfo = baseJsonObject.getString("scoreInfo");
        }
        if (baseJsonObject.hasObject("categories")) {
            this.categories = baseJsonObject.getString("categories");
        }
        if (baseJsonObject.hasObject("pictureCount")) {
            this.pictureCount = baseJsonObject.getInteger("pictureCount");
        }
        if (baseJsonObject.hasObject("status")) {
            this.status = baseJsonObject.getString("status");
        }
        if (baseJsonObject.hasObject("tels")) {
            this.tels = baseJsonObject.getArrayList("tels");
        }
        if (baseJsonObject.hasObject("commodityPictureCount")) {
            this.commodityPictureCount = baseJsonObject.getInteger("commodityPictureCount");
        }
        if (baseJsonObject.hasObject("shortDetail")) {
            this.shortDetail = baseJsonObject.getString("shortDetail");
        }
        if (baseJsonObject.hasObject("bdx")) {
            this.bdx = baseJsonObject.getDouble("bdx");
        }
        if (baseJsonObject.hasObject("bdy")) {
            this.bdy = baseJsonObject.getDouble("bdy");
        }
        if (baseJsonObject.hasObject("x")) {
            this.x = baseJsonObject.getDouble("x");
        }
        if (baseJsonObject.hasObject("y")) {
            this.y = baseJsonObject.getDouble("y");
        }
        if (baseJsonObject.hasObject("albumsCount")) {
            this.albumsCount = baseJsonObject.getInteger("albumsCount");
        }
        if (baseJsonObject.hasObject("depthInfo")) {
            this.moreInfo = baseJsonObject.getKeyValuePairs("depthInfo");
        }
        if (baseJsonObject.hasObject("isEatingHouse")) {
            // isEatingHouse, isCollect and isComment are read through getBooleanFromInt rather
            // than as JSON booleans.
            this.isEatingHouse = baseJsonObject.getBooleanFromInt("isEatingHouse");
        }
        if (baseJsonObject.hasObject("beenToCount")) {
            this.beenToCount = baseJsonObject.getInteger("beenToCount");
        }

        if (baseJsonObject.hasObject("isCollect")) {
            this.isCollect = baseJsonObject.getBooleanFromInt("isCollect");
        }

        if (baseJsonObject.hasObject("distance")) {
            this.distance = baseJsonObject.getString("distance");
        }

        if (baseJsonObject.hasObject("couponList")) {
            JSONArray couponListJSONArray = baseJsonObject.getJSONArray("couponList");
            // The casts on the list helpers succeed because each helper builds an ArrayList. An
            // empty JSON array stores null instead of an empty list, so readers of couponList,
            // shareList and commodityList must check for null.
            this.couponList = (ArrayList<CouponModel>) getCouponModelList(couponListJSONArray);
        }

        if (baseJsonObject.hasObject("list")) {
            JSONArray shareListJsonArray = baseJsonObject.getJSONArray("list");
            // Each element becomes a full ShareModel whose own parse may read a nested Shop. Shop
            // and share objects can therefore nest to whatever depth the JSON carries.
            this.shareList = (ArrayList<ShareModel>) getShareModelList(shareListJsonArray);
        }

        if (baseJsonObject.hasObject("couponTotal")) {
            this.couponTotal = baseJsonObject.getInteger("couponTotal");
        }

        if (baseJsonObject.hasObject("couponCount")) {
            this.couponCount = baseJsonObject.getInteger("couponCount");
        }

        if (baseJsonObject.hasObject("shareCouponTotal")) {
            this.shareCouponCount = baseJsonObject.getInteger("shareCouponTotal");
        }
        if (baseJsonObject.hasObject("shareCouponTotal")) {
            this.shareCouponCount = baseJsonObject.getInteger("shareCouponTotal");
        }

        if (baseJsonObject.hasObject("couponString")) {
            this.couponString = baseJsonObject.getString("couponString");
        }

        if (baseJsonObject.hasObject("groupShoppingCount")) {
            this.groupShoppingCount = baseJsonObject.getInteger("groupShoppingCount");
        }

        if (baseJsonObject.hasObject("recommend1Count")) {
            this.recomment1Count = baseJsonObject.getInteger("recommend1Count");
        }

        if (baseJsonObject.hasObject("recommend3Count")) {
            this.recomment3Count = baseJsonObject.getInteger("recommend3Count");
        }

        if (baseJsonObject.hasObject("recommend5Count")) {
            this.recomment5Count = baseJsonObject.getInteger("recommend5Count");
        }

        if (baseJsonObject.hasObject("Comment")) {
        	JSONObject job;
			// Only the Comment object's JSONException is caught here. commentModel is created
			// after getJSONObject succeeds, so a failed lookup leaves it unchanged, while a
			// failure inside parse leaves a partly filled model. Parsing then continues with
			// commentCount.
			try {
				job = baseJsonObject.getJSONObject("Comment");
				commentModel = new CommentModel();
	            commentModel.parse(new BaseJSONObject(job));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        if (baseJsonObject.hasObject("commentCount")) {
        	this.commentCount = baseJsonObject.getInteger("commentCount");
        }
        
        if (baseJsonObject.hasObject("commodityList")) {
        	// This local variable named JSONArray shadows the type name only inside this block.
        	JSONArray JSONArray = baseJsonObject.getJSONArray("commodityList");
            commodityList = (ArrayList<CommodityModel>) getCommodityModelList(JSONArray);
        }
        
        if (baseJsonObject.hasObject("commodityCount")) {
        	this.commodityCount = baseJsonObject.getInteger("commodityCount");
        }
        if (baseJsonObject.hasObject("recommendCommodityNum")) {
        	this.recommendCommodityNum = baseJsonObject.getInteger("recommendCommodityNum");
        }
        if (baseJsonObject.hasObject("defaultPictureUrl")) {
        	this.defaultPictureUrl = baseJsonObject.getString("defaultPictureUrl");
        }
        if (baseJsonObject.hasObject("visitTime")) {
            this.visitTime = baseJsonObject.getString("visitTime");
        }
        
        if (baseJsonObject.hasObject("isComment")) {
        	this.isMyComment = baseJsonObject.getBooleanFromInt("isComment");
        }
        return this;
    }

    /**
     * Builds one CommodityModel per element, in array order. An element that is not a JSON object
     * throws JSONException and discards the whole list. A zero-length array yields null, and a
     * null arr throws at arr.length().
     */
    public List<CommodityModel> getCommodityModelList(JSONArray arr) throws JSONException {
        List<CommodityModel> list = new ArrayList<CommodityModel>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i));
            CommodityModel model = new CommodityModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
    
    /**
     * Same pattern for coupons: one CouponModel per element, with null returned for an empty
     * array.
     */
    public List<CouponModel> getCouponModelList(JSONArray arr) throws JSONException {
        List<CouponModel> list = new ArrayList<CouponModel>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i));
            CouponModel model = new CouponModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

    /**
     * Same pattern for shares; parse calls it for the list key.
     */
    public List<ShareModel> getShareModelList(JSONArray arr) throws JSONException {
        List<ShareModel> list = new ArrayList<ShareModel>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(arr.getJSONObject(i));
            ShareModel model = new ShareModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
