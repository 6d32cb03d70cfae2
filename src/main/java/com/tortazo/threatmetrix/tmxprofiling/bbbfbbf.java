package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

/**
 * Scans every network the ConnectivityManager reports, not only the active one, so a VPN that is
 * not the default still counts.
 */
public class bbbfbbf extends bfffbbf {
    private static final String n006Ennnnn = ihihhii.f00660066f00660066f(bbbfbbf.class);

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            ConnectivityManager connectivityManager = gggg0067006700670067(context);
            if (connectivityManager != null) {
                // Reset before the scan so a true from an earlier call is cleared. With no
                // ConnectivityManager the earlier value is kept.
                vpnConnected = false;
                // Any network with a VPN transport counts as a VPN connection
                for (Network network : connectivityManager.getAllNetworks()) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    // Networks with null capabilities are skipped.
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        vpnConnected = true;
                        break;
                    }
                }
            }
        } catch (SecurityException exp) {
            // A SecurityException is logged and also passed to ceccece. Other exceptions are only
            // logged.
            ihihhii.ihihhii$iihhhii.dd00640064006400640064(n006Ennnnn, exp.toString());
            ceccece.p00700070pp0070p(exp);
        } catch (Exception exp) {
            ihihhii.fff006600660066f(n006Ennnnn, exp.toString());
        }
    }

    @Override
    public boolean isConnected() {
        // Returns the result of the last fetchVPNInfo call and makes no query itself.
        return vpnConnected;
    }
}
