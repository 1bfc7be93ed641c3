/*
 * Receives each connection setting's new value when it changes; HttpTaskScheduler acts only on the
 * concurrent count.
 */
package com.baidu.net;

import org.apache.http.HttpVersion;

public interface IConfigListener {
	void onChangeVersion(HttpVersion httpVersion);
	void onChangeUseExpectContinue(boolean isUsed);
	void onChangeCharset(String charset);
	void onChangeConcurrentCount(int count);
	void onChangeConnectTimeout(int connectTimeout);
	void onChangeSocketTimeout(int socketTimeout);
}
