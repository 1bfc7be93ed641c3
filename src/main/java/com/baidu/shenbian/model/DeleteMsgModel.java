/*
 * Declares nothing beyond BaseModel, so it carries only the inherited state.
 */
package com.baidu.shenbian.model;

public class DeleteMsgModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    
}
