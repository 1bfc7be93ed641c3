package com.baidu.net.statusmonitor;

import com.baidu.com.IComInterface;

/**
 * 网络状态监控接口。<br>
 * 获取一个INetStatusMonitor对象，调用registListener方法添加INetStatusMonitorListener 接口对象，或者直接获取当前网络状态。<br>
 * 网络分为几个个状态，具体参看NetworkStatus。<br>
 * 应用需要有ACCESS_NETWORK_STATE权限，如果涉及网络层检查，还应添加ACCESS_WIFI_STATE权限。<br>
 * 
 * <p>
 * 例如：<br>
 * <tt>
 * public INetStatusMonitor mNetStatusMonitor = null;<br>
 * mNetStatusMonitor = (INetStatusMonitor)NetStatusMonitorFactory.createInterface(this);<br>
 * mNetStatusMonitor.registListener(this);<br>
 * ......<br>
 * public void onConnectionChange(NetworkStatus status) {<br>
 * ......<br>
 * }<br>
 * </tt><br>
 * </p>
 * 
 * @see NetworkStatus
 * @see INetStatusMonitorListener
 */
public interface INetStatusMonitor extends IComInterface {

	/**
	 * 判断当前网络是否可用，Wifi连接状态或者是2g/3g连接状态可用，没有网络连接时不可用。
	 * 
	 * @return 真则可用，否则，不可用。
	 */
	public boolean isReachable();

	/**
	 * 获取当前网络状态
	 * 
	 * @return 网络状态，具体参看NetworkStatus
	 * @see NetworkStatus
	 */
	public NetworkStatus getStatus();

	/**
	 * 判断Wifi是否已打开。
	 * 
	 * @return 真则已打开，否则，未打开。
	 */
	public boolean isWifiReachable();

	/**
	 * 添加一个INetStatusMonitorListener接口类型的监听者。
	 * 
	 * @param listener
	 *            监听者
	 * @return 真则添加成功，假则否
	 * @see INetStatusMonitorListener
	 */
	public boolean registListener(INetStatusMonitorListener listener);

	/**
	 * 删除一个INetStatusMonitorListener接口类型的监听者。
	 * 
	 * @param listener
	 *            监听者
	 * @return 真则删除成功，假则否
	 * @see INetStatusMonitorListener
	 */
	public boolean unRegistListener(INetStatusMonitorListener listener);
}
