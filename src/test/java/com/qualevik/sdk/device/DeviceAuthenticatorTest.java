/*
 * Robolectric tests check two things: which authenticator `AuthenticatorFactory` picks for an
 * activity, and whether each authenticator's outcomes reach the caller. All outcomes go to one
 * `AuthCallback`, which records each one as a string in `seen`, so each test checks order and
 * wording by comparing a single list. The Samsung pass tests steer their sensor through static
 * fields on `Spass` and `SpassFingerprint`; these outlive the test instance, so `tearDown` resets
 * them. Work that `authenticate` posts to the main looper only runs when `idle` is called, so the
 * checks come after it.
 */
package com.qualevik.sdk.device;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.qualevik.sdk.device.authenticator.AuthCallback;
import com.qualevik.sdk.device.authenticator.Authenticator;
import com.qualevik.sdk.device.authenticator.AuthenticatorFactory;
import com.qualevik.sdk.device.authenticator.BiometricAuthenticator;
import com.qualevik.sdk.device.authenticator.FingerprintAuthenticator;
import com.qualevik.sdk.device.authenticator.SpassAuthenticator;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device prompt: which authenticator the factory picks, and each outcome reaching the callback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthenticatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test method runs on a new instance, so this list starts empty in every test.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Outcomes are stored as "success", "failure <lockedOut>" or "error <code> <message>", which
     * is the format the expected lists below spell out.
     */
    private final AuthCallback callback = new AuthCallback() {
        @Override public void onSuccess() { seen.add("success"); }
        @Override public void onFailure(boolean lockedOut) { seen.add("failure " + lockedOut); }
        @Override public void onError(int code, CharSequence message) { seen.add("error " + code + " " + message); }
    };

    /**
     * Resetting here matters: the fallback test expects `isHardwareAvailable` to be false, which
     * holds only while `fingerprintHardware` is back at false.
     */
    @After
    public void tearDown() {
        Spass.fingerprintHardware = false;
        SpassFingerprint.registeredFingers = 0;
        SpassFingerprint.nextStatus = 0;
    }

    /**
     * Runs the tasks queued on the main looper, where the prompts deliver their results.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void biometricPromptOnThisApiLevelItsOutcomesReachTheCallback() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // `BiometricPrompt` needs a `FragmentActivity`, and the factory is given the activity
        // rather than the application context.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Authenticator authenticator = AuthenticatorFactory.createAuthenticator(activity);
        assertTrue(authenticator instanceof BiometricAuthenticator);
        assertTrue(authenticator.isHardwareAvailable());

        Bundle options = new Bundle();
        options.putString("title", "Sign in");
        authenticator.authenticate(null, options, callback);
        idle();
        assertTrue(authenticator.isInProgress());
        // The prompt keeps its client callback in a view model scoped to the activity, so fetching
        // it here lets the test drive each outcome directly.
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        BiometricPrompt.AuthenticationCallback prompt = ReflectionHelpers.callInstanceMethod(model, "getClientCallback");
        prompt.onAuthenticationFailed();
        // The result is built with a null crypto object and an authentication type of 2.
        prompt.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject.class, null), ReflectionHelpers.ClassParameter.from(int.class, 2)));
        // The expected list shows code 13 reaching the callback as error 10, while `ERROR_LOCKOUT`
        // (7) passes through unchanged.
        prompt.onAuthenticationError(13, "Cancel");
        prompt.onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts");
        // This failure comes after a lockout error, and the expected list records it as "failure
        // true".
        prompt.onAuthenticationFailed();
        // The five entries appear in the order the prompt raised them; once an error has ended the
        // prompt, `isInProgress` is false.
        assertEquals(List.of("failure false", "success", "error 10 Cancel", "error 7 Too many attempts", "failure true"), seen);
        assertFalse(authenticator.isInProgress());

        // A prompt that allows the device credential as well is built with the platform's own button,
        // not the negative one, and its answer (here the platform cancels it) reaches the callback.
        options.putInt("allowed", BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        // Five entries are already recorded, so the first outcome of this second prompt lands at
        // index 5.
        authenticator.authenticate(null, options, callback);
        idle();
        assertEquals("error 5 Authentication canceled", seen.get(5));
    }

    @Test
    public void withoutBiometricHardwareTheFactoryFallsBackToSamsungPass() {
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // When the biometric manager reports it cannot authenticate, the factory returns the
        // Samsung pass authenticator.
        Authenticator authenticator = AuthenticatorFactory.createAuthenticator(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertTrue(authenticator instanceof SpassAuthenticator);
        assertFalse("the stand-in device has no Samsung sensor", authenticator.isHardwareAvailable());
    }

    @Test
    public void samsungPassReportsSuccessLockoutCancelAndMissingFingers() {
        // This turns on the sensor that `isHardwareAvailable` reports, but no fingers are
        // registered yet.
        Spass.fingerprintHardware = true;
        SpassAuthenticator spass = new SpassAuthenticator(context);
        assertTrue(spass.isHardwareAvailable());
        // With no registered fingers this call produces two entries before any idle: "failure
        // false", then error 11.
        spass.authenticate(null, null, callback);
        SpassFingerprint.registeredFingers = 1;
        // With one finger registered the attempt succeeds, but only after the looper runs.
        spass.authenticate(null, null, callback);
        idle();
        // With this status set, one attempt produces two entries: a locked-out failure and then
        // error 7.
        SpassFingerprint.nextStatus = 51;
        spass.authenticate(null, null, callback);
        idle();
        spass.authenticate(null, null, callback);
        // Cancelling before the looper runs ends the pending attempt with error 10 instead of a
        // result.
        spass.cancel();
        idle();
        assertEquals(List.of("failure false", "error 11 No fingerprints are registered", "success", "failure true",
                "error 7 Too many attempts. Try again later", "error 10 The operation was cancelled"), seen);
    }

    @Test
    public void fingerprintManagerOutcomesReachTheCallback() {
        // The shadow reports a sensor with one enrolled fingerprint, so both `isHardwareAvailable`
        // and `hasEnrolledBiometrics` are true.
        ShadowFingerprintManager manager = Shadow.extract(context.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        FingerprintAuthenticator fingerprint = new FingerprintAuthenticator(context);
        assertTrue(fingerprint.isHardwareAvailable() && fingerprint.hasEnrolledBiometrics());
        fingerprint.authenticate(null, null, callback);
        // The shadow calls the authenticator's callback straight away, so no idle is needed; after
        // the success the attempt is no longer in progress.
        manager.authenticationFails();
        manager.authenticationSucceeds();
        assertEquals(List.of("failure false", "success"), seen);
        assertFalse(fingerprint.isInProgress());
    }
}
