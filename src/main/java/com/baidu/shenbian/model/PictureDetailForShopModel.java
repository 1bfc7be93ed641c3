/*
 * Plain holder with no parse of its own that pairs a ShopModel with a list of BaseCommodityModel
 * entries and an int commodityIndex; all three are set and read only through the accessors, and
 * each stays null or 0 until a caller sets it.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.ShopModel;

import java.util.List;

public class PictureDetailForShopModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
    public int getCommodityIndex() {
        return commodityIndex;
    }

    public void setCommodityIndex(int commodityIndex) {
        this.commodityIndex = commodityIndex;
    }

    public ShopModel getShop() {
        return shop;
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
    }

    public List<BaseCommodityModel> getCommodityList() {
        return commodityList;
    }

    public void setCommodityList(List<BaseCommodityModel> commodityList) {
        this.commodityList = commodityList;
    }
    
    // Fields
    private int commodityIndex;
    private ShopModel shop;
    private List<BaseCommodityModel> commodityList;
}
