/*
 * Parses a class entry's id and name and, when an "extendArray" object is present, an
 * ExtendArrayModel with English and Chinese names and a type. The nested model is created only in
 * that case, so extendArrayModel stays null otherwise.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public ExtendArrayModel extendArrayModel;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("id")) {
			id = obj.getInteger("id");
		}

		if (obj.hasObject("name")) {
			name = obj.getString("name");
		}
		if (obj.hasObject("extendArray")) {
			extendArrayModel = new ExtendArrayModel();
			JSONObject json = obj.getJSONObject("extendArray");
			extendArrayModel.parse(new BaseJSONObject(json));
		}
		return this;
	}

	/**
	 * It is a non-static inner class, so creating one needs an enclosing ClassModel instance, as
	 * parse has.
	 */
	public class ExtendArrayModel extends BaseModel {
		private static final long serialVersionUID = 1L;
		public String englishName;
		public String chineseName;
		public String type;

		@Override
		public BaseModel parse(BaseJSONObject obj) throws JSONException {
			if (obj.hasObject("englishName")) {
				englishName = obj.getString("englishName");
			}
			if (obj.hasObject("chineseName")) {
				chineseName = obj.getString("chineseName");
			}
			if (obj.hasObject("type")) {
				type = obj.getString("type");
			}
			return this;
		}
	}
}
