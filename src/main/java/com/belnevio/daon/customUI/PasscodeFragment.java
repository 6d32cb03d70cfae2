package com.belnevio.daon.customUI;

import androidx.fragment.app.Fragment;

import com.belnevio.daon.VerifyAndEnrolHelper;
import com.qualevik.sdk.authenticator.CaptureActivity;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;

/**
 * The passcode capture of an authentication that RNDaon leaves to the SDK: verifies
 * VerifyAndEnrolHelper's current passcode and, when it is right and a new passcode is set, registers
 * the new one (re-enrolment). A wrong passcode is kept as VerifyAndEnrolHelper's error, and leaving
 * the screen ends the authentication.
 */
public class PasscodeFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        PasscodeControllerProtocol controller = (PasscodeControllerProtocol) CaptureActivity.getController();
        if (controller == null) {
            return;
        }
        VerifyAndEnrolHelper helper = VerifyAndEnrolHelper.getInstance();
        controller.startCapture();
        controller.authenticatePasscode(helper.getCurrentPasscode().toCharArray(), result -> {
            if ("Success".equals(result.getType())) {
                if (!helper.getNewPasscode().isEmpty()) {
                    controller.registerPasscode(helper.getNewPasscode().toCharArray(), null);
                }
            } else {
                helper.setError(result.getError());
                requireActivity().onBackPressed();
            }
        });
    }
}
