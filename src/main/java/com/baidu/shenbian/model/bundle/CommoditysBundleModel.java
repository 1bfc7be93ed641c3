/*
 * Parses a page of a shop's commodities: error number, total count, shop name, hasMore flag and
 * the "list" array. parse reads the scalar fields first and then passes the array to getModelList,
 * which builds one CommodityModel per element.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CommodityModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommoditysBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Set to null by parse when "list" is an empty array; keeps its initial empty list only when
     * "list" is missing.
     */
    public ArrayList<CommodityModel> list = new ArrayList<CommodityModel>();

    public boolean hasMore;

    public String shopName;
    // 商品总数
    public int total;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        JSONArray listTmp;

        if (obj.hasObject("errorNo"))
            setErrNo(obj.getInteger("errorNo"));

        if (obj.hasObject("total"))
            total = obj.getInteger("total");

        if (obj.hasObject("shopName"))
            shopName = obj.getString("shopName");

        if (obj.hasObject("hasMore"))
            hasMore = obj.getBooleanFromInt("hasMore");

        if (obj.hasObject("list")) {
            listTmp = obj.getJSONArray("list");
            // The cast succeeds because getModelList creates an ArrayList, and a null result for
            // an empty array casts without error.
            list = (ArrayList<CommodityModel>) getModelList(listTmp);
        }
        return this;
    }

    public List<CommodityModel> getModelList(JSONArray array)
            throws JSONException {

        List<CommodityModel> list = new ArrayList<CommodityModel>();// 定义一个list存放解析出来的数据

        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            CommodityModel model = new CommodityModel();
            model.parse(sobj);
            list.add(model);
        }

        // Zero elements give null instead of an empty list.
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }

}
