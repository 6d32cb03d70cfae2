package com.alipay.alipaysecuritysdk.modules.y;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the SDK's background executor; its threads do not keep the process alive. */
public class SdkExecutor {
    private static final SdkExecutor INSTANCE = new SdkExecutor();
    public final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "sec-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static SdkExecutor getInstance() {
        return INSTANCE;
    }
}
