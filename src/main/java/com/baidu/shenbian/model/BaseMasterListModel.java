/*
 * Holds one labelled ranking and its list of users. parse first lets the base class read the error
 * fields, then reads the label. It then turns the userList array into BaseMasterModel items
 * through setMasterList.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 多个排行榜列表
 */
public class BaseMasterListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * 标签
     */
    private String label;
    /**
     * 达人列表
     */
    private ArrayList<BaseMasterModel> mMasterList;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setmMasterList(ArrayList<BaseMasterModel> mMasterList) {
        this.mMasterList = mMasterList;
    }

    public ArrayList<BaseMasterModel> getmMasterList() {
        return mMasterList;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        setLabel(obj.getString("label"));
        setmMasterList(setMasterList(obj.getJSONArray("userList")));
        return this;
    }

    /**
     * 解析达人列表，解析失败的项被跳过
     */
    private ArrayList<BaseMasterModel> setMasterList(JSONArray array) {
        BaseMasterModel baseMasterModel;
        ArrayList<BaseMasterModel> al = new ArrayList<BaseMasterModel>();
        int size = array.length();
        // Each element is parsed inside its own try, so a JSONException drops only that element
        // after printing it. The result can be shorter than the array or empty, but is never null,
        // unlike the getModelList methods of sibling models.
        for (int i = 0; i < size; i++) {
            try {
                baseMasterModel = new BaseMasterModel();
                BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
                baseMasterModel.parse(sobj);
                al.add(baseMasterModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return al;
    }
}
