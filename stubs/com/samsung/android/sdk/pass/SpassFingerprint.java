// Stand-in for the Samsung Pass SDK's fingerprint identification: a plain device whose sensor the
// example drives. Registered fingers and the outcome of the next touch are set by the example.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    /** The fingers registered on the device. */
    public static volatile int registeredFingers;
    /** The status the sensor reports for the next identification (0 a matching finger). */
    public static volatile int nextStatus = STATUS_AUTHENTIFICATION_SUCCESS;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IdentifyListener current;

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return registeredFingers > 0;
    }

    /** Shows the dialog; the touch and its outcome follow on the main thread. */
    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean usePassword) {
        if (current != null) {
            throw new IllegalStateException("Identify request is already in progress");
        }
        current = listener;
        listener.onReady();
        handler.post(() -> {
            if (current == listener) {
                current = null;
                listener.onStarted();
                listener.onFinished(nextStatus);
                listener.onCompleted();
            }
        });
    }

    /** Cancels the running identification: its listener finishes with status 8 (cancelled). */
    public void cancelIdentify() {
        IdentifyListener listener = current;
        if (listener == null) {
            throw new IllegalStateException("No identify request is in progress");
        }
        current = null;
        listener.onFinished(8);
        listener.onCompleted();
    }
}
