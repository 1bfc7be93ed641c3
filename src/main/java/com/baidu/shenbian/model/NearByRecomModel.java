/*
 * Parses a nearby recommendation. The "commodity" array becomes BaseCommodityModel items and
 * "pic_path" becomes the picture path, each only when its key is not JSON null.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NearByRecomModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String picPath;
    public ArrayList<BaseCommodityModel> commodityList;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // When "commodity" is null or absent, commodityList stays null. A present but empty array
        // gives an empty list, because this getModelList never returns null.
        if (!obj.isNull("commodity")) {
            JSONArray array = obj.getJSONArray("commodity");
            this.commodityList = getModelList(array);
        }
        if (!obj.isNull("pic_path")) {
            picPath = obj.getString("pic_path");
        }
        return this;
    }

    /**
     * 根据json串得到对应列表
     * 
     * @param array
     *            JSONArray
     * @return BaseCommodityModel list
     * @throws JSONException
     */
    private ArrayList<BaseCommodityModel> getModelList(JSONArray array) throws JSONException {
        ArrayList<BaseCommodityModel> list = new ArrayList<BaseCommodityModel>();
        int len = array.length();
        // Stops at the first element that throws JSONException and discards the items parsed so
        // far.
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseCommodityModel model = new BaseCommodityModel();
            model.parse(sobj);
            list.add(model);
        }
        return list;
    }
}
