/*
 * Adds nothing to BaseModel; all state and parsing come from it.
 */
package com.baidu.shenbian.model;

public class DelMyPicModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    
}
