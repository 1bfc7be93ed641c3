/*
 * Reads the pictureId returned for an uploaded share picture; pictureId stays null when the
 * response lacks that key.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class AddShareUploadPictureBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String pictureId;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if (obj.hasObject("pictureId"))
			pictureId = obj.getString("pictureId");
		return this;
	}

}
