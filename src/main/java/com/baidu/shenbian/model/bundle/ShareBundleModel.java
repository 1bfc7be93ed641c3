/*
 * Reads the error number and a "Share" object, which is fetched with getNbJSONObject and parsed
 * into the preallocated shareModel.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class ShareBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;


	public ShareModel shareModel = new ShareModel();

	/**
	 * parse assigns neither total nor hasMore, so both keep their default values.
	 */
	public int total;

	public boolean hasMore;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("Share")) {
			shareModel.parse(obj.getNbJSONObject("Share"));
		}

		return this;
	}
}
