/*
 * Turns a registration request's policy into the local authenticators it accepts, each flagged
 * with whether keys for the user already exist. It first gathers every AAID named in the accepted
 * matchers of the first request. It then walks discovery's authenticators in order, keeps those
 * whose AAID was gathered, and asks the core's authenticator with the same AAID whether it holds
 * keys.
 */
package com.qualevik.fido.client.sdk.policy;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's authenticators that the registration policy (a registration request) accepts, each
 * with whether it holds keys of the user for the app id (the app's facet id when empty).
 */
public class PolicyAuthListProcessor {
    public AuthenticatorReg[] getPolicyAuthList(Context context, String policy, String username, String appID) throws Exception {
        // Only the first request in the array is read, and a missing policy or accepted member
        // throws a JSONException out of the method.
        JSONArray accepted = new JSONArray(policy).getJSONObject(0).getJSONObject("policy").getJSONArray("accepted");
        SdkCore core = SdkCore.getInstance();
        List<String> aaids = new ArrayList<>();
        for (int i = 0; i < accepted.length(); i++) {
            for (int j = 0; j < accepted.getJSONArray(i).length(); j++) {
                // Accepted is an array of arrays of matchers, and a matcher without an aaid array
                // adds nothing; duplicate AAIDs are harmless because only contains is asked.
                JSONArray named = accepted.getJSONArray(i).getJSONObject(j).optJSONArray("aaid");
                for (int k = 0; named != null && k < named.length(); k++) {
                    aaids.add(named.getString(k));
                }
            }
        }
        List<AuthenticatorReg> list = new ArrayList<>();
        for (Authenticator authenticator : core.discover(context).getAvailableAuthenticators()) {
            if (aaids.contains(authenticator.getAaid())) {
                // A null or empty appID falls back to the app's facet id as the key to look up.
                list.add(new AuthenticatorReg(authenticator, core.getAuthenticator(authenticator.getAaid()).hasValidKeys(context,
                        appID == null || appID.isEmpty() ? UafMessageUtils.getFacetId(context) : appID, username)));
            }
        }
        return list.toArray(new AuthenticatorReg[0]);
    }
}
