package com.belnevio.daon.customUI;

import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/** The app's capture screens, handed to the FIDO SDK's initialise by RNDaonModule.init. */
public class CustomCaptureFragmentFactory implements CaptureFragmentFactory {
}
