/*
 * Builds log tags of the form "TMX/" plus a class's simple name and writes debug and warning lines
 * through android.util.Log.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static String makeTag(Class<?> type) {
        // For example, DeviceInfoUtil gives "TMX/DeviceInfoUtil".
        return "TMX/" + type.getSimpleName();
    }

    public static String tagFor(Class<?> type) {
        return makeTag(type);
    }

    public static final class Logger {
        private Logger() {
        }

        public static void debug(String tag, String message) {
            Log.d(tag, message);
        }

        /** Each "{}" in the format takes the next argument. */
        public static void warn(String tag, String format, Object... args) {
            StringBuilder message = new StringBuilder();
            int from = 0;
            // Placeholders are filled in order. Extra arguments are dropped, and unfilled "{}"
            // stay as written. For example, "a {} b" with (1, 2) appends "a " and 1, finds no
            // second "{}", then adds " b": "a 1 b".
            for (Object arg : args) {
                int at = format.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                message.append(format, from, at).append(arg);
                from = at + 2;
            }
            Log.w(tag, message.append(format.substring(from)).toString());
        }
    }
}
