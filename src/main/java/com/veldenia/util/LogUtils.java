package com.veldenia.util;

import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;

public class LogUtils {
    /** Logs the intent's action and extras at debug level; a null intent is logged as such. */
    public static void logIntent(Logger logger, Intent intent) {
        if (intent == null) {
            logger.debug("intent null");
            return;
        }
        Bundle extras = intent.getExtras();
        logger.debug("intent {} extras {}", intent.getAction(), extras == null ? null : extras.keySet());
    }
}
