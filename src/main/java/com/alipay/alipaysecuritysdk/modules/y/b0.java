package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.blueshield.legacy.DeviceColorModule;
import com.alipay.blueshield.legacy.IDeviceColorModule;

/** The SDK's context: its device colour module, h, and the colour strategy, c ("" is the default). */
public class b0 {
    private static final b0 INSTANCE = new b0();
    public final IDeviceColorModule h = new DeviceColorModule();
    public final String c = "";

    public static b0 b() {
        return INSTANCE;
    }
}
