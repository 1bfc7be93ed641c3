/*
 * Parses a user comment with its text, praise count, recommendation type, times and scores, plus
 * nested shop and user models when the JSON contains "Shop" and "User". Each field is set only
 * when its key passes hasObject, so absent keys leave defaults such as 0 and null. Nested models
 * are created only when their key is present.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public String id;

	public String detail;

	public int praiseCount;

	public int recomType;

	public String fromType;

	public UserModel userModel;

	/**
	 * Held as an int, while ShareCommentModel keeps its createTime as a long.
	 */
	public int createTime;

	public int modifyTime;
	
	public ShopModel shopModel;
	
	public String averagePay;
	
	public String totalScore;
	
	public String detailScore;
	
	public String detailRecomType;
	
	public String recommendation;
    
	// 默认为没有赞
	public boolean hasPraise = false;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("id")) {
			id = obj.getString("id");
		}

		if (obj.hasObject("detail")) {
			detail = obj.getString("detail");
		}

		if (obj.hasObject("praiseCount")) {
			praiseCount = obj.getInteger("praiseCount");
		}

		if (obj.hasObject("recomType")) {
			recomType = obj.getInteger("recomType");
		}

		if (obj.hasObject("createTime")) {
			createTime = obj.getInteger("createTime");
		}

		if (obj.hasObject("modifyTime")) {
			modifyTime = obj.getInteger("modifyTime");
		}
		
		// The shop and user keys start with capitals, unlike the other keys here, and must match
		// the JSON exactly.
		if (obj.hasObject("Shop")) {
			shopModel = new ShopModel();
			JSONObject job= obj.getJSONObject("Shop");
			BaseJSONObject bjobj=new BaseJSONObject(job);
			shopModel.parse(bjobj);
		}
		if (obj.hasObject("averagePay")) {
			averagePay = obj.getString("averagePay");
		}
		
		if (obj.hasObject("totalScore")) {
			totalScore = obj.getString("totalScore");
		}
		
		if (obj.hasObject("detailScore")) {
			detailScore = obj.getString("detailScore");
		}
		
		if (obj.hasObject("detailRecomType")) {
			detailRecomType = obj.getString("detailRecomType");
		}
		
		if (obj.hasObject("recommendation")) {
			recommendation = obj.getString("recommendation");
		}
		
		if (obj.hasObject("fromType")) {
			fromType = obj.getString("fromType");
		}
		
		if (obj.hasObject("User")) {
			userModel = new UserModel();
			JSONObject job= obj.getJSONObject("User");
			BaseJSONObject bjobj=new BaseJSONObject(job);
			userModel.parse(bjobj);
		}

		return this;
	}
}
