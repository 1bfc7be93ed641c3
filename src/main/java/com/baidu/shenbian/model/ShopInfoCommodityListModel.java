/*
 * Holds a shop's commodity page. After BaseModel.parse it reads pic_path and c_total as strings.
 * It then turns the commodity array into BaseCommodityModel items through
 * BaseCommodityModel.getModelList.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopInfoCommodityListModel extends BaseModel
{

    private static final long serialVersionUID = 1L;
    private String picPath;
    private String total;
    private List<BaseCommodityModel> commodityList;

    public String getPicPath()
    {
        return picPath;
    }

    public void setPicPath(String picPath)
    {
        this.picPath = picPath;
    }

    public String getTotal()
    {
        return total;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public List<BaseCommodityModel> getBaseCommodityList()
    {
        return commodityList;
    }

    public void setBaseCommodityList(List<BaseCommodityModel> commodityList)
    {
        this.commodityList = commodityList;
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj) throws JSONException
    {
        super.parse(jsonObj);

        setPicPath(jsonObj.getString("pic_path"));
        setTotal(jsonObj.getString("c_total"));
        // commodity is read with no isNull check first, unlike the optional sections in
        // ShopInfoModel. Whatever list getModelList builds is stored directly.
        JSONArray commodityArr = jsonObj.getJSONArray("commodity");
        setBaseCommodityList(BaseCommodityModel.getModelList(commodityArr));

        return this;
    }
}
