/*
 * Shows the timeout alert. alertTimeOut first asks the screen to showFrame, then builds and shows
 * a non-cancellable GarfieldDialog. Its retry button passes this helper's alert type to the
 * screen's retry, and its exit button ends the run with TIMEOUT.
 */
package com.alipay.zoloz.zface.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.alipay.zoloz.zface.ui.GarfieldDialog;
import com.alipay.zoloz.zface.ui.util.AlertUtil;
import com.ap.drabelio.hummer.api.ZLZFacade;
import com.drabelio.builder.R;

/** The scan screen's timeout alert: a GarfieldDialog to scan again or leave. */
public class GarfieldAlertUtils extends AlertUtil {
    private GarfieldAnimationUtils mUtils;

    public GarfieldAlertUtils(Activity activity, AlertClickEvents events, int alertType) {
        super(activity, events, alertType);
    }

    /**
     * Each dialog that alertTimeOut builds receives this helper; until setUtils is called, the
     * dialog gets null.
     */
    public void setUtils(GarfieldAnimationUtils utils) {
        mUtils = utils;
    }

    public GarfieldDialog alertTimeOut() {
        mEvents.showFrame();
        GarfieldDialog dialog = new GarfieldDialog(mActivity,
                mActivity.getString(R.string.zface_timeout_title),
                mActivity.getString(R.string.zface_timeout_message),
                mActivity.getString(R.string.zface_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code passed on is mAlertType, the type given when this helper was
                        // built.
                        mEvents.retry(mAlertType);
                    }
                },
                mActivity.getString(R.string.zface_exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEvents.quit(ZLZFacade.TIMEOUT);
                    }
                });
        dialog.setCancelable(false);
        dialog.setAnimationUtils(mUtils);
        dialog.show();
        // The dialog is already showing when it is returned.
        return dialog;
    }
}
