/*
 * Turns response text into a model chosen from the action's page info, and falls back to an error
 * model when parsing fails.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * json解析工具
 *
 */
public class JsonParser {

	/**
	 * 解析json
	 * @hide
	 */
	public static BaseModel parse(String jsonData, RequestAdapter requestAdapter) {
		// Null becomes empty text, so it goes through the same parse-and-fallback path inside the
		// try.
		if (jsonData == null) {
			jsonData = "";
		}
		
		// The cast runs outside the try, so an adapter that is not a BaseAction throws
		// ClassCastException to the caller.
		BaseAction action = (BaseAction) requestAdapter;
	
		BaseModel model;
		
		try {
			BaseJSONObject root = new BaseJSONObject(jsonData);
			model = ModelFactory.createModel(action.getActionPageInfo()).parse(root);
		} catch (JSONException e) {
			e.printStackTrace();
			model = new BaseModel();
			model.setErrModel();
		} catch (Exception e) {
			model = new BaseModel();
			model.setErrModel();
		}
		return model;
	}

}
