/*
 * Parses a page of grade entries: hasMore, gradeNum, the error number and the "list" array, which
 * getModelList turns into GradeModel items.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.GradeModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GradeBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by a new list on every parse that finds "list", and by null when that array is
	 * empty.
	 */
	public ArrayList<GradeModel> list = new ArrayList<GradeModel>();

	public int gradeNum;

	public boolean hasMore;
	 
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		if (obj.hasObject("gradeNum"))
			gradeNum = obj.getInteger("gradeNum");

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("list")) {
			JSONArray listTmp;
			listTmp = obj.getJSONArray("list");
			list = (ArrayList<GradeModel>) getModelList(listTmp);
		}

		return this;
	}

	public List<GradeModel> getModelList(JSONArray array) throws JSONException {
		List<GradeModel> list = new ArrayList<GradeModel>();// 定义一个list存放解析出来的数据
		int len = array.length();
		for (int i = 0; i < len; i++) {
			BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
			GradeModel model = new GradeModel();
			model.parse(sobj);
			list.add(model);
		}

		// Empty input gives null, so list must be null-checked after parse.
		if (list.isEmpty()) {
			list = null;
		}

		return list;
	}

}
