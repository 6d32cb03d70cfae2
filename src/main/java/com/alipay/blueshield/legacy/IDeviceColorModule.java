/*
 * Only an interface: the getColorInfo and getColorLabel overloads take growing sets of algorithm
 * id, strategy, server address and parameter map, and each returns its result as a string.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import java.util.Map;

/** The device colour module: colour code and label updates, colour info and label lookups. */
public interface IDeviceColorModule {
    int initialize(Context context);

    int finitialize();

    void updateColorCode(String reason);

    void updateColorCode(String reason, String colorConfig);

    int initColorInfo(int algoid);

    String getColorInfo(int algoid, String selfServerAddress, String strategy, Map<String, String> params);

    String getColorInfo(String bizType, int algoid, String selfServerAddress, String strategy, Map<String, String> params);

    void updateColorLabel(String reason, String colorInfo);

    String getColorLabel(int algoId, String strategy);

    String getColorLabel(int algoid, String strategy, String selfServerAddress, Map<String, String> params);

    /**
     * The shortest label lookup, by algorithm id alone.
     */
    String getColorLabel(int algoid);
}
