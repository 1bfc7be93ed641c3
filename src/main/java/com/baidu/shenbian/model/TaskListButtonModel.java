/*
 * Holds a task list button's status string and a link, read from "status" and "wapurl". getStatus
 * turns the stored status into a boolean instead of exposing the raw text.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

/**
 *
 * 功能：任务列表按钮状态
 */
@Deprecated
public class TaskListButtonModel extends BaseModel{


	private static final long serialVersionUID = 1L;

	private String mStatus;

	private String mWapUrl;

	public TaskListButtonModel() {

	}

	/**
	 * True only for the exact string "1"; null, empty, "0", " 1" or any other text all give false.
	 */
	public boolean getStatus() {
		if(!Util.isEmpty(mStatus)){
			if("1".equals(mStatus)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getWapUrl() {
		return mWapUrl;
	}

	public void setmWapUrl(String mWapUrl) {
		this.mWapUrl = mWapUrl;
	}

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		setmStatus(obj.getString("status"));
		setmWapUrl(obj.getString("wapurl"));
		return this;
	}

}
