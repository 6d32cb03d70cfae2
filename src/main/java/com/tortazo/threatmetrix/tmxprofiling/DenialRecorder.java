package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Records a permission that a SecurityException shows was denied.
 */
public final class DenialRecorder {
    private DenialRecorder() {
    }

    public static void record(Exception e) {
        PermissionDenials.recordDenial(e);
    }
}
