package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * A VPN detector: fetchVPNInfo looks at the device's networks, isConnected tells the outcome.
 */
public abstract class VpnDetector {
    /** Written by the detector, and by a network callback on another thread. */
    volatile boolean vpnConnected;

    // The ConnectivityManager of the context, or null when there is none
    ConnectivityManager getConnectivityManager(Context context) {
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
    }

    public abstract void fetchVPNInfo(Context context);

    public abstract boolean isConnected();
}
