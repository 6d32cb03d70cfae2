/*
 * One shared instance reads and writes int and boolean values in the private preferences file
 * "qualevik.sdk". The file is looked up through the Context on each call, so every caller shares
 * it whichever Context it passes.
 */
package com.qualevik.sdk.authenticator.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences: flags and attempt counters of the authenticators. */
public class SharedPreference {

    private static final SharedPreference INSTANCE = new SharedPreference();

    public static SharedPreference instance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("qualevik.sdk", Context.MODE_PRIVATE);
    }

    public void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        // Returns defaultValue when the key is absent, as it is after remove.
        return preferences(context).getInt(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        // apply changes the in-memory value at once, so a getInt right after sees it before it
        // reaches disk.
        preferences(context).edit().putInt(key, value).apply();
    }

    public void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
