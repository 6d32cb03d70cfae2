package com.alipay.alipaysecuritysdk.modules.y;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the SDK's background executor, c; its threads do not keep the process alive. */
public class o0 {
    private static final o0 INSTANCE = new o0();
    public final ExecutorService c = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "sec-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static o0 a() {
        return INSTANCE;
    }
}
