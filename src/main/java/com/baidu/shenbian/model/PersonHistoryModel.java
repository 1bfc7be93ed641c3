/*
 * Holds a user's history summary parsed from a JSON reply: several totals kept as raw strings, a
 * picture path, a more-pages flag and a list of shop entries. parse runs the base parse first and
 * reads the rest only when isRightModel() then holds, so a rejected reply leaves every field,
 * including shopList, as it was before.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonHistoryModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
    private String shopTotal;
    
    private String commentTotal;

    private String pictureTotal;
    
    private String pic_path;
    
    /**
     * Package-private and null until parse succeeds or setShopList is called; a successful parse
     * always replaces it with a fresh list, which stays empty when the reply has no list.
     */
    ArrayList<SimpleShopInfoModel> shopList;
    private String total;
    private String gds_total;

    
    public void setCommentTotal(String commentTotal) {
        this.commentTotal = commentTotal;
    }

    public String getCommentTotal() {
        return commentTotal;
    }

    public void setPictureTotal(String pictureTotal) {
        this.pictureTotal = pictureTotal;
    }

    public String getPictrueTotal() {
        return pictureTotal;
    }

    
    public String getShopTotal() {
        return shopTotal;
    }

    
    public void setShopTotal(String shopTotal) {
        this.shopTotal = shopTotal;
    }

    public void setPicPath(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getPicPath() {
        return pic_path;
    }

    /**
     * The argument is cast to ArrayList, so a caller passing another List implementation gets a
     * ClassCastException here, while null passes through.
     */
    public void setShopList(List<SimpleShopInfoModel> list) {
        shopList = (ArrayList) list;
    }

    public ArrayList<SimpleShopInfoModel> getShopList() {
        return shopList;
    }

    public void setToatl(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public void setGdsTotal(String gds_total) {
        this.gds_total = gds_total;
    }

    public String getGdsTotal() {
        return gds_total;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if(isRightModel()) {
            String hasMore = obj.getString("hasmore");
            // Only the exact string "1" sets hasMore; "0", "true" or any other text clears it.
            setHasMore("1".equals(hasMore));
            setCommentTotal(obj.getString("cmt_total"));
            setPictureTotal(obj.getString("pic_total"));
            setShopTotal(obj.getString("shop_total"));
            setPicPath(obj.getString("pic_path"));
            setToatl(obj.getString("total"));
            setGdsTotal(obj.getString("gds_total"));
            shopList = new ArrayList<SimpleShopInfoModel>();
            if (!obj.isNull("list")) {
               JSONArray array = obj.getJSONArray("list");
               if(array != null) {
                  for(int i = 0, len = array.length(); i < len; i++) {
                      // Each element is wrapped and handed to a new SimpleShopInfoModel, so the
                      // order of the reply's list is kept in shopList.
                      BaseJSONObject arrObj = new BaseJSONObject(array.getJSONObject(i));
                      SimpleShopInfoModel shop = new SimpleShopInfoModel();
                      shop.parse(arrObj);
                      shopList.add(shop);
                  }
               }
            }
        }
        return this;
    }

}
