/*
 * Collects district name suggestions from the "results" array of a response into the public list,
 * in array order.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县模型
 */
public class AreaSuggestionModel extends BaseModel{

	private static final long serialVersionUID = 1L;

	public ArrayList<String> list = new ArrayList<String>();
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		// Without "results" the list is not cleared, so names from an earlier parse stay; with it,
		// entries lacking "d_name" are skipped, so three results with one unnamed give two names.
		if (obj.has("results")) {
			JSONArray jArray = obj.getJSONArray("results");
			int len = jArray.length();
			list.clear();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObjTmp = jArray.getJSONObject(i);
				if (jsonObjTmp.has("d_name")) {
					String name = jsonObjTmp.getString("d_name");
					list.add(name);
				}
			}
		}
		return this;
	}

}
