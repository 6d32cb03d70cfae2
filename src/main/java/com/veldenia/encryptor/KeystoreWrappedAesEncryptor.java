/*
 * Protects a software-generated AES key by wrapping it with an RSA key pair held in the Android
 * keystore. generateKey must run first: it creates the pair under keyAlias, wraps a new AES key
 * with the public key and saves it to a file. Every getSecretKey call then reads that file and
 * unwraps the key with the private key. Each chunk header holds only the IV length and IV, so both
 * directions rely on the provider's default GCM tag length.
 */
package com.veldenia.encryptor;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyInfo;

import com.veldenia.util.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES encryptor that uses the Android Keystore to wrap/unwrap keys.
 *
 *
 */
public class KeystoreWrappedAesEncryptor extends AesEncryptor {

    static final String CIPHER_TRANS_RSA = "RSA/ECB/PKCS1Padding";
    static final String PROVIDER = "AndroidKeyStore";

    /**
     * File holding the wrapped key as an int length followed by the bytes; it is written to a
     * Parcel after the alias.
     */
    protected File secretKeyFile;
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public boolean isSupported() {
        return isEncryptorSupported();
    }

    /**
     * AES encryptor that uses Android keystore to wrap/unwrap keys.
     *
     * @param keyAlias keystore alias. Also encryptor name.
     * @param keyDir directory in which to store wrapped key
     */
    public KeystoreWrappedAesEncryptor(String keyAlias, File keyDir) {
        super(keyAlias);
        // Example: alias "voice" in keyDir gives keyDir/voice.key.
        secretKeyFile = new File(keyDir, keyAlias + ".key");
    }

    public KeystoreWrappedAesEncryptor(Parcel in) {
        super(in);
        // Read after super(in) consumes the alias, matching writeToParcel's order.
        secretKeyFile = new File(in.readString());
    }

    /**
     * Order matters: the key pair must exist before wrapping, and the file is only written once
     * wrapping succeeds.
     */
    @Override
    public void generateKey(Context context) throws GeneralSecurityException, IOException {
        // generate key pair in keystore
        KeyPair keyPair = makeKeyPair(context);

        // generate secret key
        SecretKey secretKey = makeSecretKey();

        // wrap secret key and save to file
        byte[] wrappedKey = wrapSecretKey(keyPair.getPublic(), secretKey);
        saveWrappedKey(context, wrappedKey);
    }

    @Override
    protected SecretKey getSecretKey() throws GeneralSecurityException, IOException {
        // Reads the file and uses the keystore on every call, so each encrypt and decrypt repeats
        // this work.
        byte[] wrappedKey = loadWrappedKey();
        return unwrapSecretKey(wrappedKey);
    }

    @Override
    protected Cipher makeEncryptCipher(String cipherTransform, SecretKey secretKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(cipherTransform);
        // fresh random 12-byte IV for every cipher
        AlgorithmParameterSpec spec = new IvParameterSpec(genBytes(12));
        // IvParameterSpec on a GCM cipher leaves the tag length to the provider; writeCipherHeader
        // stores only the IV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
        return cipher;
    }

    @Override
    protected void writeCipherHeader(Cipher cipher, DataOutputStream out) throws GeneralSecurityException, IOException {
        // Reads the IV back from the initialised cipher's parameters rather than keeping the bytes
        // made in makeEncryptCipher.
        AlgorithmParameterSpec spec = getParameterSpec(cipher);
        byte[] iv = getSpecIV(spec);
        out.writeInt(iv.length);
        out.write(iv);
    }

    @Override
    protected Cipher readCipherHeader(String cipherTransform, SecretKey secretKey, DataInputStream in) throws GeneralSecurityException, IOException {
        // Reads the IV length and IV in the order writeCipherHeader wrote them.
        byte[] iv = new byte[in.readInt()];
        in.readFully(iv);
        Cipher cipher = Cipher.getInstance(cipherTransform);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Make the key pair to use for encrypting AES key.
     *
     * @param context
     * @return key pair
     * @throws GeneralSecurityException
     */
    protected KeyPair makeKeyPair(Context context) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        // Certificate subject and serial number are fixed; the dates come from the overridable
        // getCertStartDate and getCertEndDate.
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(keyAlias)
                .setStartDate(getCertStartDate())
                .setEndDate(getCertEndDate())
                .setSubject(new X500Principal("CN=Sensory"))
                .setSerialNumber(BigInteger.ONE)
                .build();
        generator.initialize(spec);
        KeyPair keyPair = generator.generateKeyPair();

        logKeyInfo(keyPair);

        return keyPair;
    }

    protected void logKeyInfo(KeyPair keyPair) {
        // Never throws: if KeyInfo cannot be obtained, the cause is logged and null is logged as
        // the result.
        Boolean insideSecureHardware = null;
        try {
            KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), PROVIDER);
            KeyInfo info = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            logger.debug("KeyInfo {}", info);
            insideSecureHardware = info.isInsideSecureHardware();
        } catch (Exception e) {
            logger.debug("Can't make KeyFactory ({})", e.getMessage());
            insideSecureHardware = null;
        }

        logger.debug("isInsideSecureHardware: {}", insideSecureHardware);
    }

    /**
     * Generate the secret key to use for the AES cipher.
     *
     * @return secret key
     * @throws GeneralSecurityException
     */
    protected SecretKey makeSecretKey() throws GeneralSecurityException {
        // A software AES key at the provider's default size; it only exists outside this object in
        // wrapped form.
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        return generator.generateKey();
    }

    /**
     * Get private key from Android keystore.
     *
     * @return private key entry
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableEntryException
     */
    protected KeyStore.PrivateKeyEntry getPrivateKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        // Checked first so a missing pair gives a named KeyStoreException instead of a null entry.
        if (!keyStore.containsAlias(keyAlias))
            throw new KeyStoreException("No such key '" + keyAlias + "'");
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
    }

    /**
     * Save wrapped key to a file.
     *
     * @param context
     * @param wrappedKey
     * @throws IOException
     */
    protected void saveWrappedKey(Context context, byte[] wrappedKey) throws IOException {
        DataOutputStream out = null;
        Exception exception = null;
        try {
            out = new DataOutputStream(new FileOutputStream(secretKeyFile));
            out.writeInt(wrappedKey.length);
            out.write(wrappedKey);
        } catch (Exception e) {
            // The exception is recorded so closeStream sees that the write failed, then rethrown
            // unchanged.
            exception = e;
            throw e;
        } finally {
            StreamUtils.closeStream(out, exception);
        }
    }

    /**
     * Load wrapped key from the local file.
     *
     * @return wrapped key
     * @throws IOException
     */
    byte[] loadWrappedKey() throws IOException {
        DataInputStream in = null;
        Exception exception = null;
        try {
            in = new DataInputStream(new FileInputStream(secretKeyFile));
            // Sized from the stored length, matching saveWrappedKey's layout.
            byte[] wrappedKey = new byte[in.readInt()];
            in.read(wrappedKey);
            return wrappedKey;
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            StreamUtils.closeStream(in, exception);
        }
    }

    /**
     * Decrypt the wrapped key using keystore.
     *
     * @param wrappedKey
     * @return unwrapped key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected SecretKey unwrapSecretKey(byte[] wrappedKey) throws GeneralSecurityException, IOException {
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKey();

        Cipher cipher = Cipher.getInstance(CIPHER_TRANS_RSA);
        cipher.init(Cipher.UNWRAP_MODE, privateKeyEntry.getPrivateKey());
        // Unwrapping needs the same RSA transformation used in wrapSecretKey, and it produces an
        // AES key.
        return (SecretKey) cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Wrap secret key.
     *
     * @param publicKey
     * @param secretKey
     * @return wrapped key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected byte[] wrapSecretKey(PublicKey publicKey, SecretKey secretKey) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANS_RSA);
        cipher.init(Cipher.WRAP_MODE, publicKey);
        return cipher.wrap(secretKey);
    }

    /**
     * Get start date for keystore certificate.
     *
     * @return start date
     */
    protected Date getCertStartDate() {
        Calendar start = Calendar.getInstance();
        return start.getTime();
    }

    /**
     * Get end date for keystore certificate.
     *
     * @return end date
     */
    protected Date getCertEndDate() {
        Calendar end = Calendar.getInstance();
        // Validity runs from now until 100 years from now.
        end.add(Calendar.YEAR, 100);
        return end.getTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The alias goes first, then the key file path, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(secretKeyFile.toString());
    }

    public static final Parcelable.Creator<KeystoreWrappedAesEncryptor> CREATOR = new Parcelable.Creator<KeystoreWrappedAesEncryptor>() {
        @Override
        public KeystoreWrappedAesEncryptor createFromParcel(Parcel in) {
            return new KeystoreWrappedAesEncryptor(in);
        }

        @Override
        public KeystoreWrappedAesEncryptor[] newArray(int size) {
            return new KeystoreWrappedAesEncryptor[size];
        }
    };

    public static boolean isEncryptorSupported() {
        return true;
    }
}
