/*
 * Empty BaseModel subclass that adds only its serialization version.
 */
package com.baidu.shenbian.model;

public class SentPicCommentModel extends BaseModel{

	private static final long serialVersionUID = 1L;

}
