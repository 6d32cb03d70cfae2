/*
 * Keeps an AES key in a file named after the encryptor and fills in the key and cipher steps that
 * AesEncryptor leaves to subclasses. generateKey makes a key with the platform KeyGenerator and
 * writes it as a length-prefixed byte array, and getSecretKey reads the same layout back, so a key
 * must be generated before anything can load it. Each encryption cipher gets a 12-byte IV, which
 * writeCipherHeader writes in front of the data and readCipherHeader reads back to build the
 * decryption cipher. When parcelled, the key file path is written after the base class fields.
 */
package com.veldenia.encryptor;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.util.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SimpleAesEncryptor implements Encryptor with a secret key stored on disk in a file. It uses javax.crypto.
 *
 */

public class SimpleAesEncryptor extends AesEncryptor {
    protected File secretKeyFile;

    /**
     * The key file is the encryptor name plus ".key" inside dir, so name "notes" gives
     * dir/notes.key, and two encryptors with the same name in one directory share a key file.
     */
    public SimpleAesEncryptor(String name, File dir) {
        super(name);
        secretKeyFile = new File(dir, name+".key");
    }

    // ---------------------------------------------------------------------------
    // Capability API
    //

    @Override
    public boolean isSupported() {
        // Delegates to the static check, which returns true unconditionally.
        return isEncryptorSupported();
    }

    /**
     * Creates a persisted AES key to be used for this encryptor.
     *
     * @throws GeneralSecurityException
     * @throws IOException
     */
    @Override
    public void generateKey(Context context) throws GeneralSecurityException, IOException {
        // No init call is made, so the key size is the provider's default for AES; calling this
        // again overwrites the key file, and data encrypted under the old key then gets the new
        // key on decryption.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecretKey key = keyGen.generateKey();
        saveSecretKey(context, key);
    }

    /**
     * Reads the AES secret key from the key file.
     *
     *
     * @return the AES secret key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    @Override
    protected SecretKey getSecretKey() throws GeneralSecurityException, IOException {
        DataInputStream in = null;
        Exception error = null;
        try {
            in = new DataInputStream(new FileInputStream(secretKeyFile));
            // The file begins with a 4-byte big-endian length written by saveSecretKey, followed
            // by that many key bytes; a 16-byte key gives a 20-byte file.
            int codeLen = in.readInt();
            byte[] keyBuf = new byte[codeLen];
            in.read(keyBuf);
            return new SecretKeySpec(keyBuf, 0, codeLen, "AES");
        }
        catch (Exception e) {
            error = e;
            // The failure is recorded so it is passed to closeStream along with the stream, then
            // rethrown unchanged to the caller.
            throw e;
        }
        finally {
            StreamUtils.closeStream(in, error);
        }
    }

    @Override
    protected Cipher makeEncryptCipher(String algorithm, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm);
        // The IV is not kept in a field; writeCipherHeader takes it back out of the cipher's
        // parameters.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(genBytes(12)));
        return cipher;
    }

    @Override
    protected void writeCipherHeader(Cipher cipher, DataOutputStream out) throws GeneralSecurityException, IOException {
        byte[] iv = getSpecIV(getParameterSpec(cipher));
        // Header layout is an int length then the IV bytes, such as 12 followed by 12 bytes, and
        // readCipherHeader must consume exactly this before the ciphertext starts.
        out.writeInt(iv.length);
        out.write(iv);
    }

    @Override
    protected Cipher readCipherHeader(String algorithm, SecretKey key, DataInputStream in) throws GeneralSecurityException, IOException {
        int ivLen = in.readInt();
        byte[] iv = new byte[ivLen];
        // readFully throws EOFException on a short stream, so a truncated header fails here
        // instead of yielding a cipher built from a partial IV.
        in.readFully(iv);

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Saves the encoded secret key to the key file on disk.
     *
     * @param key
     * @throws IOException
     */
    protected void saveSecretKey(Context context, SecretKey key) throws IOException {
        DataOutputStream out = null;
        Exception error = null;
        try {
            out = new DataOutputStream(new FileOutputStream(secretKeyFile));

            byte[] keyBuf = key.getEncoded();
            // Writes the same length-then-bytes layout that getSecretKey reads.
            out.writeInt(keyBuf.length);
            out.write(keyBuf);
        }
        catch (Exception e) {
            error = e;
            throw e;
        }
        finally {
            StreamUtils.closeStream(out, error);
        }
    }


    // ---------------------------------------------------------------------------
    // Parcelable API
    //

    public static final Parcelable.Creator<SimpleAesEncryptor> CREATOR
            = new Parcelable.Creator<SimpleAesEncryptor>() {
        @Override
        public SimpleAesEncryptor createFromParcel(Parcel in) {
            return new SimpleAesEncryptor(in);
        }

        @Override
        public SimpleAesEncryptor[] newArray(int size) {
            return new SimpleAesEncryptor[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: base class fields first, then the key file
     * path.
     */
    public SimpleAesEncryptor(Parcel in) {
        super(in);
        secretKeyFile = new File(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(secretKeyFile.toString());
    }

    // ---------------------------------------------------------------------------
    // Api Helpers
    //

    /**
     * Determines is this implementation of encryption is supported on this device.
     *
     * @return true if encryption is supported.
     */
    public static boolean isEncryptorSupported() {
        return true;
    }

}
