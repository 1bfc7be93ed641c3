/*
 * Carries the values handed to and returned from the photo page, with shop, commodity, location,
 * content and sharing choices all held as public mutable fields. Callers read and write these
 * fields directly, and the helper methods only test them through Util.isEmpty. isRightModel makes
 * an instance valid only when both shop id and shop name are present. toString builds a
 * comma-separated summary that skips empty string fields but always lists the three flags.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.Util;

/**
 * @desc 照相 传递值得模型
 * 
 */
public class TakePhotoDataIntentModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	// 对应各种规则 传给照相页面
	public String chineseName;
	public String englishName;
	public String filterName;
	public String englishValue;

	/**
	 * 时间戳
	 */
	public String modelId=Util.getCurTimeLong();

	public String pictureId;
	public String shopId;
	public String bloc = "9527";

	public String shopName;
	public String commondity;
	public String round;
	// 用户id
	public String userId;
	public int classId;
	public int gradeId;
	public int poiGradeId;

	/**
	 * 照片路径
	 */
	public String imagePath;
	/**
	 * @desc 对应 数据库 id
	 */
	public int sqlId;
	/**
	 * Defaults to true, so a new instance is treated as a commodity shop until a caller clears it.
	 */
	public boolean isCommondityShop = true;

	// 照像 提交时的
	public String longitude;
	public String latitude;
	public String time;
	public String content;
	public String commodityId;
	public String commodityPrice;
	public String type;

	// sns 分享: isSinaSns 推送新浪微薄, isRenRenSns 推送人人网
	public boolean isSinaSns;
	public boolean isRenRenSns;

	// 1.默认 gps来的 2 秀顺便来的
	public int photoFrom = 1;
	public boolean iLike = false;
	
	public boolean isSinaSns() {
		return isSinaSns;
	}

	/**
	 * True only when englishName is non-empty and exactly "couponTime"; the equality test is
	 * case-sensitive.
	 */
	public boolean isCoupon() {
		return !Util.isEmpty(englishName) && englishName.equals("couponTime");
	}

	public boolean hasImagePath() {
		return !Util.isEmpty(imagePath);
	}
	@Override
	public boolean isRightModel() {
		return hasShopInfo();
	}
	public boolean hasShopInfo() {
		return (!Util.isEmpty(shopId) && !Util.isEmpty(shopName));
	}
	public boolean hasCommondity() {
		return !Util.isEmpty(commondity);
	}
	@Override
	public String toString() {
		// With only shopId "12" set and the other fields at their defaults, the result is
		// "shopId=12,isSinaSns=false,isRenRenSns=false,isCommondityShop=true,", which keeps its
		// trailing comma.
		StringBuffer result = new StringBuffer();
		if (!Util.isEmpty(shopId)) {
			result.append("shopId=");
			result.append(shopId);
			result.append(",");
		}
		if (!Util.isEmpty(shopName)) {
			result.append("shopName=");
			result.append(shopName);
			result.append(",");
		}
		if (!Util.isEmpty(commondity)) {
			result.append("commondity=");
			result.append(commondity);
			result.append(",");
		}
		if (!Util.isEmpty(userId)) {
			result.append("userId=");
			result.append(userId);
			result.append(",");
		}
		if (!Util.isEmpty(imagePath)) {
			result.append("imagePath=");
			result.append(imagePath);
			result.append(",");
		}
		if (!Util.isEmpty(content)) {
			result.append("content=");
			result.append(content);
			result.append(",");
		}
		if (!Util.isEmpty(commodityId)) {
			result.append("commodityId=");
			result.append(commodityId);
			result.append(",");
		}
		if (!Util.isEmpty(commodityPrice)) {
			result.append("commodityPrice=");
			result.append(commodityPrice);
			result.append(",");
		}

		result.append("isSinaSns=");
		result.append(isSinaSns);
		result.append(",");
		result.append("isRenRenSns=");
		result.append(isRenRenSns);
		result.append(",");
		result.append("isCommondityShop=");
		result.append(isCommondityShop);
		result.append(",");
		return result.toString();
	}

}
