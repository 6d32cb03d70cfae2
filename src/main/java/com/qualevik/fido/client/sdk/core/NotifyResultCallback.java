package com.qualevik.fido.client.sdk.core;

/** INotifyUafResultCallback for callers that take no confirmation OTP. */
public abstract class NotifyResultCallback implements INotifyUafResultCallback {
    @Override
    public void onConfirmationOTP(String message) {
    }
}
