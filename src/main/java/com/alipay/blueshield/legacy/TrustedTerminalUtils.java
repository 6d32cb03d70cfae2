package com.alipay.blueshield.legacy;

import java.util.Random;

/** Report sampling: every failure is reported, successes one time in a hundred. */
public class TrustedTerminalUtils {
    private static final Random RANDOM = new Random();

    public static boolean shouldSample(int errorCode) {
        return errorCode != 0 || RANDOM.nextInt(100) == 0;
    }
}
