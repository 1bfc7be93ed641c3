/*
 * Parses a user's collection page: a total, a has-more flag, per-kind counts and a list of
 * ShopModel entries. Each value is read only when its key is present. It reads errorNo itself
 * instead of calling the base parse.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCollectModel extends BaseModel{
    private static final long serialVersionUID = 1L;       
    public int total;
    public boolean hasMore;
    public int collectShopCount;
    public int collectCommodityCount;
    public ArrayList<ShopModel> shopList = new ArrayList<ShopModel>();
    
    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        
        if(obj.has("errorNo")){
            setErrNo(obj.getInt("errorNo"));
        }
        if(obj.has("total")){
            this.total = obj.getInt("total");
        }
        if(obj.has("hasMore")){
            this.hasMore = obj.getBooleanFromInt("hasMore");
        }
        if(obj.has("collectShopCount")){
            this.collectShopCount = obj.getInt("collectShopCount");
        }
        
        if(obj.has("collectCommodityCount")){
            this.collectCommodityCount = obj.getInt("collectCommodityCount");
        }
        
        if(obj.has("list")){
            JSONArray  list = obj.getJSONArray("list");
            
            // The cast holds because getModelList builds an ArrayList. However, that method
            // returns null for an empty array, so an empty "list" replaces the initial empty
            // shopList with null.
            this.shopList = (ArrayList<ShopModel>) getModelList(list);
        }
        
        return this;
    }
    
    
    /**
     * Each element is wrapped and parsed in array order. A JSONException from any element aborts
     * the whole call.
     */
    public List<ShopModel> getModelList(JSONArray array) throws JSONException {
        List<ShopModel> list = new ArrayList<ShopModel>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
                ShopModel model = new ShopModel();
                model.parse(sobj);
                list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
    
}
