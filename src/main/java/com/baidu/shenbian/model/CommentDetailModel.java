/*
 * Parses a comment-detail response. The nested comment object becomes a BaseCommentModel, stored
 * with the ids of the previous and next comments and a picture path.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class CommentDetailModel extends BaseModel{

	private static final long serialVersionUID = 1L;

	private BaseCommentModel bcm;
	
	private String picPath;
	
	private String preCmtId;
	private String nextCmtID;
	
	public BaseCommentModel getBcm() {
		return bcm;
	}

	public void setBcm(BaseCommentModel bcm) {
		this.bcm = bcm;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPreCmtId() {
		return preCmtId;
	}

	public void setPreCmtId(String preCmtId) {
		this.preCmtId = preCmtId;
	}

	public String getNextCmtID() {
		return nextCmtID;
	}

	public void setNextCmtID(String nextCmtID) {
		this.nextCmtID = nextCmtID;
	}

	public CommentDetailModel() {
			}
	
	public BaseModel parse(BaseJSONObject baJsonObject) throws JSONException {
		super.parse(baJsonObject);
		// Each parse builds a new BaseCommentModel and replaces any earlier one. The nested object
		// is read from the comment key through getNbJSONObject.
		BaseCommentModel bcm = new BaseCommentModel();
		bcm.parse(baJsonObject.getNbJSONObject("comment"));
		setBcm(bcm);
		setPreCmtId(baJsonObject.getString("pre_cmt_fcrid"));
		setNextCmtID(baJsonObject.getString("next_cmt_fcrid"));
		setPicPath(baJsonObject.getString("pic_path"));
		return this;
	}
}
