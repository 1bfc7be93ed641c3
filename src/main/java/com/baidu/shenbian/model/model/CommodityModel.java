package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class CommodityModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String id;

    public String name;

    public String shopId;

    public String price;

    public int pictureWidth;

    public int pictureHeight;

    public String defaultPictureUrl;

    public boolean isCollect;

    public int collectCount;

    public int pictureCount;

    public boolean isCollectCommodity;
    
    public boolean isRecommend;
    
    public boolean isCommodityCollect;
    
    public boolean isVirtual;
    /**
     * A price counts as real only if it has fewer than 8 characters, passes isDecimal and parses
     * as a number above zero, e.g. "25" is true and "0" is false.
     */
    public boolean isTruePrice(){
        // The length check keeps the value short, and a value like "12.5" that isDecimal
        // accepts is parsed as a double.
        return !Util.isEmpty(price) && price.length() < 8 && Util.isDecimal(price) && Double.parseDouble(price) >0;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        if (obj.hasObject("id")) {
            id = obj.getString("id");
        }
        if (obj.hasObject("name")) {
            name = obj.getString("name");
        }
        if (obj.hasObject("defaultPictureUrl")) {
            defaultPictureUrl = obj.getString("defaultPictureUrl");
        }
        if (obj.hasObject("isCollect")) {
            isCollect = obj.getBooleanFromInt("isCollect");
        }
        if (obj.hasObject("collectCount")) {
            collectCount = obj.getInteger("collectCount");
        }
        if (obj.hasObject("shopId")) {
            shopId = obj.getString("shopId");
        }
        if (obj.hasObject("price")) {
            price = obj.getString("price");
        }
        // The wire key is "picCount", not "pictureCount".
        if (obj.hasObject("picCount")) {
            pictureCount = obj.getInteger("picCount");
        }
        if (obj.hasObject("isCollectCommodity")) {
            isCollectCommodity = obj.getBooleanFromInt("isCollectCommodity");
        }
        if (obj.hasObject("isRecommend")) {
            isRecommend = obj.getBooleanFromInt("isRecommend");
        }
        // "isCollect" also fills isCommodityCollect, so the two flags always match after a parse.
        if (obj.hasObject("isCollect")) {
            isCommodityCollect = obj.getBooleanFromInt("isCollect");
        }
        
        return this;
    }
}
