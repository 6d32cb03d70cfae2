package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Tags and logging for the VPN detectors, through LogUtil.
 */
public final class DetectorLog {
    private DetectorLog() {
    }

    // The log tag of a class
    public static String tagOf(Class<?> type) {
        return LogUtil.makeTag(type);
    }

    // Logs a failure as a warning
    public static void warn(String tag, String message) {
        LogUtil.Logger.warn(tag, message);
    }

    public static final class Debug {
        private Debug() {
        }

        // Logs at debug level
        public static void log(String tag, String message) {
            LogUtil.Logger.debug(tag, message);
        }
    }
}
