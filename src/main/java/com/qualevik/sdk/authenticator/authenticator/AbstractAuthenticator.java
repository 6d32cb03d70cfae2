package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

/**
 * The UAF authenticator's key work: a P-256 key pair per registration in Android's key store, and
 * the UAFV1TLV registration and authentication assertions signed with it. The key ids of each
 * registration (with its app id and user name) are kept in the authenticator's preferences.
 */
public abstract class AbstractAuthenticator implements Authenticator {

    /** ALG_SIGN_SECP256R1_ECDSA_SHA256_DER and ALG_KEY_ECC_X962_DER. */
    public static final short SIGN_ALGORITHM = 2;
    private static final short PUBLIC_KEY_FORMAT = 0x101;
    /** USER_VERIFY_PASSCODE and the other user-verification flags of the subclasses. */
    public abstract long getUserVerification();

    private Context context;
    private Bundle initParams = new Bundle();

    /** Keeps the context and the app's init parameters (the capture fragment factory serves screens the app supplies). */
    public void initialize(Context context, CaptureFragmentFactory factory, Bundle params) {
        this.context = context;
        this.initParams = params == null ? new Bundle() : params;
    }

    public boolean initialize(Context context, Bundle params, CaptureFragmentFactory factory) throws Exception {
        initialize(context, factory, params);
        return true;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getInitParams() {
        return initParams;
    }

    public String getID() {
        return getAaid();
    }

    public abstract String getName();

    @Override
    public String getTitle() {
        return getName();
    }

    public Bitmap getIcon() {
        return null;
    }

    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    public int getVersionCode() {
        return 1;
    }

    public String getVersionName() {
        return "1.0";
    }

    public boolean isSupported() {
        return true;
    }

    protected boolean isEnrolled() throws Exception {
        return false;
    }

    protected void removeEnrolledData() {
    }

    protected String[] getEncryptedFilenames() {
        return new String[0];
    }

    /** The capture controller class; a subclass's getControllerFactory may make its own instead. */
    protected Class<?> getDefaultController() {
        return null;
    }

    /** The controller class that captures for the server to verify (ADoS); null when there is none. */
    protected Class<?> getAdosController() {
        return null;
    }

    /**
     * A new controller initialised with the parameters (ControllerConfiguration's authentication
     * mode and extensions): the server-side one when the extensions ask for server verification
     * and the authenticator has one, otherwise the default.
     */
    public Object createController(Context context, Bundle parameters) throws ControllerInitializationException {
        Bundle extensions = parameters == null ? null : parameters.getBundle(ControllerConfiguration.EXTENSIONS);
        boolean ados = extensions != null && Boolean.parseBoolean(extensions.getString(ControllerConfiguration.SERVER_VERIFICATION));
        try {
            Object controller = (ados && getAdosController() != null ? getAdosController() : getDefaultController())
                    .getDeclaredConstructor().newInstance();
            if (controller instanceof BaseCaptureController) {
                ((BaseCaptureController) controller).initialize(context, parameters);
            }
            return controller;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ControllerInitializationException(255, "No controller for " + getAaid() + ": " + e);
        }
    }

    @Override
    public ControllerFactory getControllerFactory() {
        return context -> createController(context, getInitParams());
    }

    /** Removes the user's registrations with this authenticator. */
    public boolean deregister(String userId, String reason, boolean resetEnrolment) throws Exception {
        removeRegistrations(context, userId);
        return true;
    }

    /** Nothing is kept at this level that a re-enrolment must undo. */
    public boolean reenroll(String userName) throws Exception {
        return true;
    }

    /** Removes every registration with this authenticator. */
    public void reset() throws Exception {
        removeRegistrations(context, null);
    }

    private void removeRegistrations(Context context, String username) throws Exception {
        KeyStore keyStore = keyStore();
        SharedPreferences.Editor editor = keys(context).edit();
        for (Map.Entry<String, ?> entry : keys(context).getAll().entrySet()) {
            if (username == null || entry.getValue().toString().endsWith("\n" + username)) {
                keyStore.deleteEntry(alias(entry.getKey()));
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    private SharedPreferences keys(Context context) {
        return context.getSharedPreferences("qualevik.keys." + getAaid(), Context.MODE_PRIVATE);
    }

    private String alias(String keyId) {
        return "qualevik." + getAaid() + "." + keyId;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    /** Makes a key pair for the app id and user and returns the registration assertion (TLV). */
    public byte[] register(Context context, String appId, String username, byte[] finalChallenge) throws Exception {
        byte[] keyIdBytes = new byte[32];
        new SecureRandom().nextBytes(keyIdBytes);
        String keyId = Base64.encodeToString(keyIdBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(alias(keyId), KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256).build());
        KeyPair pair = generator.generateKeyPair();
        keys(context).edit().putString(keyId, appId + "\n" + (username == null ? "" : username)).apply();

        byte[] krd = tlv(0x3E03, tlv(0x2E0B, getAaid().getBytes()), tlv(0x2E0E, assertionInfo(true)),
                tlv(0x2E0A, finalChallenge), tlv(0x2E09, keyId.getBytes()), tlv(0x2E0D, new byte[8]),
                tlv(0x2E0C, pair.getPublic().getEncoded()));
        byte[] surrogate = tlv(0x3E08, tlv(0x2E06, sign(pair.getPrivate(), krd)));
        return tlv(0x3E01, krd, surrogate);
    }

    /**
     * Signs the final challenge with the app id's key (the one named by keyId when not null) and
     * returns the authentication assertion (TLV), or null when no such key is registered.
     */
    public byte[] authenticate(Context context, String appId, String keyId, byte[] finalChallenge) throws Exception {
        String chosen = null;
        for (Map.Entry<String, ?> entry : keys(context).getAll().entrySet()) {
            if (entry.getValue().toString().startsWith(appId + "\n") && (keyId == null || keyId.equals(entry.getKey()))) {
                chosen = entry.getKey();
            }
        }
        PrivateKey key = chosen == null ? null : (PrivateKey) keyStore().getKey(alias(chosen), null);
        if (key == null) {
            return null;
        }
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        byte[] signedData = tlv(0x3E04, tlv(0x2E0B, getAaid().getBytes()), tlv(0x2E0E, assertionInfo(false)),
                tlv(0x2E0F, nonce), tlv(0x2E0A, finalChallenge), tlv(0x2E10), tlv(0x2E09, chosen.getBytes()),
                tlv(0x2E0D, new byte[4]));
        return tlv(0x3E02, signedData, tlv(0x2E06, sign(key, signedData)));
    }

    /** True when a registration for the app id has its key in the key store. */
    public boolean hasValidKeys(Context context, String appId) throws Exception {
        return hasValidKeys(context, appId, null);
    }

    /** True when a registration for the app id, and the user when not null, has its key in the key store. */
    public boolean hasValidKeys(Context context, String appId, String username) throws Exception {
        KeyStore keyStore = keyStore();
        for (Map.Entry<String, ?> entry : keys(context).getAll().entrySet()) {
            if ((username == null ? entry.getValue().toString().startsWith(appId + "\n") : entry.getValue().toString().equals(appId + "\n" + username))
                    && keyStore.containsAlias(alias(entry.getKey()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the app id's registration with keyId, or all of them when keyId is empty; returns the
     * users whose registration was removed.
     */
    public java.util.Set<String> deregister(Context context, String appId, String keyId) throws Exception {
        KeyStore keyStore = keyStore();
        SharedPreferences.Editor editor = keys(context).edit();
        java.util.Set<String> users = new java.util.HashSet<>();
        for (Map.Entry<String, ?> entry : keys(context).getAll().entrySet()) {
            if (entry.getValue().toString().startsWith(appId + "\n") && (keyId.isEmpty() || keyId.equals(entry.getKey()))) {
                keyStore.deleteEntry(alias(entry.getKey()));
                editor.remove(entry.getKey());
                users.add(entry.getValue().toString().substring(appId.length() + 1));
            }
        }
        editor.apply();
        return users;
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /** Vendor data 0, authentication mode 1, the algorithm and, for registration, the key format. */
    private static byte[] assertionInfo(boolean registration) {
        ByteBuffer info = ByteBuffer.allocate(registration ? 7 : 5).order(ByteOrder.LITTLE_ENDIAN);
        info.putShort((short) 0).put((byte) 1).putShort(SIGN_ALGORITHM);
        if (registration) {
            info.putShort(PUBLIC_KEY_FORMAT);
        }
        return info.array();
    }

    /** A UAF TLV: tag and length as little-endian 16-bit values, then the value. */
    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : values) {
            value.write(part, 0, part.length);
        }
        ByteBuffer out = ByteBuffer.allocate(4 + value.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) tag).putShort((short) value.size()).put(value.toByteArray());
        return out.array();
    }
}
