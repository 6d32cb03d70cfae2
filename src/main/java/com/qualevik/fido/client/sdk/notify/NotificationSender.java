package com.qualevik.fido.client.sdk.notify;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.NotifyResultCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;

/** Tells the SDK the server's verdict on a UAF response, for NotifyService. */
public class NotificationSender {
    public void notifyUafResult(Context context, String uafResponse, short responseCode, NotifyResultCallback callback) {
        SdkCore.getInstance().notifyUafResult(context, uafResponse, responseCode, callback);
    }
}
