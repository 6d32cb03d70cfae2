package com.alipay.zoloz.zface.ui.util;

import android.app.Activity;

/** Base of a scan screen's alerts; the screen answers their buttons. */
public class AlertUtil {
    protected final Activity mActivity;
    protected final AlertClickEvents mEvents;
    protected final int mAlertType;

    public AlertUtil(Activity activity, AlertClickEvents events, int alertType) {
        mActivity = activity;
        mEvents = events;
        mAlertType = alertType;
    }

    /** What an alert's buttons do on the screen. */
    public interface AlertClickEvents {
        void retry(int code);

        void retryUpload();

        void showFrame();

        void quit(String retCode);
    }
}
