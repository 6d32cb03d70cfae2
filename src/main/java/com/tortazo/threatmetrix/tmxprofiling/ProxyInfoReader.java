/*
 * Reads the device's default proxy through the Android connectivity service and reports it as a
 * "host:port" string, or else as a PAC file URL, returning null when neither is usable.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;

public class ProxyInfoReader {

    private final static String logTag = LogUtil.tagFor(ProxyInfoReader.class);


    private ProxyInfoReader() {
    }

    public static String getProxyAddress(ProfilingContext profilingContext) {
        ConnectivityManager connMgr = null;
        
        Object connMgrObj = profilingContext.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service, so both cases end in a null result.
        if (connMgrObj instanceof ConnectivityManager) {
            connMgr = (ConnectivityManager) connMgrObj;
        }
        if (connMgr == null) {
            return null;
        }

        ProxyInfo proxyInfo = connMgr.getDefaultProxy();
        if (proxyInfo == null) {
            return null;
        }

        String host = proxyInfo.getHost();
        int port = proxyInfo.getPort();
        if (StringUtil.hasText(host) && port > 0 && !DeviceInfoUtil.isLocalHost(host)) {
            LogUtil.Logger.debug(logTag, "proxy information " + host + ":" + port);
            return host + ":" + port;
        }

        // Fall back to the PAC file location when no explicit host and port are set
        Uri pacUri = proxyInfo.getPacFileUrl();
        if (pacUri != null) {
            String pacUrl = pacUri.toString();
            LogUtil.Logger.debug(logTag, "proxy information " + pacUrl);
            // An empty PAC string is logged but not returned, ending in null.
            if (StringUtil.hasText(pacUrl)) {
                return pacUrl;
            }
        }

        return null;
    }
}
