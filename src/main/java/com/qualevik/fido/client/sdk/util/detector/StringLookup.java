package com.qualevik.fido.client.sdk.util.detector;

/**
 * Looks up the device checks' hidden strings. They are not decoded here: every lookup yields the
 * empty string.
 */
public class StringLookup {
    public static String lookup(String encoded) {
        return "";
    }
}
