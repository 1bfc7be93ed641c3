/*
 * Declares the operations a request action exposes for building its request: adding GET, POST,
 * file and request parameters, registering a task listener, and setting fields.
 */
package com.baidu.shenbian.actioncontroller.action;

import com.baidu.net.ITaskListener;

import org.apache.http.entity.mime.content.FileBody;

public interface IBaseAction {

    void addGetParams(String key, String value);
    void addPostParams(String key, String value);
    boolean addModelCallBack(ITaskListener l);
    void addFileBody(String filed, final FileBody f);

    void addRequestParams(final String key, final String value);
    void setFields(final String field);

}
