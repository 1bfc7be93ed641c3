/*
 * Holds a list of category models that callers supply through setCategoryList. parse only runs
 * BaseModel.parse and reads nothing into categoryList, so the list stays null until it is set.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

/***
 * 大类细类列表实体类
 *
 */
public class CategorylistModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	private ArrayList<BaseCategoryModel> categoryList;
	
	public ArrayList<BaseCategoryModel> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<BaseCategoryModel> categoryList) {
		this.categoryList = categoryList;
	}

	@Override
	public BaseModel parse(BaseJSONObject baJsonObject)
			throws JSONException {
		super.parse(baJsonObject);
		return this;
	}
	
	
}
