/*
 * Reads an error number and the nested User object of a response into this model. userModel stays
 * null unless User is present, and each parse that finds it replaces it with a fresh UserModel.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User内容的model
 */
public class UserBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public UserModel userModel;
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if(obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if(obj.hasObject("User")){
			userModel = new UserModel();
			JSONObject job = obj.getJSONObject("User");
			userModel.parse(new BaseJSONObject(job));
		}
		return this;
	}
}
