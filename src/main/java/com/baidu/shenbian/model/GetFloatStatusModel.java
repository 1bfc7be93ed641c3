/*
 * Adds no fields; everything it exposes comes from BaseModel parsing.
 */
package com.baidu.shenbian.model;

/**
 * get_float_status 的回复；只用到错误码。
 */
public class GetFloatStatusModel extends BaseModel {

    private static final long serialVersionUID = 1L;
}
