package com.qualevik.sdk.crypto;

import android.content.Context;
import android.content.SharedPreferences;

/** Values an authenticator keeps about its enrolment, in the app's private storage. */
public class SecureStorage {

    private final SharedPreferences preferences;

    public SecureStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
