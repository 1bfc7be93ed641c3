/*
 * Holds a user's badge list, parsed from the "list" array into BaseBadgeModel items. The list is
 * read only when the base class's isRightModel() check passes.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户徽章详情界面
 * 
 */
public class MyBadgesModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private List<BaseBadgeModel> list;// 用户徽章
    private String total;// 用户拥有几个徽章

    public List<BaseBadgeModel> getList() {
        return list;
    }

    public void setList(List<BaseBadgeModel> list) {
        // Null or empty input is ignored and the previous list is kept. A new model given an empty
        // list therefore still returns null from getList().
        if (list != null && !list.isEmpty()) {
            this.list = list;
        }
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // total is not read by parse() and only changes through setTotal().
        if (isRightModel()) {
            if (!obj.isNull("list")) {
                JSONArray badges = obj.getJSONArray("list");
                List<BaseBadgeModel> list = BaseBadgeModel.getModelList(badges);
                setList(list);
            }

        }
        return this;
    }

}
