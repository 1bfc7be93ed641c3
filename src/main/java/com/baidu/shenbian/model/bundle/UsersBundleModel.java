/*
 * Parses a JSON response listing users into an error number, a total, a more-pages flag and
 * userList, with one UserModel per element of the list array.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Users内容的model
 */
public class UsersBundleModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public boolean hasMore;
	public int total;
	public ArrayList<UserModel> userList = new ArrayList<UserModel>();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		// The base parse runs first. errorNo is then read again here, so the value from this
		// response is the last one setErrNo receives.
		super.parse(obj);
		if(obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));
		if(obj.hasObject("total"))
			total = obj.getInteger("total");
		if(obj.hasObject("hasMore"))
			hasMore = obj.getBooleanFromInt("hasMore");
		if(obj.hasObject("list")){
			JSONArray list = obj.getJSONArray("list");
			userList = (ArrayList<UserModel>) getModelList(list);
		}
		return this;
	}

	public List<UserModel> getModelList(JSONArray array) throws JSONException{

		List<UserModel> list = new ArrayList<UserModel>();
		BaseJSONObject sobj;
		int len = array.length();
		for(int i=0;i<len;i++){
			sobj = new BaseJSONObject(array.getJSONObject(i));
			UserModel model = new UserModel();
			model.parse(sobj);
			list.add(model);
		}
		// An empty array returns null, so userList becomes null rather than empty after parsing
		// "list": [].
		if(list.isEmpty()) list = null;
		return list;
	}
}
