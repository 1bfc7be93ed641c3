/*
 * Reports connectivity as a NetworkStatus value and pushes changes to registered listeners, using
 * the platform connectivity, WiFi and telephony services. Instances share a static reference
 * count. A construction that finds mInstance empty stores itself there, one that finds mRef at 0
 * registers a CONNECTIVITY_ACTION receiver, and every construction raises mRef. The factory hands
 * back mInstance, so callers reach that object's listener list. On each broadcast the receiver
 * recomputes the status and notifies listeners only when it differs from the last value seen; when
 * release brings the count back to zero, the receiver is unregistered and the shared instance
 * reset.
 */
package com.baidu.net.statusmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.baidu.com.IComInterface;

import java.util.ArrayList;

public class NetStatusMonitor implements INetStatusMonitor {

	/* private static data */
	
	private static NetStatusMonitor mInstance = null;
	/**
	 * Count of constructions not yet released. Registration happens when it is 0 at construction,
	 * and teardown when release returns it to 0.
	 */
	private static volatile int mRef = 0;
	
	/* private class data */

	private ConnectivityManager mConnectivityManager = null;
	private WifiManager mWifiManager = null;
	private TelephonyManager mTelephonyManager = null;
	
	private Context mContext = null;
	private ConnectionChangeReceiver mConnectionChangeReceiver = null;
	private ArrayList<INetStatusMonitorListener> mListeners = new ArrayList<INetStatusMonitorListener>();
	
	/**
	 * Last status seen, set in the constructor and on each broadcast; the receiver compares
	 * against it so unchanged statuses are not passed on.
	 */
	private NetworkStatus mStatus = NetworkStatus.NotReachable;

	/* constructor */

	NetStatusMonitor(Context context) {
		mContext = context;
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		synchronized (this) {
			if(mInstance == null) {
				mInstance = this;
			}
		}
		
		// Only the construction that finds no outstanding references registers, so one broadcast
		// registration serves all holders. The receiver is an inner object of this instance and
		// updates this instance's status and listeners.
		if (mRef == 0) {
			registReceiver();
		}
		mRef++;
		mStatus = getStatus();
	}

	@Override
	public void release() {
		// Each release undoes one construction. Only the last one tears down the receiver,
		// listeners and service handles, after which getInstance returns null until a new
		// construction.
		mRef--;
		if (mRef == 0) {
			unRegistReceiver();
			mListeners.clear();
			mInstance = null;
			mWifiManager = null;
			mConnectivityManager = null;
			mTelephonyManager = null;
		}
	}

	@Override
	public IComInterface getInstance() {
		// Returns the shared static instance rather than this object, or null after the last
		// release.
		return mInstance;
	}

	/* method */

	private void registReceiver() {
		// intent filter
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		// receiver
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		mContext.registerReceiver(mConnectionChangeReceiver, intentFilter);
	}

	private void unRegistReceiver() {
		mContext.unregisterReceiver(mConnectionChangeReceiver);
	}

	@Override
	public boolean isReachable() {
		boolean isConnect = false;
		// Reachable means there is an active network that reports itself available; no active
		// network gives false.
		NetworkInfo networkinfo = mConnectivityManager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			isConnect = true;
		}
		return isConnect;
	}

	@Override
	public NetworkStatus getStatus() {
		NetworkStatus status = null;
		boolean isConnect = isReachable();
		// No usable network short-circuits to NotReachable before the active network's type is
		// read.
		if (!isConnect) {
			return NetworkStatus.NotReachable;
		}

		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		int type = networkInfo.getType();
		// Any active type other than WiFi, not only mobile, is classified by the telephony network
		// type.
		if (type == ConnectivityManager.TYPE_WIFI) {
			status = NetworkStatus.Wifi;
		} else {
			int subType = mTelephonyManager.getNetworkType();
			// GPRS, CDMA, EDGE and iDEN map to TwoG; UMTS, the EVDO variants, LTE, eHRPD and the
			// HSPA family map to ThreeG. Any other value, including an unknown type, falls to
			// TwoG.
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				status = NetworkStatus.TwoG;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				status = NetworkStatus.TwoG;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				status = NetworkStatus.TwoG;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				status = NetworkStatus.TwoG;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				status = NetworkStatus.ThreeG;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				status = NetworkStatus.ThreeG;
				break;
			default:
				status = NetworkStatus.TwoG;
			}
		}
		return status;
	}
	
	@Override
	public boolean isWifiReachable() {
		// Reports whether the WiFi radio is enabled, which can be true with no WiFi connection.
		return mWifiManager.isWifiEnabled();
	}

	@Override
	public boolean registListener(INetStatusMonitorListener listener) {
		// Locks the list itself, the same lock onConnectionChange holds, so registration cannot
		// interleave with a notification on another thread; null and duplicates give false.
		synchronized (mListeners) {
			if(listener == null) {
				return false;
			} else if(mListeners.contains(listener)) {
				return false;
			}
			return mListeners.add(listener);
		}
	}

	@Override
	public boolean unRegistListener(INetStatusMonitorListener listener) {
		synchronized (mListeners) {
			if(listener == null) {
				return false;
			}
			return mListeners.remove(listener);
		}
	}
	
	/* receiver */
	
	private void onConnectionChange(NetworkStatus current) {
		synchronized (mListeners) {
			// Notifies a copy, so a listener that registers or unregisters during its callback,
			// which the reentrant lock allows on this thread, does not disturb the loop.
			ArrayList<INetStatusMonitorListener> listeners = new ArrayList<INetStatusMonitorListener>(mListeners);
			int last = listeners.size();
			for(int i = 0; i < last; ++i) {
				listeners.get(i).onConnectionChange(current);
			}
		}
	}
	
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		public ConnectionChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkStatus current = getStatus();
			// Broadcasts can repeat for the same state; only an actual change in status updates
			// mStatus and reaches listeners.
			if(mStatus != current) {
				mStatus = current;
				onConnectionChange(current);
			}
        }
	}
}
