/*
 * Parses one selectable commodity entry made of c_fcrid and c_name. getModelList converts a JSON
 * array into these in order and gives null for an empty array. cName can be replaced later through
 * setcName, while cId stays as parsed.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 拍照时可选的一个商品（TakePhotoSCMList 的 "results" 列表项）：c_fcrid、c_name。
 */
public class TakePhotoSCModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String cId;
    private String cName;

    public String getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) {
        cId = obj.getString("c_fcrid");
        cName = obj.getString("c_name");
        return this;
    }

    /**
     * An empty array gives null, like the other list models.
     */
    public static List<TakePhotoSCModel> getModelList(JSONArray array) throws JSONException {
        List<TakePhotoSCModel> list = new ArrayList<TakePhotoSCModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            TakePhotoSCModel model = new TakePhotoSCModel();
            model.parse(sobj);
            list.add(model);
        }
        // A caller therefore gets either null or a list with at least one item, never an empty
        // list.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
