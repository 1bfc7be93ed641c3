/*
 * Holds one group-buying or rebate entry read from the title, type and fcrid keys, and builds
 * lists of such entries from a JSON array. parse stores the three strings as given and leaves the
 * base error fields untouched.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 团购返利model
 *
 */
public class BaseCouponModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /** 团购/返利类型文字 */
    private String mTitle;
    /** 团购/返利类型 */
    private String mType;
    /** 团购id  或 返利id */
    private String mFcrid;

    public void setmTitle(String title) {
        this.mTitle = title;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmType(String type) {
        this.mType = type;
    }

    public String getmType() {
        return mType;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        setmTitle(obj.getString("title"));
        setmType(obj.getString("type"));
        setmFcrid(obj.getString("fcrid"));
        return this;
    }

    public static List<BaseCouponModel> getModelList(JSONArray array)
            throws JSONException {
        List<BaseCouponModel> list = new ArrayList<BaseCouponModel>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            BaseCouponModel model = new BaseCouponModel();
            model.parse(sobj);
            list.add(model);
        }
        // An empty array returns null rather than an empty list. A non-object element throws
        // JSONException and no partial list is returned.
        if (list.isEmpty()) {
            list = null;
        }
        return list;
    }

    public void setmFcrid(String fcrid) {
        this.mFcrid = fcrid;
    }

    public String getmFcrid() {
        return mFcrid;
    }
}
