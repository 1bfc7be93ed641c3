/*
 * Holds one announcement item read from JSON: an image, a type code, a text and an id. The type
 * decides how the fields are used. Types 1 and 3 are web pages: the URL is the id and the session
 * id is the text. Type 2 is a shop page.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.NbJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class GongGaoModel extends NbModel {

	private static String sTag = "GongGaoModel";

	private static final long serialVersionUID = 1L;
	private String mId;

	/**
	 * Falls back to "" whenever getId() is empty by Util.isEmpty, for either page kind.
	 */
	public String getIdForSession() {
		if (Util.isEmpty(getId())) {
			return "";
		}
		return getId();
	}

	public String getId() {
		// 网址类型返回 text 字段
		return isWebPage() ? mText : mId;
	}

	public void setId(String id) {
		mId = id;
	}

	private String mImg;

	public String getmImg() {
		return mImg;
	}

	public void setmImg(String mImg) {
		this.mImg = mImg;
	}

	private String mText;

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	private int mType;
	
	public boolean isShopPage() {
		return mType == 2;
	}
	
	public boolean isWebPage() {
		return mType == 3 || mType == 1;
	}
	
	public String getUrl() {
		// Types other than 1 and 3 carry no URL, so the call is logged and "" is returned.
		if (!isWebPage()) {
			MyLog.e(sTag, "no url");
			return "";
		}
		return mId;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	@Override
	public NbModel parse(NbJSONObject jsData) throws JSONException {
		super.parse(jsData);
		String img = jsData.getString("img");
		// An empty image only sets errNo to -1. Parsing goes on and still sets type, text and id.
		if (Util.isEmpty(img)) {
			setErrModel();
		}
		setmImg(img);
		setmType(jsData.getInt("type"));
		setmText(jsData.getString("text"));
		setId(jsData.getString("id"));
		return this;
	}
}
