/*
 * Parses a grade entry with id, name and an optional nested "Category" object.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价广度
 * 
 */
public class GradeModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public int id;

	public String name;

	/**
	 * Created up front, so it is not null after construction even when the JSON has no "Category";
	 * then it keeps its defaults.
	 */
	public CategoryModel categoryModel = new CategoryModel();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("id")) {
			id = obj.getInteger("id");
		}

		if (obj.hasObject("name")) {
			name = obj.getString("name");
		}

		if (obj.hasObject("Category")) {
			JSONObject job = obj.getJSONObject("Category");
			categoryModel.parse(new BaseJSONObject(job));
		}
		return this;
	}
}
