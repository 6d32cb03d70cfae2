/*
 * Drives the passcode authenticator's controller directly: an authentication before any
 * registration, then a registration, then authentication with the right and with a wrong passcode.
 * Each capture result is recorded as its type plus any error code.
 */
package com.qualevik.sdk.authenticator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;
import com.qualevik.sdk.authenticator.passcode.PasscodeAuthenticator;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasscodeAuthenticatorTest {
  private final List<String> results = new ArrayList<>();

  private PasscodeControllerProtocol controller() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Each call builds a new controller, so the registered passcode has to persist beyond a single
    // controller instance for the later checks to pass.
    return (PasscodeControllerProtocol) new PasscodeAuthenticator().getControllerFactory().createController(context);
  }

  private void record(CaptureCompleteResult result) {
    // The error code is appended only when there is an error, so a success records its type alone.
    results.add(result.getType() + (result.getError() == null ? "" : " " + result.getError().getCode()));
  }

  @Test
  public void verifiesTheRegisteredPasscodeOnly() throws Exception {
    controller().authenticatePasscode("1234".toCharArray(), this::record);
    controller().registerPasscode("1234".toCharArray(), this::record);
    controller().authenticatePasscode("1234".toCharArray(), this::record);
    controller().authenticatePasscode("9999".toCharArray(), this::record);
    // Authenticating before any registration fails with 17; a wrong passcode after registration
    // fails with 14.
    assertEquals(List.of("VerificationFailed 17", "Success", "Success", "VerificationFailed 14"), results);
  }
}
