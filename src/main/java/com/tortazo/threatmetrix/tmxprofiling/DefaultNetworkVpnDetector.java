/*
 * Tracks whether the system's default network is a VPN by listening for default-network changes
 * instead of asking once. fetchVPNInfo stores the ConnectivityManager, resets vpnConnected and, if
 * ACCESS_NETWORK_STATE is granted, registers the inner callback, which sets or clears the flag as
 * default networks appear and are lost. isConnected unregisters that callback and then returns the
 * flag, so fetchVPNInfo must be called first, and network changes after isConnected no longer
 * update the result.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

/**
 * Tracks whether the default network is a VPN through a network callback.
 */
public class DefaultNetworkVpnDetector extends VpnDetector {

    private static final String TAG = DetectorLog.tagOf(DefaultNetworkVpnDetector.class);

    /**
     * One callback instance is kept so that the object registered in fetchVPNInfo is the same one
     * unregistered in isConnected.
     */
    private final DefaultNetworkCallback networkCallback = new DefaultNetworkCallback();
    private ConnectivityManager connectivityManager = null;

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor through which the inner callback reads the manager stored by fetchVPNInfo.
     */
    public static ConnectivityManager connectivityManagerOf(DefaultNetworkVpnDetector owner) {
        return owner.connectivityManager;
    }

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // Assume the device is not connected to a VPN by default.
                vpnConnected = false;
                // Register with default network callback
                if (new Permissions.Checker(context).isGranted("android.permission.ACCESS_NETWORK_STATE",
                        context.getPackageName())) {
                    // Registration happens only when the permission check passes; otherwise no
                    // callbacks arrive and the flag stays false.
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
            }
        } catch (SecurityException exp) {
            DetectorLog.Debug.log(TAG, exp.toString());
            DenialRecorder.record(exp);
        } catch (Exception exp) {
            DetectorLog.warn(TAG, exp.toString());
        }
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager manager = this.connectivityManager;
        // Without a successful fetchVPNInfo there is no callback to unregister and the answer is
        // false.
        if (manager == null) {
            return false;
        }
        try {
            // Unregister the network callback
            manager.unregisterNetworkCallback(networkCallback);
        } catch (Exception exp) {
            DetectorLog.warn(TAG, exp.toString());
        }
        return vpnConnected;
    }

    public class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(@Nonnull Network network) {
            super.onAvailable(network);
            // Nothing changes while the manager is null; otherwise a new default network with VPN
            // transport sets the flag and any other network clears it.
            if (DefaultNetworkVpnDetector.connectivityManagerOf(DefaultNetworkVpnDetector.this) != null) {
                try {
                    final NetworkCapabilities networkCapabilities =
                            DefaultNetworkVpnDetector.connectivityManagerOf(DefaultNetworkVpnDetector.this)
                                    .getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        DefaultNetworkVpnDetector.this.vpnConnected = true;
                    } else {
                        // A new default network that is no VPN clears the flag.
                        DefaultNetworkVpnDetector.this.vpnConnected = false;
                    }
                } catch (SecurityException exp) {
                    DenialRecorder.record(exp);
                } catch (Exception exp) {
                    DetectorLog.warn(DefaultNetworkVpnDetector.getTag(), exp.toString());
                }
            }
        }

        @Override
        public void onLost(@Nonnull Network network) {
            super.onLost(network);
            // Losing the default network clears the flag until a later onAvailable reports a VPN.
            DefaultNetworkVpnDetector.this.vpnConnected = false;
        }
    }
}
