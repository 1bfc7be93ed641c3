/*
 * Parses a praise response, reading only the error number into the base model.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class PraiseBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		return this;
	}
	 
}
