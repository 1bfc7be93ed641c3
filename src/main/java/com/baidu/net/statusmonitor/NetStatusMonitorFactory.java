/*
 * Builds a NetStatusMonitor for a non-null context and returns the shared instance, which may be
 * an earlier object; a null context gives null.
 */
package com.baidu.net.statusmonitor;

import android.content.Context;

import com.baidu.com.ComFactory;
import com.baidu.com.IComInterface;

public class NetStatusMonitorFactory extends ComFactory {
	public static IComInterface createInterface(Context context) {
		IComInterface inter = null;
		if (context != null) {
			NetStatusMonitor netStatus = new NetStatusMonitor(context);
			inter = netStatus.getInstance();
		}
		return inter;
	}
}
