package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Records a permission that a SecurityException shows was denied.
 */
public final class ceccece {
    private ceccece() {
    }

    public static void p00700070pp0070p(Exception e) {
        PermissionDenials.recordDenial(e);
    }
}
