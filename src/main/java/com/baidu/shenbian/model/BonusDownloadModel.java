/*
 * Model type that adds no fields or behavior beyond BaseModel.
 */
package com.baidu.shenbian.model;

public class BonusDownloadModel extends BaseModel {
	
	private static final long serialVersionUID = 1L;

}
