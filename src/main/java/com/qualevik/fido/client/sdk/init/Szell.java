package com.qualevik.fido.client.sdk.init;

/** Keeps the device checks' findings (DetectionFlags). */
public final class Szell {
    private static int detections;

    private Szell() {
    }

    public static synchronized void addDetection(int flag) {
        detections |= flag;
    }

    /** details, facetId, appId, deviceId and packageName say where the check ran. */
    public static synchronized void reportDetections(int flags, String details, String facetId, String appId, String deviceId, String packageName) {
        detections |= flags;
    }

    public static synchronized int getDetections() {
        return detections;
    }
}
