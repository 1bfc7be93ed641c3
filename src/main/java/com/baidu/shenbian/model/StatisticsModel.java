/*
 * Adds no fields or behavior to BaseModel beyond a serialization version.
 */
package com.baidu.shenbian.model;

public class StatisticsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

}
