package com.tortazo.threatmetrix.tmxprofiling;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class StringUtil {
    private StringUtil() {
    }

    /** URL-encodes a profile value (UTF-8); null stays null. */
    public static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The text between the first open and the next close after it; with toEndIfUnclosed, the rest
     * of the text when no close follows. Null when open is absent.
     */
    public static String substringBetween(String text, String open, String close, boolean toEndIfUnclosed) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = text.indexOf(close, start);
        if (end < 0) {
            return toEndIfUnclosed ? text.substring(start) : null;
        }
        return text.substring(start, end);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
