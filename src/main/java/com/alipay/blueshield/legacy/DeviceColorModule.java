/*
 * Starts native updates of a device color code and color label, and looks up color info and the
 * color label through EdgeNativeBridge. Each update path checks its own bit of the
 * "edge_device_color_update_switch" global switch on the calling thread. It then hands a Runnable
 * to the shared SDK executor, which waits and calls ColorCodeBridge. Lookups time each native call
 * and report cost and error code, and the shorter overloads fill in defaults and pass to the
 * fullest variant. The class keeps no instance state, so its methods can be called in any order.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.modules.y.SecurityReport;
import com.alipay.alipaysecuritysdk.modules.y.SdkHelper;
import com.alipay.alipaysecuritysdk.modules.y.SdkExecutor;
import com.alipay.alipaysecuritysdk.modules.y.ColorCodeBridge;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates run after a delay on the executor from SdkExecutor.getInstance().executor and never
 * return a result to the caller. Lookups call native code on the calling thread and pass timings
 * and error codes to SecurityReport.report.
 */
public class DeviceColorModule implements IDeviceColorModule {

    /**
     * Step in milliseconds of both delay loops: a delay of N seconds becomes N*1000/50 sleeps, so
     * 20 seconds gives 400 sleeps of 50 ms.
     */
    private static final int SLEEP_SECTION = 50;

    /**
     * Parses the global switch as an integer bit mask and returns true when every bit of type is
     * set. A value of 3 closes both type 1 and type 2, while a value of 1 closes only type 1.
     */
    private static boolean isSwitchClose(int type){
        String switchs = GlobalConfig.getGlobalSwitch("edge_device_color_update_switch");
        int status = Integer.parseInt(switchs);
        boolean close = false;

        if ((status & type) == type) {
            close = true;
        }

        return close;
    }

    @Override
    public int initialize(Context context) {
        // schedule a delayed color code update
        updateColorCode("pull");
        // Returns 0 at once because the update only gets scheduled here and is not waited for.
        return 0;
    }

    @Override
    public int finitialize() {
        return 0;
    }

    @Override
    public void updateColorCode(String reason) {
        // A null colorConfig makes the scheduled task read the default from the global switch
        // "edge_device_color_code".
        updateColorCode(reason, null);
    }

    @Override
    public void updateColorCode(final String reason, final String colorConfig) {

        // bit 2 of the update switch disables color code updates
        if (isSwitchClose(2)){
            return;
        }

        // A reason of "pull" waits 20 seconds before updating, and any other reason, null
        // included, waits 1 second.
        int sleep;
        if ("pull".equals(reason)) {
            sleep = 20;
        } else {
            sleep = 1;
        }

        SdkExecutor.getInstance().executor.execute(new Runnable() {
            public void run() {
                try {
                    // The delay is counted down in SLEEP_SECTION steps. An interrupt throws
                    // InterruptedException, which the outer catch swallows, so that update is
                    // skipped.
                    int TOTAL = sleep * 1000;
                    while (TOTAL > 0) {
                        Thread.sleep(DeviceColorModule.SLEEP_SECTION);
                        TOTAL = TOTAL - DeviceColorModule.SLEEP_SECTION;

                    }
                    String conf;
                    // A non-empty explicit config takes precedence over the global switch value.
                    if (colorConfig != null && colorConfig.length() > 0) {
                        conf = colorConfig;
                    } else {
                        conf = GlobalConfig.getGlobalSwitch("edge_device_color_code");
                    }

                    // With no config there is nothing to push, so the task ends without a report.
                    if (SdkHelper.isBlank(conf)){
                        return;
                    }

                    double start = System.currentTimeMillis();
                    // Only a non-zero code is reported, with the elapsed milliseconds and the
                    // code, and with reason as the report's third field.
                    int code = ColorCodeBridge.updateColorCode(conf, -1);
                    double end = System.currentTimeMillis();
                    if (code != 0) {
                        String cost = String.valueOf(end - start);
                        String errorCode = String.valueOf(code);
                        HashMap<String, String> expDetails = new HashMap<String, String>();
                        expDetails.put("cost", cost);
                        expDetails.put("error", errorCode);
                        SecurityReport.report("color_info", "update", reason, expDetails);

                    }
                } catch (Exception ignored) {
                    // update failures are ignored
                }
            }
        });
    }

    /**
     * Synchronized, so concurrent callers run the native init one at a time. Returns 1 when native
     * code gave non-empty info and -1 otherwise, EdgeException included. In every case it reports
     * cost, the error code (0 on success) and the info under "salt".
     */
    @Override
    public synchronized int initColorInfo(int algoid){
        int errorCode = 0;
        String colorInfo = null;
        double start = System.currentTimeMillis();

        try {
            colorInfo = (String) EdgeNativeBridge.scpInvokeEvent(402313584, algoid);
        } catch (EdgeException e) {
            errorCode = e.getErrorCode();

        }
        int ret = -1;
        // 1 when native code returned color info
        if (colorInfo != null && colorInfo.length() > 0) {
            ret = 1;
        }
        double end = System.currentTimeMillis();
        String cost = String.valueOf(end - start);
        String error = String.valueOf(errorCode);
        HashMap<String, String> expDetails = new HashMap<String, String>();
        expDetails.put("cost", cost);
        expDetails.put("error", error);
        expDetails.put("salt", SdkHelper.nullToEmpty(colorInfo));
        SecurityReport.report("color_info", "init", "", expDetails);

        return ret;
    }

    @Override
    public String getColorInfo(int algoid, String selfServerAddress, String strategy, Map<String, String> params) {
        // Passes an empty bizType to the full variant.
        return this.getColorInfo("", algoid, selfServerAddress, strategy, params);
    }

    @Override
    public String getColorInfo(String bizType, int algoid, String selfServerAddress, String strategy, Map<String, String> params) {
        // Parse required parameters
        String traceId = null;
        String appId = null;
        String mode = null;
        // The three control keys are read and then removed from the caller's own map. The caller
        // therefore sees params changed, and only the remaining entries are copied into the
        // report.
        if (params != null && !params.isEmpty()) {
            traceId = params.get("edge-traceID");
            appId = params.get("appid");
            mode = params.get("mode");
            params.remove("edge-traceID");
            params.remove("appid");
            params.remove("mode");
        }

        String colorInfo;
        double start = System.currentTimeMillis();

        // Only a mode of exactly "1" selects colorMode 1, and a missing or other value gives 0.
        int colorMode;
        if ("1".equals(mode)) {
            colorMode = 1;
        } else {
            colorMode = 0;
        }

        try {
            // On EdgeException it reports cost, error code, strategy length, a retlen of 0, trace,
            // appid, mode and the leftover params, then returns an empty string.
            colorInfo = (String)EdgeNativeBridge.scpInvokeEvent(-385037678, new Object[]{algoid, bizType, selfServerAddress, strategy.getBytes(), colorMode});
        } catch (EdgeException e) {
            double end = System.currentTimeMillis();
            int bizlen = 0;
            if (strategy != null) {
                bizlen = strategy.length();
            }

            HashMap<String, String> expDetails = new HashMap<String, String>();
            expDetails.put("cost", String.valueOf(end - start));
            expDetails.put("error", String.valueOf(e.getErrorCode()));
            expDetails.put("bizlen", String.valueOf(bizlen));
            expDetails.put("retlen", String.valueOf(0));
            expDetails.put("trace", SdkHelper.nullToEmpty(traceId));
            expDetails.put("appid", SdkHelper.nullToEmpty(appId));
            expDetails.put("mode", String.valueOf(colorMode));
            // Leftover entries are copied last, so a param whose key matches a fixed key such as
            // "cost" replaces that value in the report.
            if (params != null && !params.isEmpty()) {
                expDetails.putAll(params);
            }
            SecurityReport.report("color_info", "invoke", SdkHelper.nullToEmpty(selfServerAddress), expDetails);
            colorInfo = "";
            return colorInfo;
        }

        // On success the same report is sent with error 0 and the real result length. A null
        // native result gives retlen 0 and is returned as null.
        double end = System.currentTimeMillis();
        int bizlen = 0;
        if (strategy != null) {
            bizlen = strategy.length();
        }

        int retlen = 0;
        if (colorInfo != null) {
            retlen = colorInfo.length();
        }

        String cost = String.valueOf(end - start);
        String error = String.valueOf(0);
        HashMap<String, String> expDetails = new HashMap<String, String>();
        expDetails.put("cost", cost);
        expDetails.put("error", error);
        expDetails.put("bizlen", String.valueOf(bizlen));
        expDetails.put("retlen", String.valueOf(retlen));
        expDetails.put("trace", SdkHelper.nullToEmpty(traceId));
        expDetails.put("appid", SdkHelper.nullToEmpty(appId));
        expDetails.put("mode", String.valueOf(colorMode));
        if (params != null && !params.isEmpty()) {
            expDetails.putAll(params);
        }

        SecurityReport.report("color_info", "invoke", SdkHelper.nullToEmpty(selfServerAddress), expDetails);
        return colorInfo;
    }

    @Override
    public void updateColorLabel(String reason, String colorInfo) {
        try {
            // bit 1 of the update switch disables color label updates
            if (isSwitchClose(1)){
                return;
            }

            // colorInfo must be JSON text. A parse failure only prints the stack trace, and a
            // missing or empty "color" field schedules nothing.
            JSONObject jsonObject = new JSONObject(colorInfo);
            final String color = jsonObject.optString("color", "");
            if (color == null || color.length() == 0){
                return;
            }

            // A reason of "static" waits 20 seconds, and any other reason waits 1 second.
            int time = 1;
            if ("static".equals(reason)) {
                time = 20;
            }
            final int sleep = time;

            SdkExecutor.getInstance().executor.execute(new Runnable() {
                /* execute async */
                @Override
                public void run() {
                    try {
                        int TOTAL = sleep * 1000;
                        while (TOTAL > 0) {
                            Thread.sleep(DeviceColorModule.SLEEP_SECTION);
                            TOTAL = TOTAL - DeviceColorModule.SLEEP_SECTION;

                        }

                        double start = System.currentTimeMillis();
                        // A non-zero code is reported under "color_label" with the cost and the
                        // code, and success sends nothing.
                        int code = ColorCodeBridge.updateColorLabel(color, -1);
                        double end = System.currentTimeMillis();
                        if (code != 0) {
                            String cost = String.valueOf(end - start);
                            String errorCode = String.valueOf(code);
                            HashMap<String, String> expDetails = new HashMap<String, String>();
                            expDetails.put("cost", cost);
                            expDetails.put("error", errorCode);
                            SecurityReport.report("color_label", "update", reason, expDetails);
                        }
                    } catch (Exception ignored) {
                        // update failures are ignored
                    }

                }
            });
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getColorLabel(int algoId, String strategy) {
        // Passes no server address and no params, so the error report's third field becomes an
        // empty string.
        return getColorLabel(algoId, strategy,null,null);
    }

    @Override
    public String getColorLabel(int algoid, String strategy, String selfServerAddress, Map<String, String> params) {
        String colorLabel;

        try {
            // A native failure is reported with only its error code and becomes an empty string,
            // while a null native result is returned as it is.
            colorLabel = (String)EdgeNativeBridge.scpInvokeEvent(-1265978226, algoid, strategy, selfServerAddress);
        } catch (EdgeException e) {
            String errorCode = String.valueOf(e.getErrorCode());
            HashMap<String, String> expDetails = new HashMap<String, String>();
            expDetails.put("error", errorCode);
            SecurityReport.report("color_label", "interface", SdkHelper.nullToEmpty(selfServerAddress), expDetails);
            return "";
        }

        return colorLabel;
    }

    @Override
    public String getColorLabel(int algoid) {
        // Passes an empty strategy, no server address and no params.
        return this.getColorLabel(algoid, "",null,null);
    }
}
