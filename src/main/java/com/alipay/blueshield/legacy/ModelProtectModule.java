/*
 * Loads a native module once and passes model calls to native code through EdgeNativeBridge.
 * initialize first asks native code whether the feature is available and then loads through
 * loadTa. It sets isInited only when both steps succeed, so later calls return 0 with no native
 * work, while a failed step leaves it unset and the next call tries again. nnSecRunStee forwards
 * its arguments unchanged and may send a sampled call report.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.modules.y.SecurityReport;
import com.alipay.alipaysecuritysdk.modules.y.SdkHelper;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.util.HashMap;

public class ModelProtectModule implements IModelProtectModule {
    private static final Object LOCK = new Object();
    // Whether initialized
    private boolean isInited = false;

    /**
     * Returns the native load result or the EdgeException error code, and sends a "core_init"
     * report with the elapsed time and that code.
     */
    private int loadTa() {
        long start = System.currentTimeMillis();
        int rtv = 0;
        try {
            rtv = (Integer) EdgeNativeBridge.scpInvokeEvent(-365867877);
        } catch (EdgeException e) {
            rtv = e.getErrorCode();
        } finally {
            // the load result is reported even when an unexpected error is rethrown
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("stee_use_time", String.valueOf(System.currentTimeMillis() - start));
            map.put("stee_rtv", String.valueOf(rtv));
            map.put("stee_from", "abs");
            map.put("stee_ta_name", "dynamic_base_ta");
            SdkHelper.report("stee", "core_init", map);
        }
        return rtv;
    }

    @Override
    public int finitialize() {
        try {
            // A native teardown error is only printed, and the method returns 0 whatever happens.
            EdgeNativeBridge.scpInvokeEvent(-1205199742);
        } catch (EdgeException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int initialize(Context context) {
        if (isInited) {
            return 0;
        }

        try {
            // A status of false returns 2 without attempting the load.
            boolean status = (Boolean) EdgeNativeBridge.scpInvokeEvent(804497118);
            if (!status) {
                // native side reports no support
                return 2;
            }

            int rtvCode = loadTa();
            if (rtvCode != 0) {
                return rtvCode;
            }

            isInited = true;
        } catch (EdgeException e) {
            // A native error is printed and its error code is returned, with isInited still false.
            e.printStackTrace();
            return e.getErrorCode();
        }

        return 0;
    }

    @Override
    public int nnSecRunStee(long handle, long modelId, int inputId, long inputData,
                            int inputLen, long outputData, int outputLen, long costMs, int netType)
            throws EdgeException {
        int rtv = -1;
        long start = System.currentTimeMillis();

        try {
            rtv = ((Integer) EdgeNativeBridge.scpInvokeEvent(1559447622, handle, modelId, inputId, inputData, inputLen, outputData, outputLen, costMs, netType));
        } catch (EdgeException e) {
            // A native error is rethrown as a new EdgeException with the same code and message, so
            // a failed run sends no report.
            throw new EdgeException(e.getErrorCode(), e.getMessage());
        }
        long end = System.currentTimeMillis();
        // Sampling is decided for error code 0, and the report records result and error as 0
        // whatever rtv is.
        if (TrustedTerminalUtils.shouldSample(0)) {
            String result = String.valueOf(0);
            String cost = String.valueOf(end - start);
            String errorCode = String.valueOf(0);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("cost", cost);
            map.put("error", errorCode);
            SecurityReport.reportCall("ModelProtectModule", "nnSecRunStee", result, map);
        }
        return rtv;
    }
}
