/*
 * Carries a message total and a badge list, but parse reads nothing past the BaseModel fields.
 * msgTotle and badgeList therefore hold only what callers set through their setters, and they stay
 * null otherwise.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的徽章
 *
 */
@Deprecated
public class SystemMsgModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private String msgTotle;

	private ArrayList<BaseBadgeModel> badgeList;
	
	public void setMsgTotle(String msgTotle) {
		this.msgTotle = msgTotle;
	}

	public String getMsgTotle() {
		return msgTotle;
	}
	
	public void setBadgeList(ArrayList<BaseBadgeModel> badges) {
		this.badgeList = badges;
	}

	public ArrayList<BaseBadgeModel> getBadgeList() {
		return badgeList;
	}
	
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		// Only the inherited fields are filled here; the total and badge list are left as they
		// were.
		super.parse(obj);
		return this;
	}
}
