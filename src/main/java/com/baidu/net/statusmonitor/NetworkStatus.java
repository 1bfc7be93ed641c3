package com.baidu.net.statusmonitor;

/**
 * 网络状态
 * 
 * <p>
 * Wifi 连接状态
 * </p>
 * 
 * <p>
 * TwoG 2G/2.5G连接状态/
 * </p>
 * 
 * <p>
 * ThreeG 3G连接状态/
 * </p>
 * 
 * <p>
 * NotReachable 没有网络连接状态/
 * </p>
 * 
 * @see INetStatusMonitorListener
 */
public enum NetworkStatus {
	/**
	 * Ordered from no connection to Wifi. LTE connections are reported as ThreeG.
	 */
	NotReachable, TwoG, ThreeG, Wifi;
}
