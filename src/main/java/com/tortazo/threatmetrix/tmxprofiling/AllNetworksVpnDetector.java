/*
 * Reports whether any network the system knows about, not only the active one, has a VPN
 * transport. fetchVPNInfo sets vpnConnected and isConnected returns it without checking again.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

public class AllNetworksVpnDetector extends VpnDetector {
    private static final String TAG = DetectorLog.tagOf(AllNetworksVpnDetector.class);

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // Reset before scanning so that an earlier true does not survive when no VPN
                // network is found; with no networks at all the result is false.
                vpnConnected = false;
                // Any network with a VPN transport counts as a VPN connection
                for (Network network : connectivityManager.getAllNetworks()) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        vpnConnected = true;
                        // Stops at the first match, since one VPN network is enough for a true
                        // result.
                        break;
                    }
                }
            }
        } catch (SecurityException exp) {
            // A SecurityException is logged and also recorded as a denial. Other exceptions are only
            // logged.
            DetectorLog.Debug.log(TAG, exp.toString());
            DenialRecorder.record(exp);
        } catch (Exception exp) {
            // On any failure the flag keeps whatever value the scan had reached.
            DetectorLog.warn(TAG, exp.toString());
        }
    }

    @Override
    public boolean isConnected() {
        return vpnConnected;
    }
}
