/*
 * Bundles a RequestAdapter and an HttpResponse into one object with public, mutable fields.
 */
package com.baidu.shenbian.actioncontroller;

import com.baidu.net.RequestAdapter;

import org.apache.http.HttpResponse;

/**
 * 请求适配器和请求结果的封装
 *
 */
public class RequestAdapterAndResponse {
    public RequestAdapter requestAdapter;
    public HttpResponse httpResponse;
}
