package com.alipay.alipaysecuritysdk.modules.y;

import java.util.HashMap;

/** String helpers and the core report. */
public class SdkHelper {
    public static void report(String type, String sub, HashMap<String, String> details) {
        SecurityReport.report(type, sub, "", details);
    }

    /** The string, or "" for null. */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** True for null, empty or blank. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for a non-blank string. */
    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
