package com.qualevik.fido.client.sdk.exts;

/** What the device checks found, as bits. */
public final class DetectionFlags {
    public static final int EMULATOR = 1;
    public static final int ROOTED = 2;
    public static final int DEBUGGABLE = 4;

    private DetectionFlags() {
    }
}
