package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * All categories, built from the "sort" array of the response; the superclass also builds them
 * from "categoryList".
 */
public class AllCategoryModel extends com.baidu.shenbian.model.model.AllCategoryModel {

    private static final long serialVersionUID = 1L;
    private ArrayList<BaseCategoryModel> baseCategoryModel;

    public ArrayList<BaseCategoryModel> getBaseCategoryModel() {
        return baseCategoryModel;
    }

    public void setBaseCategoryModel(ArrayList<BaseCategoryModel> baseCategoryModel) {
        this.baseCategoryModel = baseCategoryModel;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // Never null here: an absent "sort" gives an empty list.
        setBaseCategoryModel(BaseCategoryModel.getBaseCategorModelList(obj));
        return this;
    }
}
