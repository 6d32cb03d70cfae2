package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.edge.legacy.impl.EdgeNativeBridge;
import com.alipay.edge.legacy.face.EdgeException;

/**
 * Hands the device colour code config and colour label to the native side. Returns the
 * native result (0 = applied), the native error code, or def when the call fails otherwise. The
 * two event ids are this build's own: the files name none for these updates.
 */
public class ColorCodeBridge {
    static final int EVENT_COLOR_CODE = 1001;
    static final int EVENT_COLOR_LABEL = 1002;

    public static int updateColorCode(String conf, int def) {
        return invoke(EVENT_COLOR_CODE, conf, def);
    }

    public static int updateColorLabel(String color, int def) {
        return invoke(EVENT_COLOR_LABEL, color, def);
    }

    private static int invoke(int event, String value, int def) {
        try {
            return (Integer) EdgeNativeBridge.scpInvokeEvent(event, value);
        } catch (EdgeException e) {
            return e.getErrorCode();
        } catch (RuntimeException e) {
            return def;
        }
    }
}
