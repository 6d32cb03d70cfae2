/*
 * Static helpers that build pieces of UAF messages from the app's identity and JSON. The facet id
 * hashes the app's signing certificates, and base64Url and sha256 wrap Android Base64 and
 * MessageDigest. The header builder and finalChallengeParams assemble JSON, and the latter embeds
 * the facet id and encodes the result.
 */
package com.qualevik.fido.client.sdk.uaf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;

/** Pieces of FIDO UAF messages: the facet id, base64url, the header and the final challenge. */
public final class UafMessageUtils {

    private UafMessageUtils() {
    }

    /** "android:apk-key-hash:" and the base64 SHA-1 of the app's signing certificates. */
    public static String getFacetId(Context context) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Every signer's certificate is fed into one digest in array order, so an app with two
            // certificates gets a single hash of both rather than one hash per certificate.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    sha1.update(signature.toByteArray());
                }
            }
            // A 20-byte SHA-1 encodes to 28 base64 characters including one '=', so dropping the
            // padding leaves 27.
            return "android:apk-key-hash:" + Base64.encodeToString(sha1.digest(), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // A missing package or algorithm becomes an unchecked exception, so callers need not
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    public static String base64Url(byte[] bytes) {
        // URL-safe alphabet with no line breaks or '=' padding: 3 bytes give 4 characters, and 1
        // byte gives 2.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A header for op with protocol version 1.0. */
    public static JSONObject header(String op, String appId, String serverData) throws Exception {
        JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0)).put("op", op);
        // A null appId or serverData leaves the key out entirely rather than writing a JSON null.
        if (appId != null) {
            header.put("appID", appId);
        }
        if (serverData != null) {
            header.put("serverData", serverData);
        }
        return header;
    }

    /** The base64url final challenge parameters: app id, challenge, facet id, channel binding. */
    public static String finalChallengeParams(Context context, String appId, String challenge) throws Exception {
        JSONObject params = new JSONObject().put("appID", appId).put("challenge", challenge)
                .put("facetID", getFacetId(context)).put("channelBinding", new JSONObject());
        // The JSON is serialised and taken as UTF-8 bytes before the base64url step; the channel
        // binding is always an empty object.
        return base64Url(params.toString().getBytes("UTF-8"));
    }
}
