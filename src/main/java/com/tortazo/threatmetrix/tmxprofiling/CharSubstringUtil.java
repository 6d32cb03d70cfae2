package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Lookup of hidden strings (called through EnumUtil.substringChars). It decodes nothing: every
 * lookup gives null.
 */
public final class CharSubstringUtil {
    private CharSubstringUtil() {
    }

    public static String substring(String source, char start, char index) {
        return null;
    }

    public static String substring(String source, char start, char end, char index) {
        return null;
    }
}
