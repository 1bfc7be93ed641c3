/*
 * Holds an activity sign-up status string read from the "status" field of a response; until parsed
 * or set, the status is "2".
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class ActivityStatusModel extends BaseModel{
	private static final long serialVersionUID = 1L;
	private String mStatus="2";
	public String getStatus() {
		return mStatus;
	}
	/**
	 * True only for exactly "1"; a null or empty status gives false, as does the default "2".
	 */
	public boolean isSignUp() {
		return !Util.isEmpty(mStatus) && mStatus.equals("1") ? true : false;
	}
	public void setStatus(String status) {
		mStatus = status;
	}
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		setStatus(obj.getString("status"));
		return this;
	}
}
