package com.veldenia.encryptor;

import android.content.Context;
import android.os.Parcelable;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts byte arrays with a key it makes and keeps itself.
 */
public interface Encryptor extends Parcelable {
    boolean isSupported();

    void generateKey(Context context) throws GeneralSecurityException, IOException;

    byte[] getEncryptHeader();

    byte[] encrypt(byte[] plain) throws GeneralSecurityException, IOException;

    byte[] decrypt(byte[] encrypted) throws GeneralSecurityException, IOException;
}
