/*
 * Carries no fields of its own beyond a serial version; all its state comes from BaseModel.
 */
package com.baidu.shenbian.model;

public class AddAttentionModel extends BaseModel {

	private static final long serialVersionUID = 1L;
}
