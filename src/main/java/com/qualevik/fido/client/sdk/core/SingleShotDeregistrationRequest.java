package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** A deregistration request made on the device. */
public class SingleShotDeregistrationRequest {
    private final JSONArray message;

    private SingleShotDeregistrationRequest(JSONArray message) {
        this.message = message;
    }

    /** Every registration of the AAID for the app id (null: the facet id), whatever the account. */
    public static SingleShotDeregistrationRequest createWithAuthenticatorForAllAccounts(Context context, String appId, String aaid) {
        try {
            JSONObject request = new JSONObject()
                    .put("header", UafMessageUtils.header("Dereg", appId == null ? UafMessageUtils.getFacetId(context) : appId, null))
                    .put("authenticators", new JSONArray().put(new JSONObject().put("aaid", aaid).put("keyID", "")));
            return new SingleShotDeregistrationRequest(new JSONArray().put(request));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
