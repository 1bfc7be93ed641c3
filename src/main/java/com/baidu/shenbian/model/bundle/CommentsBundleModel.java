/*
 * Parses a page of comments: error number, total count, hasMore flag and the "list" array, which
 * getModelList turns into CommentModel items. Each key is optional, and a missing one leaves its
 * field unchanged.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.util.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取评论列表
 * 
 */

public class CommentsBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The initial empty list survives only when "list" is absent; an empty "list" array sets this
	 * to null.
	 */
	public ArrayList<CommentModel> list = new ArrayList<CommentModel>();
	public boolean hasMore;
	public int total;// 评论总数

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("total"))
			this.total = obj.getInteger("total");

		if (obj.hasObject("hasMore")) {
			this.hasMore = obj.getBooleanFromInt("hasMore");
		}

		if (obj.hasObject("list")) {
			JSONArray listTmp;
			listTmp = obj.getJSONArray("list");
			this.list = (ArrayList<CommentModel>) getModelList(listTmp);
		}

		return this;
	}

	public List<CommentModel> getModelList(JSONArray array)
			throws JSONException {
		List<CommentModel> list = new ArrayList<CommentModel>();// 定义一个list存放解析出来的数据
		int len = array.length();
		for (int i = 0; i < len; i++) {
			BaseJSONObject sobj = new BaseJSONObject(array.getJSONObject(i));
			CommentModel model = new CommentModel();

			model.parse(sobj);
			list.add(model);
		}


		// Zero items give null, for example "list": [] leaves list == null after parse.
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}
}
