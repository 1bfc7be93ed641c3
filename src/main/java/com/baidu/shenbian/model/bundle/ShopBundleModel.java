/*
 * Reads an error number and the nested Shop object of a response into this model. The shopModel
 * instance is created once and filled in place, so it is never null, even when Shop is absent.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ShopModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop内容的model
 */
public class ShopBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	
	public ShopModel shopModel = new ShopModel();
	
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if(obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if(obj.hasObject("Shop")){
			JSONObject job = obj.getJSONObject("Shop");
			shopModel.parse(new BaseJSONObject(job));
		}
		return this;
	}
}
