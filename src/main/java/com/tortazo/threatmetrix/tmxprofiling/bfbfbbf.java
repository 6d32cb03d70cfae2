package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

/**
 * Tracks whether the default network is a VPN through a network callback.
 */
public class bfbfbbf extends bfffbbf {

    private static final String nn006Ennnnn = ihihhii.f00660066f00660066f(bfbfbbf.class);

    /**
     * A single callback instance, so the one registered is the one later unregistered.
     */
    private final bfbfbbf$bbffbbf n006E006Ennnn = new bfbfbbf$bbffbbf();
    private ConnectivityManager nnn006Ennn = null;

    public static String g006700670067g006700670067() {
        return nn006Ennnnn;
    }

    public static ConnectivityManager gg00670067g006700670067(bfbfbbf owner) {
        return owner.nnn006Ennn;
    }

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            // Kept in a field so isConnected and the callback reach the same manager.
            nnn006Ennn = gggg0067006700670067(context);
            if (nnn006Ennn != null) {
                // Assume the device is not connected to a VPN by default.
                vpnConnected = false;
                // Register with default network callback
                if (new cceeecc.cceeecc$ccceeec(context).ggg006700670067g("android.permission.ACCESS_NETWORK_STATE",
                        context.getPackageName())) {
                    // Registration happens only when the ACCESS_NETWORK_STATE check passes.
                    // Results arrive later through the callback, so vpnConnected may still be
                    // false right after this returns.
                    nnn006Ennn.registerDefaultNetworkCallback(n006E006Ennnn);
                }
            }
        } catch (SecurityException exp) {
            ihihhii.ihihhii$iihhhii.dd00640064006400640064(nn006Ennnnn, exp.toString());
            ceccece.p00700070pp0070p(exp);
        } catch (Exception exp) {
            ihihhii.fff006600660066f(nn006Ennnnn, exp.toString());
        }
    }

    @Override
    public boolean isConnected() {
        // Returns false when fetchVPNInfo found no manager.
        ConnectivityManager manager = this.nnn006Ennn;
        if (manager == null) {
            return false;
        }
        // The callback is unregistered before the flag is read. A second call tries to unregister
        // again, and that failure is only logged.
        try {
            // Unregister the network callback
            manager.unregisterNetworkCallback(n006E006Ennnn);
        } catch (Exception exp) {
            ihihhii.fff006600660066f(nn006Ennnnn, exp.toString());
        }
        return vpnConnected;
    }

    /**
     * An inner class so it can write the outer vpnConnected.
     */
    public class bfbfbbf$bbffbbf extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(@Nonnull Network network) {
            super.onAvailable(network);
            if (bfbfbbf.gg00670067g006700670067(bfbfbbf.this) != null) {
                try {
                    final NetworkCapabilities networkCapabilities = bfbfbbf.gg00670067g006700670067(bfbfbbf.this)
                            .getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        bfbfbbf.this.vpnConnected = true;
                    } else {
                        // A new default network that is no VPN clears the flag.
                        bfbfbbf.this.vpnConnected = false;
                    }
                } catch (SecurityException exp) {
                    ceccece.p00700070pp0070p(exp);
                } catch (Exception exp) {
                    ihihhii.fff006600660066f(bfbfbbf.g006700670067g006700670067(), exp.toString());
                }
            }
        }

        @Override
        public void onLost(@Nonnull Network network) {
            super.onLost(network);
            // Losing any default network clears the flag, whether or not it was a VPN.
            bfbfbbf.this.vpnConnected = false;
        }
    }
}
