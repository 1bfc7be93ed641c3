/*
 * Turns one JSON response holding share comments into fields on this model: an error number, a
 * total, a more-pages flag and a list of ShareCommentModel. parse reads each key only when it is
 * present and hands the list array to getModelList, which builds one parsed ShareCommentModel per
 * element.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.ShareCommentModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ShareComments内容的model
 */
public class ShareCommentsBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public int total;
	public boolean hasMore;
	public ArrayList<ShareCommentModel> list = new ArrayList<ShareCommentModel>();
	
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		if(obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if(obj.hasObject("total"))
			total = obj.getInteger("total");
		
		if(obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		
		if(obj.hasObject("list")){
			JSONArray listTmp = obj.getJSONArray("list");
			// The cast holds because getModelList builds an ArrayList. An empty array yields null
			// here, which replaces the initial empty list.
			list = (ArrayList<ShareCommentModel>) getModelList(listTmp);
		}
		return this;
	}
	
	public List<ShareCommentModel> getModelList(JSONArray array) throws JSONException{

		List<ShareCommentModel> list = new ArrayList<ShareCommentModel>();
		BaseJSONObject sobj;
		int len = array.length();
		for(int i=0;i<len;i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			ShareCommentModel model = new ShareCommentModel();
			model.parse(sobj);
			list.add(model);
		}
		if(list.isEmpty()) list = null;
		return list;
	}
}
