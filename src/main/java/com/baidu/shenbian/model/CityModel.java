package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 城市列表项（省或市）：name、city_code，has_children 为 "1" 时还有下级城市。
 */
public class CityModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    private boolean hasChild;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * False when has_children is absent or holds anything but "1".
     */
    public boolean hasChild() {
        return hasChild;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) {
        name = obj.getString("name");
        code = obj.getString("city_code");
        // Hot cities carry no has_children and count as having none.
        hasChild = "1".equals(obj.getString("has_children"));
        return this;
    }

    /**
     * Unlike most list models an empty array gives an empty list, since the city screens iterate it
     * without a null check.
     */
    public static List<CityModel> getModelList(JSONArray array) throws JSONException {
        List<CityModel> list = new ArrayList<CityModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // An item that is not a JSON object throws, and no list is returned at all.
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            CityModel model = new CityModel();
            model.parse(sobj);
            list.add(model);
        }
        return list;
    }
}
