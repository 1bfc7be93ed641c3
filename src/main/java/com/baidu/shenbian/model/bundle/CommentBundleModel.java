/*
 * Reads the error number and the single "Comment" object returned after a comment is posted,
 * parsing that object into the preallocated comment field.
 */
package com.baidu.shenbian.model.bundle;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论发送返回后，获取的评论内容
 * 
 */

public class CommentBundleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Preallocated, so it is never null; without a "Comment" key it stays a blank CommentModel.
	 */
	public CommentModel comment = new CommentModel();

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		JSONObject job;

		if (obj.hasObject("errorNo"))
			setErrNo(obj.getInteger("errorNo"));

		if (obj.hasObject("Comment")) {
			job = obj.getJSONObject("Comment");
			this.comment.parse(new BaseJSONObject(job));
		}

		return this;
	}

}
