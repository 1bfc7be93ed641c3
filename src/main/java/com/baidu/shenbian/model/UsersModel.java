/*
 * Holds the result of a user search: a list of UserModel entries, a total and a has-more flag.
 * parse reads each key only when it is present, so missing keys leave those fields at their
 * current values. getModelList parses each array element into a UserModel and returns null instead
 * of an empty list. As a result, userList can become null after parsing a response that has an
 * empty "list" array.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc 搜索用户模型
 */
public class UsersModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, but parse can replace it with null, so callers must check for null
     * before iterating.
     */
    public ArrayList<UserModel> userList = new ArrayList<UserModel>();
    public int total;
    public boolean hasMore;

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        if (obj.has("errorNo")) {
            // Stored through the inherited setErrNo, so an "errorNo" key overrides whatever error
            // number the base parse set.
            setErrNo(obj.getInt("errorNo"));
        }
        if (obj.has("total")) {
            total = obj.getInt("total");
        }
        if (obj.has("hasMore")) {
            hasMore = obj.getBooleanFromInt("hasMore");
        }
        if (obj.has("list")) {
            JSONArray list = obj.getJSONArray("list");
            // The cast holds because getModelList builds an ArrayList; a null result passes
            // through the cast unchanged.
            userList = (ArrayList<UserModel>) getModelList(list);
        }
        return this;
    }

    // 列表为空时返回 null
    public List<UserModel> getModelList(JSONArray array) throws JSONException {
        List<UserModel> list = new ArrayList<UserModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            UserModel model = new UserModel();
            model.parse(sobj);
            list.add(model);
        }
        // An array of length 0 gives null here, so callers must treat null as "no users" rather
        // than as a failed parse.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
