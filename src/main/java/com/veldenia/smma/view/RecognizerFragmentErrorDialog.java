/*
 * Builds an alert dialog for a session that ended badly: a fixed error title plus a message chosen
 * from the exit reason. Reasons without their own message fall back to a generic text that names
 * the reason.
 */
package com.veldenia.smma.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.vvutils.R;

/**
 * The dialog a recognizer screen shows when a session ends for a reason it cannot finish with.
 */
public class RecognizerFragmentErrorDialog extends AlertDialog.Builder
{
    public RecognizerFragmentErrorDialog(Activity activity, SmmaParams params, ExitReason reason)
    {
        super(activity, R.style.VVDialogStyle);
        setTitle(R.string.bad_error_title);
        // A Java switch on an enum throws NullPointerException for null, so reason must be
        // non-null.
        switch (reason)
        {
            case Perms:
                setMessage(R.string.perms_error);
                break;
            // Both kinds of timeout share one message.
            case TimedOut:
            case SilenceTimedOut:
                setMessage(R.string.timeout_error);
                break;
            case NoEnrollments:
                setMessage(R.string.no_enrollments_error);
                break;
            case DiskSpace:
                setMessage(R.string.disk_space_error);
                break;
            // Fills the single format argument with the enum constant's name, for example
            // "DiskSpace" if it had no case of its own.
            default:
                setMessage(activity.getString(R.string.session_error, reason.name()));
        }
    }
}
