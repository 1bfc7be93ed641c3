/*
 * Parses a JSON response listing tags into an error number, a more-pages flag, a total and
 * tagList. parse reads each key only when present and passes the list array to getModelList.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.TagModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TagListBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public int total;

	/**
	 * Stays false when the response has no hasMore key.
	 */
	public boolean hasMore = false;

	public ArrayList<TagModel> tagList = new ArrayList<TagModel>();


	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if (obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		if (obj.hasObject("total"))
			total = obj.getInteger("total");
		if (obj.hasObject("list")) {
			JSONArray list = obj.getJSONArray("list");
			tagList = (ArrayList<TagModel>) getModelList(list);
		}
		return this;
	}

	public List<TagModel> getModelList(JSONArray array) throws JSONException {
		List<TagModel> list = new ArrayList<TagModel>();
		BaseJSONObject sobj;
		int len = array.length();
		for(int i=0;i<len;i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			TagModel model = new TagModel();
			model.parse(sobj);
			list.add(model);
		}
		// Returns null for an empty array, so after parsing "list": [] tagList is null rather than
		// the initial empty list; with three elements it holds three TagModels in array order.
		if(list.isEmpty()) list = null;
		return list;
	}
}
