/*
 * Posts a URL-encoded form to a URL and returns the response body as a string. The setters only
 * store settings, and each post builds a new OkHttp client from them, so a change applies to the
 * next post. A non-2xx status becomes a ProtocolException.
 */
package com.tortazo.threatmetrix.tmxprofilingconnections;

import com.tortazo.threatmetrix.TMXProfilingConnectionsInterface;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Connections to the fingerprint server through OkHttp: each call is bounded by the timeout, and
 * with certificate hashes set, an HTTPS server must present a public key matching one of them
 * (SHA-256, base64, with or without the "sha256/" prefix).
 */
public class TMXProfilingConnections implements TMXProfilingConnectionsInterface {
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");

    /**
     * 10 seconds until setConnectionTimeout is called. The same value bounds connect, read and the
     * whole call.
     */
    private long timeoutMillis = 10_000;
    private final List<String> certificateHashes = new ArrayList<>();

    public TMXProfilingConnections setConnectionTimeout(int timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public TMXProfilingConnections setCertificateHashes(List<String> hashes) {
        // The list is replaced, not appended to, so an empty list turns pinning off for later
        // posts.
        certificateHashes.clear();
        certificateHashes.addAll(hashes);
        return this;
    }

    @Override
    public String post(String url, String formBody) throws IOException {
        HttpUrl httpUrl = HttpUrl.get(url);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        if (!certificateHashes.isEmpty()) {
            CertificatePinner.Builder pins = new CertificatePinner.Builder();
            for (String hash : certificateHashes) {
                // Pins apply to the request's host only. A bare hash gets the prefix, so "abc="
                // becomes "sha256/abc=".
                pins.add(httpUrl.host(), hash.startsWith("sha256/") ? hash : "sha256/" + hash);
            }
            client.certificatePinner(pins.build());
        }
        Request request = new Request.Builder().url(httpUrl).post(RequestBody.create(formBody, FORM)).build();
        // try-with-resources closes the response on both the success and the error path.
        try (Response response = client.build().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ProtocolException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
