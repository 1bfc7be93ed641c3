package com.baidu.net.statusmonitor;

/**
 * 网络状态回调接口，当网络状态发生改变时，
 * 该接口的函数会被回调。
 */
public interface INetStatusMonitorListener {
	
	/**
	 * 网络状态发生改变时，
	 * 回调该函数。
	 * @param current 当前网络状态
	 * @see NetworkStatus
	 */
	public void onConnectionChange(NetworkStatus current);
}
