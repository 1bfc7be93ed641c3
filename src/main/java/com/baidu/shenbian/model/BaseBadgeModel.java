/*
 * Holds one badge: parse fills the base fields, then reads id, name, picture, detail, promo text
 * and the remaining use count from one JSON object. getModelList builds such badges from an array
 * in order and gives null for an empty array. Use is the only field changed after parsing, through
 * setUse.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 单个徽章：徽章详情页（badge_detail_page）的回复，也是徽章列表的列表项。
 */
public class BaseBadgeModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pic;
    private String detail;
    // 徽章优惠说明，为空时没有优惠
    private String promo;
    // 优惠剩余可用次数：大于0可用，0已用完，小于0不显示使用按钮
    private int use;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDetail() {
        return detail;
    }

    public String getPromo() {
        return promo;
    }

    public boolean hasPromo() {
        return !Util.isEmpty(promo);
    }

    public int getUse() {
        return use;
    }

    /**
     * The one setter in the class, so a caller can update the remaining count locally without
     * parsing a new reply.
     */
    public void setUse(int use) {
        this.use = use;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        id = obj.getString("id");
        name = obj.getString("name");
        pic = obj.getString("pic");
        detail = obj.getString("detail");
        promo = obj.getString("promo");
        // use arrives as a string; text that Util.isInteger rejects leaves use at its previous
        // value, 0 on a new model, while accepted text such as "3" gives 3.
        String useString = obj.getString("use");
        if (Util.isInteger(useString)) {
            use = Integer.parseInt(useString);
        }
        return this;
    }

    /**
     * Same contract as the other list models: an empty array gives null.
     */
    public static List<BaseBadgeModel> getModelList(JSONArray array) throws JSONException {
        List<BaseBadgeModel> list = new ArrayList<BaseBadgeModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseBadgeModel model = new BaseBadgeModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }
}
