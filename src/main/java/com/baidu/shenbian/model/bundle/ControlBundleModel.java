/*
 * Reads the error number and an optional "Control" object into controlModel.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ControlModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a response containing "Control" is parsed; each such parse creates a fresh
	 * ControlModel rather than reusing the old one.
	 */
	public ControlModel controlModel;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		JSONObject job;

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("Control")) {
			controlModel = new ControlModel();
			job = obj.getJSONObject("Control");
			this.controlModel.parse(new BaseJSONObject(job));
		}
		return this;
	}
}
