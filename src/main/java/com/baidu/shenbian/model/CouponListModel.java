/*
 * Decodes a paged coupon search response into a hasMore flag and a list of result items. parse
 * defers to BaseModel first and reads hasmore and list only when isRightModel() reports true. Each
 * list element becomes an ItemCouponInfoModel, an inner class whose parse copies each key that is
 * present into its fields. The result fields are public as well as exposed through accessors, so
 * callers may use either.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public static final int FLAG_COUPON = 1;
    public static final int FLAG_GROUPON = 2;

    /**
     * The flag starts false and the list non-null, so a model that was never parsed, or that
     * failed isRightModel, reads as an empty last page.
     */
    public boolean hasMore = false;
    public List<ItemCouponInfoModel> searchResultList = new ArrayList<ItemCouponInfoModel>();
    
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<ItemCouponInfoModel> getSearchResultList() {
        return searchResultList;
    }

    public void setSearchResultList(List<ItemCouponInfoModel> searchResultList) {
        this.searchResultList = searchResultList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // When isRightModel() is false, hasMore and the list keep whatever they held before this
        // call.
        if (isRightModel()) {
            if (obj.has("hasmore")) {
                // Only the exact string "1" means more pages; "0", "true" or any other string
                // gives false. A missing key leaves the previous flag.
                this.hasMore = "1".equals(obj.getString("hasmore"));
            }
            if (obj.has("list")) {
                JSONArray array = obj.getJSONArray("list");
                int arraySize = array.length();
                // Clearing before filling makes a repeated parse replace the results instead of
                // appending to them.
                this.searchResultList.clear();
                for (int i = 0; i < arraySize; i++) {
                    // The cast throws ClassCastException if an element is not a JSON object.
                    JSONObject objItem = (JSONObject) array.get(i);
                    BaseJSONObject nbObjItem = new BaseJSONObject(objItem);
                    // ItemCouponInfoModel is an inner class, so each item is created with this
                    // list model as its enclosing instance.
                    ItemCouponInfoModel ic = new ItemCouponInfoModel();
                    ic.parse(nbObjItem);
                    this.searchResultList.add(ic);
                }
            } else {
                // A missing list key means no results, so the list is emptied rather than left
                // holding the previous page.
                this.searchResultList.clear();
            }
        }
        return this;
    }

    /**
     * One search result item. Being non-static, it can only be created through an enclosing
     * CouponListModel instance.
     */
    public class ItemCouponInfoModel extends BaseModel {
		private static final long serialVersionUID = 1L;
		
		
        public String couponId;
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String couponTitle;

        public boolean isMultipleShop = false; // 是否有多家分店
        public int mulitipleShopCount = 0; // 分店的数量

        public String districtTag;
        public String sortTag;

        public String grouponSiteName;
        public String price;
        public String originalPrice;
        public int bought;
        public String distance;
        private String score;
        
        public String getCouponId() {
            return couponId;
        }
        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }
        public String getShopId() {
            return shopId;
        }
        public void setShopId(String shopId) {
            this.shopId = shopId;
        }
        public String getShopName() {
            return shopName;
        }
        public void setShopName(String shopName) {
            this.shopName = shopName;
        }
        public String getShopLogo() {
            return shopLogo;
        }
        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }
        public String getCouponTitle() {
            return couponTitle;
        }
        public void setCouponTitle(String couponTitle) {
            this.couponTitle = couponTitle;
        }
        public boolean isMultipleShop() {
            return isMultipleShop;
        }
        public void setMultipleShop(boolean isMultipleShop) {
            this.isMultipleShop = isMultipleShop;
        }
        public int getMulitipleShopCount() {
            return mulitipleShopCount;
        }
        public void setMulitipleShopCount(int mulitipleShopCount) {
            this.mulitipleShopCount = mulitipleShopCount;
        }
        public String getDistrictTag() {
            return districtTag;
        }
        public void setDistrictTag(String districtTag) {
            this.districtTag = districtTag;
        }
        public String getSortTag() {
            return sortTag;
        }
        /**
         * True unless Util.isEmpty judges sortTag empty.
         */
        public boolean hasSortTag() {
            return !Util.isEmpty(sortTag);
        }
        public void setSortTag(String sortTag) {
            this.sortTag = sortTag;
        }
        public String getGrouponSiteName() {
            return grouponSiteName;
        }
        public void setGrouponSiteName(String grouponSiteName) {
            this.grouponSiteName = grouponSiteName;
        }
        public String getPrice() {
            return price;
        }
        public void setPrice(String price) {
            this.price = price;
        }
        public String getOriginalPrice() {
            return originalPrice;
        }
        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }
        public int getBought() {
            return bought;
        }
        public void setBought(int bought) {
            this.bought = bought;
        }
        public String getDistance() {
            return distance;
        }
        public void setDistance(String distance) {
            this.distance = distance;
        }
        public String getScore() {
            return score;
        }
        public void setScore(String score) {
            this.score = score;
        }

        @Override
        public BaseModel parse(BaseJSONObject obj) throws JSONException {
            super.parse(obj);
            if (obj.has("s_name")) {
                this.shopName = obj.getString("s_name");
            } 
            if (obj.has("fcrid")) {
                this.couponId = obj.getString("fcrid");
            } 
            if (obj.has("s_fcrid")) {
                this.shopId = obj.getString("s_fcrid");
            } 
            if (obj.has("s_logo")) {
                this.shopLogo = obj.getString("s_logo");
            } 
            if (obj.has("title")) {
                this.couponTitle = obj.getString("title");
            } 
            if (obj.has("chain_total")) {
                // A chain_total of "3" sets the count to 3 and isMultipleShop to true, and "1"
                // gives false. A non-integer leaves the count at its prior value, 0 on a new item,
                // and since 0 is not 1, isMultipleShop becomes true.
                if(Util.isInteger(obj.getString("chain_total"))){
                    this.mulitipleShopCount = Integer.valueOf(obj.getString("chain_total"));
                }
                this.isMultipleShop = mulitipleShopCount == 1 ? false : true;
            } 
            if (obj.has("district_tag")) {
                this.districtTag = obj.getString("district_tag");
            } 
            if (obj.has("sort_tag")) {
                this.sortTag = obj.getString("sort_tag");
            } 
            if (obj.has("site_name")) {
                this.grouponSiteName = obj.getString("site_name");
            } 
            if (obj.has("price")) {
                this.price = obj.getString("price");
            } 
            if (obj.has("goods_value")) {
                this.originalPrice = obj.getString("goods_value");
            } 
            // bought must be present and pass Util.isInteger; otherwise it stays at its prior
            // value.
            if (obj.has("bought") && Util.isInteger(obj.getString("bought"))) {
                this.bought = Integer.valueOf(obj.getString("bought"));
            } 
            if (obj.has("distance")) {
                this.distance = obj.getString("distance");
            }
            if (obj.has("s_score")) {
            	this.score = obj.getString("s_score");
            }
            return this;
        }

    }

}
