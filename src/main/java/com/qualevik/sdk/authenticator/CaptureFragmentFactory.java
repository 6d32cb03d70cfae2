package com.qualevik.sdk.authenticator;

import androidx.fragment.app.Fragment;

/** Supplies the app's own capture screens to the SDK; handed to initialise. */
public interface CaptureFragmentFactory {
    /**
     * The app's capture screen for an authenticator of the factor, when registering or
     * authenticating; null when the app has none. CaptureActivity shows it, and the fragment drives
     * the controller that CaptureActivity.getController() gives.
     */
    Class<? extends Fragment> getCaptureFragment(Authenticator.Factor factor, boolean registration);
}
