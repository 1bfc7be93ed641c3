/*
 * Parses a feed page in which every element becomes a FeedModel, along with the error number,
 * hasMore, total and an integer serverTag. No type field is inspected, so elements are never
 * skipped.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.FeedModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IFeedsBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * parse does not set this field.
	 */
	public ShareModel shareModel;

	public int total;

	public boolean hasMore;
	
	/**
	 * Read as an int after the list; a response without the key leaves the previous value in
	 * place.
	 */
	public int serverTag;

	public ArrayList<BaseModel> list = new ArrayList<BaseModel>();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		JSONArray listTmp;

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("hasMore"))
			this.hasMore = obj.getBooleanFromInt("hasMore");

		if (obj.hasObject("total"))
			this.total = obj.getInteger("total");

		if (obj.hasObject("list")) {
			listTmp = obj.getJSONArray("list");
			this.list = (ArrayList<BaseModel>) getModelList(listTmp);
		}
		
		if (obj.hasObject("serverTag")) {
			this.serverTag = obj.getInteger("serverTag");
		}

		return this;
	}

	public List<BaseModel> getModelList(JSONArray array) throws JSONException {

		List<BaseModel> baseList = new ArrayList<BaseModel>();// 定义一个list存放解析出来的数据

		int len = array.length();

		for (int i = 0; i < len; i++) {
			BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));

			FeedModel model = new FeedModel();
			model.parse(sobj);
			baseList.add(model);

		}

		// An empty array gives a null list.
		if (baseList.isEmpty()) {
			baseList = null;
		}
		return baseList;
	}
}
