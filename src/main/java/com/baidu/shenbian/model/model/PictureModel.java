/*
 * Parses a picture's id, URL, width and height from JSON.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class PictureModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String id;
	public String url;
	/**
	 * width and height stay 0 when their keys are absent, so code sizing an image from them must
	 * allow zero.
	 */
	public int width;
	public int height;
	
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("id")) {
			id = obj.getString("id");
		}

		if (obj.hasObject("url")) {
			url = obj.getString("url");
		}
		
		if (obj.hasObject("width")) {
			width = obj.getInteger("width");
		}
		
		if (obj.hasObject("height")) {
			height = obj.getInteger("height");
		}
		
		return this;
	}
}
