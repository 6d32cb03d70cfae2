package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.blueshield.legacy.DeviceColorModule;
import com.alipay.blueshield.legacy.IDeviceColorModule;

/** The SDK's context: its device colour module and the colour strategy ("" is the default). */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    public final IDeviceColorModule deviceColorModule = new DeviceColorModule();
    public final String colorStrategy = "";

    public static SdkContext getInstance() {
        return INSTANCE;
    }
}
