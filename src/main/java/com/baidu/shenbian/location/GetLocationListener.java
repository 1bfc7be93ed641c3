/*
 * Callback for a raw location request: either a latitude and longitude pair as strings, or a
 * failure.
 */
package com.baidu.shenbian.location;

/**
 * 获取百度LOC的事件监听器
 *
 */
public interface GetLocationListener {
    void onGetLocationOk(String lat, String lon);

    void onGetLocationErr();
}
