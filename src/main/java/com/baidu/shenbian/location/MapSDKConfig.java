/*
 * Constants for the map SDK: the key passed to the manager's init and three numeric codes for bus,
 * drive and walk route types.
 */
package com.baidu.shenbian.location;

/**
 * 地图SDK的配置文件
 *
 */
public class MapSDKConfig {
    /**
     * 百度map的key
     */
    public static final String BAIDU_SHENBIAN_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

    public static final int ROUTE_TYPE_BUS = 1;
    public static final int ROUTE_TYPE_DRIVE = 2;
    public static final int ROUTE_TYPE_WALK = 3;
}
