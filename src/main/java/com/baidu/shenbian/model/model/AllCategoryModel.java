/*
 * Parses the whole category tree: base fields through super.parse, then the list built by
 * CategoryModel.getCategorModelList, stored through setCategoryModel.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 全部分类，由回复的 "categoryList" 数组构建，每项可带下级 "categoryList"。
 * model.AllCategoryModel（get_all_class_page，另读 "sort"）继承本类。
 */
public class AllCategoryModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private ArrayList<CategoryModel> categoryModel;

    public ArrayList<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    /**
     * Public, so a caller can replace the parsed list; parse stores its result through this same
     * setter.
     */
    public void setCategoryModel(ArrayList<CategoryModel> categoryModel) {
        this.categoryModel = categoryModel;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        // Runs first, so the base fields are filled even when the list comes back empty.
        super.parse(obj);
        // Never null here: an absent "categoryList" gives an empty list.
        setCategoryModel(CategoryModel.getCategorModelList(obj));
        return this;
    }
}
