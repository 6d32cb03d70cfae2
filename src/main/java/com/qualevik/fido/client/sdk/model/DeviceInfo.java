package com.qualevik.fido.client.sdk.model;

/** The app id and the device id the device checks report with. */
public class DeviceInfo {
    private final String appId;
    private final String deviceId;

    public DeviceInfo(String appId, String deviceId) {
        this.appId = appId;
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
