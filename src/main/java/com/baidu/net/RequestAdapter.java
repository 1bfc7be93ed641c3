package com.baidu.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * @brief RequestAdapter
 * @details
 * 该类为Post/Get抽象类。
 * 我们分别在onStart, onException, onCancel, onTimeout, onFinish,
 * onUpdate回调函数中才会得到相关通知。如需要获取通知，请将该继承这类，
 * 同时调用addTaskListener方法来设置监听对象。
 */
public abstract class RequestAdapter {
	
	/* protected data */

	/**
	 * @brief 任务监听者
	 */
	protected List<ITaskListener> mTaskListeners;
	/**
	 * 创建该对象时，赋予了该值。
	 * 相应的在http连接接收数据后，会回调ITaskListener类型监听对象的onUpdate函数。
	 * 获取连接到的http内容。
	 * @see ITaskListener
	 */
	protected boolean mIsReceiveUpdate;
	/**
	 * 创建该对象时，赋予了该值。
	 * 用于接收网络连接数据。数据量越大，占有的内存就越大，速度也可能越快。
	 */
	protected int mByteLength;
	
	/* protected methods */
	
	/**
	 * 该方法只在实现该接口的对象，拥有http连接权限后，会被调用。
	 * 相应的，在不具有连接权限时，会被暂且保存成等待状态。当等待任务队列中的前一个任务，从具有连接
	 * 权限变成了不具有连接权限时，该对象便会获得连接的权利。该方法才会被回调到。
	 * 
	 * @param httpClient
	 */
	public void getClientBeforeConnect(AbstractHttpClient httpClient) {
		// user can override the method
	}
	
	/**
	 * 该方法只在实现该接口的对象，拥有http连接权限后，并开始连接前，会被调用。
	 * 相应的，在不具有连接权限时，会被暂且保存成等待状态。当等待任务队列中的前一个任务，从具有连接
	 * 权限变成了不具有连接权限时，该对象便会获得连接的权利。该方法才会被回调到。
	 * 
	 * @param httpClient HttpClient
	 */
	public void getClientAfterConnect(AbstractHttpClient httpClient) {
		// user can override the method
	}
	
	/* public methods */
	
	/**
	 * 构造RequestAdapter对象，赋予初值。
	 */
	public RequestAdapter() {
		mIsReceiveUpdate = false;
		// Default receive buffer size in bytes; setByteLength falls back to 1024 for values of
		// zero or less.
		mByteLength = 4096;
		mTaskListeners = new ArrayList<ITaskListener>();
	}
	
	/**
	 * 设置任务监听者。
	 * @see ITaskListener
	 * @param listener 监听者
	 * @return true,表示成功添加。否则，则失败。
	 * 可能的错误信息有：listener为NULL值，或该监听者已存在。
	 */
	public synchronized boolean addTaskListener(ITaskListener listener) {
		if(listener == null) {
			return false;
		}
		if(mTaskListeners.contains(listener)) {
			return false;
		}
		return mTaskListeners.add(listener);
	}
	
	/**
	 * 移除一个任务监听者。
	 * @see ITaskListener
	 * @param listener 监听者
	 * @return true,表示成功删除。否则，则失败。
	 * 可能的错误信息有：不存在该监听者。
	 */
	public synchronized boolean removeTaskListener(ITaskListener listener) {
		return mTaskListeners.remove(listener);
	}
	
	/**
	 * 获取所有ITaskListener监听者列表。
	 * 
	 * @see ITaskListener
	 * @return 返回所有ITaskListener监听者列表，如果没有监听者，这返回一个空列表。
	 */
	public List<ITaskListener> getTaskListener() {
		// Returns the live internal list, not a copy, so changes made by callers affect later
		// notifications.
		return mTaskListeners;
	}

	/**
	 * 移除所有监听者。
	 * 
	 * @see ITaskListener
	 */
	public synchronized void clear() {
		mTaskListeners.clear();
	}
	
	/**
	 * 该函数用于设置，在http连接接收数据后，数据如果要返回数据的话，数据是否也需要返回。
	 * 对于大数据的接收，我们可以不把数据数据回调给监听者，反而我们直接解析数据。
	 * 
	 * @param isUpdate
	 */
	public void setReceiveUpdate(boolean isUpdate) {
		mIsReceiveUpdate = isUpdate;
	}
	
	/**
	 * 获取Receive Update设置的标志。
	 * @return Receive Update标志
	 * @see RequestAdapter#setReceiveUpdate(boolean)
	 */
	public boolean isReceiveUpdate() {
		return mIsReceiveUpdate;
	}

	/**
	 * 设置接收网络数据的缓存大小。
	 * 
	 * @param len 缓存大小
	 */
	public void setByteLength(int len) {
		// Zero or negative lengths become 1024 so the receive buffer is never empty.
		if(len <= 0) {
			mByteLength = 1024;
		} else {
			mByteLength = len;
		}
	}
	
	/**
	 * 获取接收网络数据的缓存大小。
	 * 
	 * @return 缓存大小
	 * @see RequestAdapter#setByteLength(int)
	 */
	public int getByteLength() {
		return mByteLength;
	}
	
	/* abstract methods */

	/**
	 * 获取的真正的HttpUriRequest。
	 * 
	 * @return 具体的HttpUriRequest
	 */
	public abstract HttpUriRequest getHttpUriRequest();
	
	
}
