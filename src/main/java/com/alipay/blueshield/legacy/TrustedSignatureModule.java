/*
 * Builds signature header maps through native signing calls. getSign checks the params map and
 * picks a native path by signType. Types 0 and 1 get a plain signature, plus a color label when
 * enabled. Type 4 runs a one-time native init and then a signature whose JSON reply also carries
 * "x-djy-color" and "x-djy-ca". Every call returns a map with "x-djy-error" and "x-sg-switch".
 * initialize loads the sign and color switches from global config; until it runs both stay 0, so
 * no color label is appended.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;
import android.os.SystemClock;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.modules.y.SecurityReport;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.modules.y.SdkHelper;
import com.alipay.alipaysecuritysdk.modules.y.ReportType;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrustedSignatureModule implements ITrustedSignatureModule {
    /**
     * colorSwitch must equal this value for appendDeviceColor to add the label.
     */
    private static final int OPEN = 1;
    private Context context;
    /**
     * Default sign switch for calls whose params carry no "signSwi", set by initialize.
     */
    private int signSwitch = 0;
    private String signSwitchStr = "0";
    private int colorSwitch = 0;
    private String colorSwitchStr = "0";
    /**
     * Result of the native sign init. While it is 0 the init runs again on the next type-4 call,
     * and volatile makes a stored value visible to other threads.
     */
    private volatile int initStatus = 0;

    /**
     * Adds the color label under "x-djy-color" as the JSON text {"x": label}. Any failure is
     * printed and leaves the map without that key.
     */
    private void appendDeviceColor(HashMap<String, String> signMap) {
        if (OPEN == colorSwitch) {
            try {
                String colorCode = SdkContext.getInstance().deviceColorModule.getColorLabel(0, SdkContext.getInstance().colorStrategy, null, null);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("x", colorCode);
                signMap.put("x-djy-color", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // signSwitch is not used by this signing path
    private HashMap<String, String> compatSecurityGuardSign(int signType, String appKey, String apiAuthCode, String signData, int signSwitch)
            throws EdgeException {
        return doTrustedSecurityGuardSign(signType, appKey, apiAuthCode, signData);
    }

    /**
     * Encodes signData as UTF-8, calls native signing with type and api, and parses the JSON
     * reply. The keys "x-djy-sign" and "x-djy-color" are required, so a reply missing either one,
     * like unparseable text, becomes TrustedException(403), and "x-djy-ca" defaults to empty. An
     * encoding failure gives 401, and a native failure keeps the native code.
     */
    private HashMap<String, String> computeTrustedSign(int signType, int type, String api, String appKey, String apiAuthCode, String signData)
            throws EdgeException {
        HashMap<String, String> signMap = new HashMap<String, String>();
        String signJson;
        byte[] data;
        try {
            data = signData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            throw new TrustedException(401);
        }
        try {
            signJson = (String)EdgeNativeBridge.scpInvokeEvent(-1278760675, signType, type, api, appKey, apiAuthCode, data);
        } catch (EdgeException e1) {
            throw new TrustedException(e1.getErrorCode());
        }
        try {
            String caItemName;
            JSONObject jsonObject = new JSONObject(signJson);
            signMap.put("x-djy-sign", jsonObject.getString("x-djy-sign"));
            signMap.put("x-djy-color", jsonObject.getString("x-djy-color"));
            signMap.put("x-djy-ca", jsonObject.optString("x-djy-ca", ""));
            // When the reply carries "x-djy-ca-error", that value and the api are sent in a
            // dynamic-detection event with error 6001. A reporting failure never changes the
            // returned map.
            if (jsonObject.has("x-djy-ca-error")) {
                try {
                    caItemName = jsonObject.getString("x-djy-ca-error");
                } catch (Throwable throwable) {
                    return signMap;
                }
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("error", String.valueOf(6001));
                    SecurityReport.reportEvent(ReportType.UC_EDGE_DJY_DYNAMIC_DETECTING, true, map, !SdkHelper.isNotBlank("11") ?
                            "-" : "11", !SdkHelper.isNotBlank(api) ? "-" : api, !SdkHelper.isNotBlank(caItemName) ?
                            "-" : caItemName);
                } catch (Throwable throwable1) {
                    // reporting failures are ignored
                }
            }
        } catch (JSONException e) {
            throw new TrustedException(403);
        }
        return signMap;
    }

    /**
     * On the plain path the native result string is the map's only entry, "x-djy-sign". An
     * encoding failure maps to 401, and a native failure keeps its code.
     */
    private HashMap<String, String> doTrustedSecurityGuardSign(int signType, String appKey, String apiAuthCode, String signData)
            throws EdgeException {
        HashMap<String, String> signMap = new HashMap<String, String>();
        byte[] data;
        try {
            data = signData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new TrustedException(401);
        }
        try {
            String result = (String)EdgeNativeBridge.scpInvokeEvent(719963126, signType, appKey, apiAuthCode, data);
            signMap.put("x-djy-sign", result);
        } catch (EdgeException e) {
            throw new TrustedException(e.getErrorCode());
        }
        return signMap;
    }

    @Override
    public HashMap<String, String> getSign(HashMap<String, Object> params) {
        long start = SystemClock.elapsedRealtime();
        int signType = -1;
        int signSwitch = -1;
        int dataLen = 0;
        // parameter error unless a branch below sets another code
        int errorCode = 401;
        HashMap<String, String> signMap = null;
        if (params != null) {
            Object typeObj = params.get("signType");
            Object appKeyObj = params.get("appKey");
            Object signDataObj = params.get("signData");
            if (typeObj != null && appKeyObj != null && signDataObj != null) {
                Object authCodeObj = params.get("authCode");
                Object signSwObj = params.get("signSwi");
                String appKey = null;
                String signData = null;
                String apiAuthCode = null;
                boolean paramsValid = false;
                // A ClassCastException here leaves paramsValid false and errorCode at 401, so for
                // example a signType passed as the string "0" is rejected.
                try {
                    signType = (Integer) typeObj;
                    appKey = (String) appKeyObj;
                    signData = (String) signDataObj;
                    dataLen = signData.length();
                    signSwitch = (signSwObj != null) ? (Integer) signSwObj : this.signSwitch;
                    apiAuthCode = (authCodeObj != null) ? (String) authCodeObj : "";
                    paramsValid = true;
                } catch (Throwable ignore) {
                    // wrong parameter types are reported as a parameter error
                }
                if (paramsValid) {
                    // Types 0 and 1 take the plain path, and the color label is appended only
                    // after signing succeeds.
                    if (signType == 0 || signType == 1) {
                        try {
                            signMap = compatSecurityGuardSign(signType, appKey, apiAuthCode, signData, signSwitch);
                            appendDeviceColor(signMap);
                            errorCode = 0;
                        } catch (EdgeException exception) {
                            errorCode = exception.getErrorCode();
                        }
                    } else if (signType == 4) {
                        long initStart = 0;
                        boolean initDone = false;
                        try {
                            initStart = SystemClock.elapsedRealtime();
                            // The native init runs only while initStatus is 0. If it fails, the
                            // native error code is logged and kept and signing is skipped.
                            if (initStatus == 0) {
                                initStatus = (Integer) EdgeNativeBridge.scpInvokeEvent(-2024760659);
                            }
                            initDone = true;
                        } catch (EdgeException e) {
                            errorCode = e.getErrorCode();
                            String logMsg = "sign blushield init failed：" + errorCode + " cost: " + (SystemClock.elapsedRealtime() - initStart);
                            SdkLogger.INSTANCE.error("SEC_SDK-ttm", logMsg);
                        }
                        if (initDone) {
                            Object envObj = params.get("env");
                            Object apiObj = params.get("api");
                            int v = 0;
                            String api = null;
                            try {
                                // env defaults to 0. A missing api leaves api null, so errorCode
                                // stays at 401 and no signature is made.
                                v = (envObj != null) ? (Integer) envObj : 0;
                                api = (String) apiObj;
                            } catch (Throwable ignore) {
                                // a missing or wrongly typed api leaves api null
                            }
                            if (api != null) {
                                try {
                                    signMap = computeTrustedSign(signType, v, api, appKey, apiAuthCode, signData);
                                    errorCode = 0;
                                } catch (EdgeException exception) {
                                    errorCode = exception.getErrorCode();
                                }
                            }
                        }
                    } else {
                        errorCode = 402;
                    }
                }
            }
        }
        if (errorCode != 0) {
            String msg = "sign blushield get sign failed：" + errorCode;
            SdkLogger.INSTANCE.error("SEC_SDK-ttm", msg);
        }
        // A failed call still returns a map, so callers always get the error and switch keys.
        // signSwitch is -1 when params were missing or failed before it was read.
        if (signMap == null) {
            signMap = new HashMap<String, String>();
        }
        signMap.put("x-djy-error", String.valueOf(errorCode));
        signMap.put("x-sg-switch", String.valueOf(signSwitch));
        long cost = SystemClock.elapsedRealtime() - start;
        // Sampling depends on the error code. The report's result field is initStatus, so it reads
        // 0 on the plain path unless a type-4 init ran earlier.
        boolean shouldSample = TrustedTerminalUtils.shouldSample(errorCode);
        if (shouldSample) {
            String rtvCode = String.valueOf(initStatus);
            String costTime = String.valueOf(cost);
            String error = String.valueOf(errorCode);
            HashMap<String, String> detailMap = new HashMap<String, String>();
            detailMap.put("type", String.valueOf(signType));
            detailMap.put("length", String.valueOf(dataLen));
            detailMap.put("cost", costTime);
            detailMap.put("error", error);
            detailMap.put("switch", String.valueOf(signSwitch));
            detailMap.put("sign", signMap.get("x-djy-sign"));
            detailMap.put("color", signMap.get("x-djy-color"));
            SecurityReport.reportCall("TrustedSignatureModule", "getSign", rtvCode, detailMap);
        }
        return signMap;
    }

    /**
     * Stores context and loads both switches, which getSign and appendDeviceColor read later.
     */
    @Override
    public int initialize(Context context) {
        this.context = context;
        // A missing or non-numeric value gives a switch of 0.
        signSwitchStr = GlobalConfig.getGlobalSwitch("edge_security_guard_sign_switch");
        colorSwitchStr = GlobalConfig.getGlobalSwitch("edge_security_guard_color_switch");
        try {
            signSwitch = Integer.parseInt(signSwitchStr);
        } catch (Throwable throwable) {
            signSwitch = 0;
        }
        try {
            colorSwitch = Integer.parseInt(colorSwitchStr);
        } catch (Throwable throwable) {
            colorSwitch = 0;
        }
        return 0;
    }

    @Override
    public int finitialize() {
        return 0;
    }
}
