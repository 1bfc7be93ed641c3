/*
 * Parses a shop list page: the error number, a string serverTag, hasMore and the "list" array,
 * which getModelList turns into ShopModel items stored in mShopList.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonCenterListBundleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until a response with "list" is parsed; after that it is non-null, because getModelList
     * returns an empty list rather than null.
     */
    public ArrayList<ShopModel> mShopList;

    /**
     * Kept as a String here, read with getString.
     */
    public String serverTag;

    public boolean hasMore;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        JSONArray listTmp;

        if (obj.hasObject("errorNo"))
            setErrNo(obj.getInteger("errorNo"));

        if (obj.hasObject("serverTag"))
            serverTag = obj.getString("serverTag");

        if (obj.hasObject("hasMore")) {
            hasMore = obj.getBooleanFromInt("hasMore");
        }

        if (obj.hasObject("list")) {
            listTmp = obj.getJSONArray("list");
            mShopList = (ArrayList<ShopModel>) getModelList(listTmp);
        }

        return this;
    }

    public List<ShopModel> getModelList(JSONArray array)
            throws JSONException {
        List list = new ArrayList<ShopModel>();// 定义一个list存放解析出来的数据

        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            ShopModel model = new ShopModel();
            model.parse(sobj);
            list.add(model);
        }

        // Zero items yield a fresh empty ArrayList instead of null, so callers need no null check
        // once "list" was present.
        if (list.isEmpty()) {
            list = new ArrayList<ShopModel>();
        }

        return list;
    }

}
