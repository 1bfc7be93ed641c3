package com.baidu.shenbian.control;

import com.baidu.net.RequestAdapter;

import org.apache.http.HttpResponse;

/**
 * 封装发出请求与得到的HttpResponse
 */
public class RequestAdapterAndResponse {
    /**
     * 发出请求的对象
     */
    public RequestAdapter requestAdapter;
    /**
     * 返回的响应的对象
     */
    public HttpResponse httpResponse;
}
