package com.ap.drabelio.hummer.api;

/** Told exactly once how a face-scan run ended. */
public interface IZLZCallback {
    void onCompleted(ZLZResponse response);

    void onInterrupted(ZLZResponse response);
}
