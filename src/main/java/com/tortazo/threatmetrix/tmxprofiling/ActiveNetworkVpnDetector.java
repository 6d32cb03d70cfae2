/*
 * Reports whether the currently active network carries a VPN transport. fetchVPNInfo computes the
 * vpnConnected flag and isConnected only reads it, so the answer reflects the last fetch.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

/**
 * Checks whether the active network is a VPN.
 */
public class ActiveNetworkVpnDetector extends VpnDetector {

    private static final String TAG = DetectorLog.tagOf(ActiveNetworkVpnDetector.class);

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            final ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // Assume the device is not connected to a VPN by default.
                vpnConnected = false;
                // The flag stays false when there is no active network or when its capabilities
                // come back null.
                final Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        vpnConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    }
                }
            }
        } catch (SecurityException exp) {
            DetectorLog.Debug.log(TAG, exp.toString());
            // Either failure leaves the flag at its last value, which is false if the failure
            // happened after the reset above.
            DenialRecorder.record(exp);
        } catch (Exception exp) {
            DetectorLog.warn(TAG, exp.toString());
        }
    }

    @Override
    public boolean isConnected() {
        return vpnConnected;
    }
}
