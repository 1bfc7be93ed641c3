/*
 * Response built from a cached result: a fixed HTTP/1.1 200 OK status line, no entity, and the
 * cached JSON text held in a plain field.
 */
package com.baidu.shenbian.actioncontroller;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * 由缓存得到的回复：不经网络，直接持有缓存的json文本，交给ModelCallBack.onFinish
 */
public class CacheHttpResponse extends BasicHttpResponse {

    private String mResultInfo;

    public CacheHttpResponse() {
        super(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
    }

    public String getmResultInfo() {
        return mResultInfo;
    }

    public void setmResultInfo(String resultInfo) {
        this.mResultInfo = resultInfo;
    }
}
