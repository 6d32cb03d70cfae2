package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Tags and logging for the VPN detectors, through LogUtil.
 */
public final class ihihhii {
    private ihihhii() {
    }

    // The log tag of a class
    public static String f00660066f00660066f(Class<?> type) {
        return LogUtil.makeTag(type);
    }

    // Logs a failure as a warning
    public static void fff006600660066f(String tag, String message) {
        LogUtil.Logger.warn(tag, message);
    }

    public static final class ihihhii$iihhhii {
        private ihihhii$iihhhii() {
        }

        // Logs at debug level
        public static void dd00640064006400640064(String tag, String message) {
            LogUtil.Logger.debug(tag, message);
        }
    }
}
