package com.belnevio.daon.customUI;

import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/** The app's capture screens, handed to the FIDO SDK's initialise by RNDaonModule.init. */
public class CustomCaptureFragmentFactory implements CaptureFragmentFactory {

    /** The passcode is captured by the app only when authenticating (VerifyAndEnrolHelper's passcodes). */
    @Override
    public Class<? extends Fragment> getCaptureFragment(Authenticator.Factor factor, boolean registration) {
        if (factor == Authenticator.Factor.PASSCODE && !registration) {
            return PasscodeFragment.class;
        }
        return null;
    }
}
