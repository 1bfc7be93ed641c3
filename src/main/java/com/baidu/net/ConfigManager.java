/*
 * Holds the connection settings that HttpTask reads each time it builds a client, and pushes
 * changes of the concurrent count and the connect timeout to the registered IConfigListeners.
 * Registration and the snapshot used for notifying are synchronized on this object; each setter
 * stores its value and then loops over a copy, so a listener added during a notification does not
 * disturb the loop.
 */
package com.baidu.net;

import java.util.ArrayList;

import org.apache.http.HttpVersion;

/**
 * @brief ConfigManager
 * @details
 * 保存连接参数（HTTP版本、Expect-Continue、字符集、并发数、连接超时、读取超时），
 * 每次改变时通知所有IConfigListener。
 */
public class ConfigManager {

	private HttpVersion mHttpVersion = HttpVersion.HTTP_1_1;
	private boolean mUseExpectContinue = false;
	private String mCharset = "UTF-8";
	private int mConcurrentCount = 3;
	/**
	 * Both timeouts are in milliseconds, as HttpConnectionParams takes them: 30000 is 30 seconds.
	 */
	private int mConnectionTimeout = 30000;
	private int mSocketTimeout = 30000;

	private ArrayList<IConfigListener> mConfigListeners = new ArrayList<IConfigListener>();

	/**
	 * Rejects null and a listener already registered, returning false, so each listener is told of
	 * a change at most once.
	 */
	public synchronized boolean addConfigListener(IConfigListener listener) {
		if(listener == null || mConfigListeners.contains(listener)) {
			return false;
		}
		return mConfigListeners.add(listener);
	}

	/**
	 * Copies the list under the lock so the setters can call listeners without holding it.
	 */
	private synchronized IConfigListener[] listeners() {
		return mConfigListeners.toArray(new IConfigListener[mConfigListeners.size()]);
	}

	public HttpVersion getHttpVersion() {
		return mHttpVersion;
	}

	public boolean isUseExpectContinue() {
		return mUseExpectContinue;
	}

	public String getCharset() {
		return mCharset;
	}

	/**
	 * @return 同时运行的最大任务数，小于等于0表示不限制
	 */
	public int getConcurrentCount() {
		return mConcurrentCount;
	}

	public void setConcurrentCount(int count) {
		mConcurrentCount = count;
		for(IConfigListener listener: listeners()) {
			listener.onChangeConcurrentCount(count);
		}
	}

	public int getConnectionTimeout() {
		return mConnectionTimeout;
	}

	public void setConnectionTimeout(int connectTimeout) {
		mConnectionTimeout = connectTimeout;
		for(IConfigListener listener: listeners()) {
			listener.onChangeConnectTimeout(connectTimeout);
		}
	}

	public int getSocketTimeout() {
		return mSocketTimeout;
	}

}
