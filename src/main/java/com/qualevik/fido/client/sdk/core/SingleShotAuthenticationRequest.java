/*
 * Builds a UAF authentication request on the device: a one-element JSON array with a header for
 * the app id, a fresh random challenge and an accepted policy. toString gives the JSON text.
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

/** An authentication request made on the device, with one policy group for each AAID given. */
public class SingleShotAuthenticationRequest {
    private final JSONArray message;

    private SingleShotAuthenticationRequest(JSONArray message) {
        this.message = message;
    }

    /** appId null means the app's facet id. */
    public static SingleShotAuthenticationRequest createLoginWithAuthenticators(Context context, String appId, String... aaids) {
        try {
            // 32 random bytes from SecureRandom give each request its own challenge, which is
            // base64url-encoded below.
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            JSONArray accepted = new JSONArray();
            for (String aaid : aaids) {
                // Each AAID becomes its own one-criterion group. For example, AAIDs A and B give
                // accepted [[{aaid:[A]}],[{aaid:[B]}]], so either one suffices; no AAIDs give an
                // empty list.
                accepted.put(new JSONArray().put(new JSONObject().put("aaid", new JSONArray().put(aaid))));
            }
            JSONObject request = new JSONObject()
                    .put("header", UafMessageUtils.header("Auth", appId == null ? UafMessageUtils.getFacetId(context) : appId, ""))
                    .put("challenge", UafMessageUtils.base64Url(challenge))
                    .put("policy", new JSONObject().put("accepted", accepted));
            return new SingleShotAuthenticationRequest(new JSONArray().put(request));
        } catch (Exception e) {
            // JSON and encoding failures surface as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
