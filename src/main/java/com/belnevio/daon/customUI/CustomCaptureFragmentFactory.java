package com.belnevio.daon.customUI;

import androidx.fragment.app.Fragment;

import com.belnevio.daon.customUI.face.AuthenticateFaceFragment;
import com.belnevio.daon.customUI.face.RegisterFaceFragment;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/** The app's capture screens, handed to the FIDO SDK's initialise by RNDaonModule.init. */
public class CustomCaptureFragmentFactory implements CaptureFragmentFactory {

    /**
     * The face screens; the passcode is captured by the app only when authenticating
     * (VerifyAndEnrolHelper's passcodes).
     */
    @Override
    public Class<? extends Fragment> getCaptureFragment(Authenticator.Factor factor, boolean registration) {
        if (factor == Authenticator.Factor.FACE) {
            return registration ? RegisterFaceFragment.class : AuthenticateFaceFragment.class;
        }
        if (factor == Authenticator.Factor.PASSCODE && !registration) {
            return PasscodeFragment.class;
        }
        return null;
    }
}
