/*
 * Stand-in for the vendor's common HTTP client (com.baidu.android.common.net.ProxyHttpClient): an
 * Apache DefaultHttpClient that sends its requests through the active network's HTTP proxy when
 * ConnectManager found one, and directly otherwise.
 */
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyHttpClient extends DefaultHttpClient {
    public ProxyHttpClient(Context context, ConnectManager connectManager) {
        super();
        String proxy = connectManager.getProxy();
        if (proxy != null) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxy, connectManager.getProxyPort()));
        }
    }
}
