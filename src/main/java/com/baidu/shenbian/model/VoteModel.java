/*
 * Wraps the user who voted, taken from the same JSON object as the vote itself. parse fills
 * BaseModel, then builds a new BaseUserInfoModel from that same object.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class VoteModel extends BaseModel{
	private static final long serialVersionUID = 1L;

	private BaseUserInfoModel mUserModel;

	public void setUserModel(BaseUserInfoModel mUserModel) {
		this.mUserModel = mUserModel;
	}

	public BaseUserInfoModel getUserModel() {
		return mUserModel;
	}

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		BaseUserInfoModel userModel = new BaseUserInfoModel();
		// The same top-level object is parsed again, so the user fields must sit beside the vote
		// fields rather than inside a nested object.
		userModel.parse(obj);
		setUserModel(userModel);
		return this;
	}
}
