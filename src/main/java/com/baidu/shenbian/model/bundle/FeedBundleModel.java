/*
 * Parses a mixed feed page: error number, hasMore, total and a "list" array whose elements
 * getModelList turns into different model classes. The "T" field of each element picks ShareModel,
 * CommentModel or SheroModel, so list holds BaseModel items that callers must tell apart by type.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.SheroModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * parse never assigns this field.
	 */
	public ShareModel shareModel;

	public int total;

	public boolean hasMore;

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

		return this;
	}

	public List<BaseModel> getModelList(JSONArray array) throws JSONException {

		List<BaseModel> baseList = new ArrayList<BaseModel>();// 定义一个list存放解析出来的数据

		int len = array.length();

		for (int i = 0; i < len; i++) {
			BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));

			// 按类型字段 "T" 选择对应的模型
			String objType = sobj.getString("T");

			// Elements with any other "T" value are dropped without error; for example types
			// Share, Poll, Comment yield a two-item list.
			if ("Share".equals(objType)) {
				ShareModel model = new ShareModel();
				model.parse(sobj);
				baseList.add(model);
			} else if ("Comment".equals(objType)) {
				CommentModel model = new CommentModel();
				model.parse(sobj);
				baseList.add(model);
			} else if ("Shero".equals(objType)) {
				SheroModel model = new SheroModel();
				model.parse(sobj);
				baseList.add(model);
			}
		}

		// If every element was dropped or the array was empty, the result is null.
		if (baseList.isEmpty()) {
			baseList = null;
		}
		return baseList;
	}
}
