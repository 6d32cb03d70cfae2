package com.alipay.alipaysecuritysdk.modules.y;

import java.util.HashMap;

/** String helpers and the core report. */
public class h {
    public static void a(String type, String sub, HashMap<String, String> details) {
        a0.a(type, sub, "", details);
    }

    /** The string, or "" for null. */
    public static String b(String s) {
        return s == null ? "" : s;
    }

    /** True for null, empty or blank. */
    public static boolean d(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for a non-blank string. */
    public static boolean e(String s) {
        return !d(s);
    }
}
