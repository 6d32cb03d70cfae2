/*
 * Holds one report-type key whose value equals its own name.
 */
package com.alipay.alipaysecuritysdk.modules.y;

/** Report types. */
public class ReportType {
    public static final String UC_EDGE_DJY_DYNAMIC_DETECTING = "UC_EDGE_DJY_DYNAMIC_DETECTING";
}
