/*
 * Keeps the AES key itself inside the Android keystore under keyAlias and lets the keystore pick
 * each cipher's IV. Every chunk header holds the GCM tag length, the IV length and the IV, so
 * decryption can rebuild the exact GCMParameterSpec.
 */
package com.veldenia.encryptor;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android Keystore-based encryptor for AES.
 *
 */
public class KeystoreAesEncryptor extends AesEncryptor {

    static final String PROVIDER = "AndroidKeyStore";

    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public boolean isSupported() {
        return isEncryptorSupported();
    }

    /**
     * Only keyAlias is kept; the key lives in the keystore, not in a file.
     */
    public KeystoreAesEncryptor(String keyAlias, File keyDir) {
        super(keyAlias);
    }

    public KeystoreAesEncryptor(Parcel in) {
        super(in);
    }

    /**
     * Creates the key inside the keystore, limited to GCM with no padding, matching the base class
     * transformation. The returned key is only used to log whether it sits in secure hardware.
     */
    @Override
    public void generateKey(Context context) throws GeneralSecurityException, IOException {
        // generate AES key in the keystore
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);

        keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        SecretKey key = keyGenerator.generateKey();

        SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), PROVIDER);
        KeyInfo info = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        logger.debug("isInsideSecureHardware: {}", info.isInsideSecureHardware());
    }

    @Override
    protected SecretKey getSecretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        // The keystore must be loaded before entries can be read. If no entry exists, the cast or
        // getSecretKey call fails, and hasKey reports false.
        keyStore.load(null);
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);
        return secretKeyEntry.getSecretKey();
    }

    @Override
    protected Cipher makeEncryptCipher(String cipherTransform, SecretKey secretKey) throws GeneralSecurityException {
        // No IV is passed, so every init yields a new IV that writeCipherHeader then reads back.
        Cipher cipher = Cipher.getInstance(cipherTransform);
        // the keystore generates the IV on init
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        return cipher;
    }

    @Override
    protected void writeCipherHeader(Cipher cipher, DataOutputStream out) throws GeneralSecurityException, IOException {
        // Layout: tag length int, IV length int, IV bytes; readCipherHeader reads them in this
        // order.
        GCMParameterSpec spec = cipher.getParameters().getParameterSpec(GCMParameterSpec.class);

        out.writeInt(spec.getTLen());
        byte[] iv = spec.getIV();
        out.writeInt(iv.length);
        out.write(iv);
    }

    @Override
    protected Cipher readCipherHeader(String cipherTransform, SecretKey secretKey, DataInputStream in) throws GeneralSecurityException, IOException {

        // The IV array is sized from the stored length before the IV bytes are read.
        int tLen = in.readInt();
        byte[] iv = new byte[in.readInt()];
        in.readFully(iv);

        Cipher cipher = Cipher.getInstance(cipherTransform);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(tLen, iv));
        return cipher;
    }

    public static boolean isEncryptorSupported() {
        return true;
    }

    @Override
    protected int getConcurrentEncryptChunks() {
        // One chunk means encrypt uses a single thread and output holds one IV header.
        return 1;
    }

    public static final Parcelable.Creator<KeystoreAesEncryptor> CREATOR = new Parcelable.Creator<KeystoreAesEncryptor>() {
        @Override
        public KeystoreAesEncryptor createFromParcel(Parcel in) {
            return new KeystoreAesEncryptor(in);
        }

        @Override
        public KeystoreAesEncryptor[] newArray(int size) {
            return new KeystoreAesEncryptor[size];
        }
    };
}
