/*
 * Contract for models that expose both a category list and an administrative-area list.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.model.model.AreaModel;
import com.baidu.shenbian.model.model.CategoryModel;

import java.util.List;

public interface CategoryAndAreaListInterface {
	// 获取类别列表
	public abstract List<CategoryModel> getCategoryModelList();

	// 获取行政区域列表
	public abstract List<AreaModel> getAreaModelList();

}
