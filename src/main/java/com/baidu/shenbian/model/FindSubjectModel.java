/*
 * Holds one subject group: its title, the "topicStyle" value that says whether the group has a
 * picture, and the SubjectModel entries from its "data" array. parse fills the two strings, then
 * builds the entries through the static getModelList. That method follows the same steps as
 * FindSubjectListModel.getModelList, one level down.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FindSubjectModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private ArrayList<SubjectModel> al;
    /**
     * Filled from the JSON key "topicStyle", not "topicHasPic", and kept as the raw string.
     */
    private String topicHasPic;//专题的是否有图
    private String topicTitle;//专题的的标题

    public ArrayList<SubjectModel> getAl() {
        return al;
    }

    public void setAl(ArrayList<SubjectModel> al) {
        this.al = al;
    }
    
    public String getTopicHasPic() {
        return topicHasPic;
    }

    public void setTopicHasPic(String topicHasPic) {
        this.topicHasPic = topicHasPic;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);

        setTopicHasPic(obj.getString("topicStyle"));
        setTopicTitle(obj.getString("topicTitle"));

        // When "data" is absent or null, al keeps its earlier value.
        if (!obj.isNull("data")) {
            JSONArray jsonArray = obj.getJSONArray("data");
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
    public static ArrayList<SubjectModel> getModelList(JSONArray array) throws JSONException {
        // Wraps each element in a BaseJSONObject and lets SubjectModel parse itself. A non-object
        // element throws JSONException, so no partial list is returned. Zero elements gives null,
        // not an empty list.
        ArrayList<SubjectModel> list = new ArrayList<SubjectModel>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
            SubjectModel model = new SubjectModel();
            model.parse(sobj);
            list.add(model);
        }
        if (list.isEmpty()) {
            list = null;
        }

        return list;
    }
}
