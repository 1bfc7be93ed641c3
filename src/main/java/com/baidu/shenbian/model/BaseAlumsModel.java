/*
 * Parses one picture entry of an album list: each JSON object yields a model holding only its
 * p_fcrid, and getModelList turns a whole JSON array into such models in array order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 相册中的一张图片（AlbumsModel 的 "albums" 列表项），图片地址由相册的 pic_path 加 p_fcrid 拼成。
 */
public class BaseAlumsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String pFcrid;

    public String getpFcrid() {
        return pFcrid;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) {
        // super.parse is not called here, unlike BaseBadgeModel.parse, so only this one key is
        // read.
        pFcrid = obj.getString("p_fcrid");
        return this;
    }

    /**
     * An empty array gives null, like the other list models.
     */
    public static List<BaseAlumsModel> getModelList(JSONArray array) throws JSONException {
        List<BaseAlumsModel> list = new ArrayList<BaseAlumsModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Each element must be a JSON object; getJSONObject throws JSONException otherwise,
            // which ends the whole list build.
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseAlumsModel model = new BaseAlumsModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
