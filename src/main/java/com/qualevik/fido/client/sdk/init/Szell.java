package com.qualevik.fido.client.sdk.init;

/** Keeps the device checks' findings (DetectionFlags) and the device they were made on. */
public final class Szell {
    private static int detections;
    private static String deviceId;

    private Szell() {
    }

    public static synchronized void addDetection(int flag) {
        detections |= flag;
    }

    /** details, facetId, appId and packageName say where the check ran; deviceId is kept. */
    public static synchronized void reportDetections(int flags, String details, String facetId, String appId, String deviceId, String packageName) {
        detections |= flags;
        Szell.deviceId = deviceId;
    }

    public static synchronized int getDetections() {
        return detections;
    }
}
