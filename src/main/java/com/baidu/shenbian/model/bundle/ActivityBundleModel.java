/*
 * Parses a response's "banner" array into ActivityModel items and derives the isDisplay flag from
 * them. parse hands the array to getModelList, which builds one ActivityModel per element and
 * overwrites isDisplay at each step, so the flag means something only after parse has run.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ActivityModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityBundleModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public List<ActivityModel> list;
    /**
     * Starts false and stays false when no banner element is parsed; otherwise it reflects only
     * the last element, since each loop pass overwrites it.
     */
    public boolean isDisplay = false;

    private void setDisplay(boolean bl) {
        isDisplay = bl;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {

        JSONArray listTmp;

        // A "banner" key that is present but JSON null is skipped, leaving list null on a fresh
        // object.
        if (obj.has("banner") && !(obj.isNull("banner"))) {
            listTmp = obj.getJSONArray("banner");
            list = (ArrayList<ActivityModel>) getModelList(listTmp);

        }

        return this;
    }

    public List<ActivityModel> getModelList(JSONArray array)
            throws JSONException {
        List<ActivityModel> list = new ArrayList<ActivityModel>();// 定义一个list存放解析出来的数据
        int len = array.length();
        for (int i = 0; i < len; i++) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            ActivityModel model = new ActivityModel();
            model.parse(sobj);
            list.add(model);

            if (Util.isEmpty(model.imgUrl) || Util.isEmpty(model.link)){
                setDisplay(false);
            } else {
                setDisplay(true);
            }
        }

        // An empty array yields null rather than an empty list.
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }

}
