/*
 * Lifecycle callbacks for one request, each naming its RequestAdapter; the scheduler treats
 * finish, exception, timeout and cancel as a task's end.
 */
package com.baidu.net;

import org.apache.http.HttpResponse;

public interface ITaskListener {
	void onUpdate(RequestAdapter requestAdapter, HttpResponse httpResponse, byte[] bytes);
	void onStart(RequestAdapter requestAdapter);
	void onFinish(RequestAdapter requestAdapter, HttpResponse response);
	void onException(RequestAdapter requestAdapter, Exception e);
	void onTimeout(RequestAdapter requestAdapter);
	void onCancel(RequestAdapter requestAdapter);
}
