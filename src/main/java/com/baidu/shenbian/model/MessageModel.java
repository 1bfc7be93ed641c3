/*
 * Represents one notification message. parse() fills the public fields only for keys present in
 * the JSON, and it copies the nested fromInfo ids into the FromInfo instance created along with
 * the model. The getNoCssContent methods rewrite the stored HTML content for display: they strip
 * an inline font-size style and append a grey creation-time line. The TYPE_ constants name numeric
 * values for the type field.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_PICCMT = 1031; // 对你的买家秀评论
	public static final int TYPE_PICCMT_RE = 1032; // 回复你的买家秀评论
	public static final int TYPE_TAG = 1380; // 回复你的商品标签
	public static final int TYPE_TAG_COVER = 1381; // 覆盖商品标签
	public static final int TYPE_COLLECT = 1035; // 为你的买家秀收藏，1035，
	public static final int TYPE_UBADGE = 1302; // 个人徽章
	public static final int TYPE_RECOM = 1390; // 个人推荐
	public static final int TYPE_FANS = 1200; // 粉丝
	public static final int TYPE_SHARE = 1500; // 粉丝动态

	public int id;
	public int createTime;
	public int type;
	public boolean isRead;
	public String content;
	public FromInfo fromInfo = new FromInfo();

	/**
	 * Rewrites an inline style into a color attribute. For example,
	 * "style='font-size:14px;color:#f00;'" first becomes "color='#f00;'", which needs exactly two
	 * digits, word characters, then ";color:". The second replacement turns every ";'" into "'",
	 * giving "color='#f00'". Null or empty content returns an empty string.
	 */
	public String getNoCssContent() {
		String newContent = "";
		if (!Util.isEmpty(content)) {
			newContent = content.replaceAll("style='font-size:\\d\\d\\w+\\;color:", "color='");
			newContent = newContent.replaceAll(";'", "'");
		}
		return newContent;
	}

	public String getNoCssContentAndTime() {
		String createTimeInfo = "";
		// A createTime of zero or less, including the default when the key was absent, leaves the
		// time text empty. The <br> and font tags are still appended.
		if (createTime > 0) {
			createTimeInfo = Util.getStringTime("" + createTime);
		}
		return getNoCssContent() + "<br>" + "<font color='#959595'>" + createTimeInfo + "</font>";
	}

	/**
	 * 根据 JSONObject 生成数据
	 * 
	 * @param obj
	 *            BaseJSONObject
	 * @return BaseModel
	 * @throws JSONException
	 */
	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		super.parse(obj);
		if (obj.has("id")) {
			this.id = obj.getInt("id");
		}
		if (obj.has("createTime")) {
			this.createTime = obj.getInt("createTime");
		}
		if (obj.has("type")) {
			this.type = obj.getInt("type");
		}

		// isRead is set only when the key exists and is not JSON null. A null value keeps the
		// previous value, which is false by default.
		if(obj.has("isRead") && (!obj.isNull("isRead"))){
		    this.isRead = obj.getBooleanFromInt("isRead");
		}

		if (obj.has("content")) {
			this.content = obj.getString("content");
		}

		// Each id is copied only when its key is present. Ids missing from the JSON keep whatever
		// the FromInfo already holds, which is null for a new model.
		if (obj.has("fromInfo")) {
			JSONObject fromInfoObject = obj.getJSONObject("fromInfo");
			if (fromInfoObject != null) {
				if (fromInfoObject.has("shopId")) {
					this.fromInfo.shopId = fromInfoObject.getString("shopId");
				}

				if (fromInfoObject.has("commodityId")) {
					this.fromInfo.commodityId = fromInfoObject.getString("commodityId");
				}

				if (fromInfoObject.has("pictureId")) {
					this.fromInfo.pictureId = fromInfoObject.getString("pictureId");
				}

				if (fromInfoObject.has("tagId")) {
					this.fromInfo.tagId = fromInfoObject.getString("tagId");
				}

				if (fromInfoObject.has("badgeId")) {
					this.fromInfo.badgeId = fromInfoObject.getString("badgeId");
				}

				if (fromInfoObject.has("commentId")) {
					this.fromInfo.commentId = fromInfoObject.getString("commentId");
				}
				
				if (fromInfoObject.has("shareId")) {
					this.fromInfo.shareId = fromInfoObject.getString("shareId");
				}

				if (fromInfoObject.has("userId")) {
					this.fromInfo.userId = fromInfoObject.getString("userId");
				}
			}
		}
		return this;
	}

	public class FromInfo {
		public String userId;
		public String shopId;
		public String commodityId;
		public String pictureId;
		public String tagId;
		public String badgeId;
		public String commentId;
		public String shareId;
	}
}
