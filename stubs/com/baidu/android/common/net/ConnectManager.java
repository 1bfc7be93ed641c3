/*
 * Stand-in for the vendor's common network helper (com.baidu.android.common.net.ConnectManager):
 * reads, when created, the HTTP proxy the device's active network asks for, from Android's
 * ConnectivityManager, for ProxyHttpClient to use.
 */
package com.baidu.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

public class ConnectManager {
    private String mProxyHost;

    private int mProxyPort;

    public ConnectManager(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = cm != null ? cm.getDefaultProxy() : null;
        if (proxy != null && proxy.getHost() != null && proxy.getHost().length() > 0) {
            mProxyHost = proxy.getHost();
            mProxyPort = proxy.getPort();
        }
    }

    /** Host of the active network's HTTP proxy, or null if it has none. */
    public String getProxy() {
        return mProxyHost;
    }

    public int getProxyPort() {
        return mProxyPort;
    }
}
