/*
 * Parses a banner-style JSON object into image URL, link, title and a button flag, then sets
 * isDisplay from the result. Each key is read only when present and not JSON null, so missing keys
 * leave earlier values in place.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;

public class ActivityModel extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	// 图片地址
	public String imgUrl;
	// 跳转链接
	public String link;
	// 标题
	public String title;
	
	public boolean showButton; 

	/**
	 * Stays false until parse runs, which sets it true only when both imgUrl and link pass
	 * Util.isEmpty as non-empty.
	 */
	public boolean isDisplay = false;
	
	@Override
	public BaseModel parse(BaseJSONObject bannerObj) throws JSONException {
		if (bannerObj.has("imgUrl") && !bannerObj.isNull("imgUrl")) {
			imgUrl = bannerObj.getString("imgUrl");
		}
		if (bannerObj.has("link") && !bannerObj.isNull("link")) {
			link = bannerObj.getString("link");
		}
		if (bannerObj.has("title") && !bannerObj.isNull("title")) {
			title = bannerObj.getString("title");
		}
		if (bannerObj.has("showButton") && !bannerObj.isNull("showButton")) {
			// Only the value 1 counts as true; 0, 2 or any other integer gives false.
			showButton = (bannerObj.getInt("showButton") == 1) ? true : false;
		}
		
		if (!Util.isEmpty(imgUrl) && !Util.isEmpty(link)) {
			setDisplay(true);
		} else {
			setDisplay(false);
		}
		
		return this;
	}
	
	private void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
}
