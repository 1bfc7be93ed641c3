/*
 * Parses a reply whose "topics" array holds subject groups, turning each element into a
 * FindSubjectModel through the static getModelList.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FindSubjectListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private ArrayList<FindSubjectModel> al;

    public ArrayList<FindSubjectModel> getAl() {
        return al;
    }

    public void setAl(ArrayList<FindSubjectModel> al) {
        this.al = al;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        // A missing or null "topics" leaves al unchanged, which is null on a new model.
        if (!obj.isNull("topics")) {
            JSONArray jsonArray = obj.getJSONArray("topics");
            setAl(getModelList(jsonArray));
        }

        return this;
    }

    /**
     * 获得列表
     * 
     * @param array
     * @return
     * @throws JSONException
     */
    public static ArrayList<FindSubjectModel> getModelList(JSONArray array) throws JSONException {
        // Every element must be a JSON object; otherwise getJSONObject throws JSONException and no
        // list is returned. An empty array returns null instead of an empty list, so callers must
        // null-check both this result and getAl().
        ArrayList<FindSubjectModel> list = new ArrayList<FindSubjectModel>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            FindSubjectModel model = new FindSubjectModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }
}
