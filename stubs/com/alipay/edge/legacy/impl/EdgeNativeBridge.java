// Stand-in for the security SDK's native library (its JNI dispatcher EdgeNativeBridge), which
// cannot run on the JVM. It answers the event ids the modules send with values computed from the
// arguments and from the colour code and label handed to it earlier; HMAC-SHA256 plays the
// native signing key.
package com.alipay.edge.legacy.impl;

import com.alipay.edge.legacy.face.EdgeException;

import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class EdgeNativeBridge {
    public static final int ERR_UNKNOWN_EVENT = 100;
    public static final int ERR_NOT_READY = 101;
    public static final int ERR_BAD_ARGUMENT = 102;

    private static String colorCode;
    private static String colorLabel;
    private static boolean taLoaded;

    public static synchronized Object scpInvokeEvent(int eventId, Object... args) throws EdgeException {
        switch (eventId) {
            case 1001: // colour code config
                colorCode = text(args[0]);
                return 0;
            case 1002: // colour label
                colorLabel = text(args[0]);
                return 0;
            case 402313584: // colour info salt for an algorithm
                return colorCode == null ? null : hmac(colorCode, "salt/" + args[0]).substring(0, 16);
            case -385037678: { // colour info: algoid, bizType, address, strategy bytes, mode
                if (colorCode == null) throw new EdgeException(ERR_NOT_READY, "no colour code");
                String strategy = new String((byte[]) args[3], StandardCharsets.UTF_8);
                return json("algo", args[0], "biz", args[1], "mode", args[4], "label", colorLabel,
                        "info", hmac(colorCode, args[0] + "/" + args[1] + "/" + args[2] + "/" + strategy + "/" + args[4]));
            }
            case -1265978226: // colour label: algoid, strategy, address
                return colorLabel;
            case 719963126: // security guard sign: signType, appKey, authCode, data
                return hmac(args[1] + "/" + args[2], args[0] + "/" + new String((byte[]) args[3], StandardCharsets.UTF_8));
            case -2024760659: // trusted sign init
                return 1;
            case -1278760675: { // trusted sign: signType, env, api, appKey, authCode, data
                int env = (Integer) args[1];
                // only the two environments 0 and 1 have a key: the answer is then no sign JSON
                if (env != 0 && env != 1) return "no signing key for env " + env;
                String data = new String((byte[]) args[5], StandardCharsets.UTF_8);
                return json("x-djy-sign", hmac(args[3] + "/" + args[4] + "/" + env, args[0] + "/" + args[2] + "/" + data),
                        "x-djy-color", colorLabel == null ? "" : colorLabel);
            }
            case 804497118: // trusted environment supported
                return true;
            case -365867877: // load the model protection TA
                taLoaded = true;
                return 0;
            case -1205199742: // unload it
                taLoaded = false;
                return 0;
            case 1559447622: { // run a model step: handle, model, input id, input, input length, output, output length, cost, net type
                if (!taLoaded) throw new EdgeException(ERR_NOT_READY, "model protection TA not loaded");
                int inputLen = (Integer) args[4];
                int outputLen = (Integer) args[6];
                if ((Long) args[3] == 0 || (Long) args[5] == 0 || inputLen <= 0 || outputLen <= 0) {
                    throw new EdgeException(ERR_BAD_ARGUMENT, "no input or output buffer");
                }
                return Math.min(inputLen, outputLen); // bytes written to the output
            }
            default:
                throw new EdgeException(ERR_UNKNOWN_EVENT, "unknown event " + eventId);
        }
    }

    private static String text(Object value) throws EdgeException {
        if (value == null || value.toString().isEmpty()) throw new EdgeException(ERR_BAD_ARGUMENT, "empty value");
        return value.toString();
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
