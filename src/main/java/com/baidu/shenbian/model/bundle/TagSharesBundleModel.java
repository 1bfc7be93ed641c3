/*
 * Parses a JSON response of shares under a tag into an error number, a more-pages flag, a total
 * and a list of ShareModel. Each key is read only when present; the list array goes through
 * getModelList, which parses one ShareModel per element.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shares内容的model
 */
public class TagSharesBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public boolean hasMore;
	public int total;
	public ArrayList<ShareModel> list = new ArrayList<ShareModel>();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if(obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if(obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		if(obj.hasObject("total"))
			total = obj.getInteger("total");
		if(obj.hasObject("list")){
			JSONArray listTmp = obj.getJSONArray("list");
			// The cast is valid because getModelList builds an ArrayList. An empty array gives
			// null, which replaces the initial empty list.
			list = (ArrayList<ShareModel>) getModelList(listTmp);
		}
		return this;
	}

	public List<ShareModel> getModelList(JSONArray array) throws JSONException{

		List<ShareModel> list = new ArrayList<ShareModel>();
		BaseJSONObject sobj;
		int len = array.length();
		for(int i=0;i<len;i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			ShareModel model = new ShareModel();
			model.parse(sobj);
			list.add(model);
		}
		if(list.isEmpty()) list = null;
		return list;
	}
}
