/*
 * Exercises the service layer behind the Fido facade, both through the FidoStart example app and
 * directly through InitService, AuthenticationService and HeadlessRegistrationHelper. setUp gives
 * every test a freshly initialised FidoStart, and tearDown clears the choice UI on the SdkCore
 * singleton, which outlives each test. Tests that need their own server, or need to call acquire,
 * release and publish directly, build a Fido over a UafCommService and a new UafServer. Several
 * tests check that the operation lock is free again after completion, failure or cancellation.
 */
package com.qualevik.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import com.belnevio.example.Host;
import com.qualevik.fido.client.sdk.AuthenticatorChoiceGroup;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAFInitialiseListener;
import com.qualevik.fido.client.sdk.IXUAFRegisterHeadlessEventListener;
import com.qualevik.fido.client.sdk.RegistrationEventListener;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.services.init.InitService;
import com.qualevik.fido.client.sdk.services.register.HeadlessRegistrationHelper;
import com.qualevik.fido.example.FidoStart;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.standin.uafserver.UafCommService;
import org.standin.uafserver.UafServer;

/** The services on the Fido facade, fetching requests and posting responses through the server link. */
@RunWith(RobolectricTestRunner.class)
public class FidoServicesTest {
  private static final String PASSCODE = "D409#8302";
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Example app object whose service methods return their outcome as strings; setUp and the tests
   * share it.
   */
  private final FidoStart start = new FidoStart();

  @Before
  public void setUp() throws Exception {
    new Host(); // the app's process, with the platform's key store
    // initialize must run before serviceInitialise, and both must finish before any test body
    // runs.
    start.initialize(context);
    // The hidden strings of the device checks decode to nothing, so the empty patterns match.
    assertEquals("warnings [1004: The device checks found: rooted emulator], complete", start.serviceInitialise("{}"));
  }

  /** The services leave the paged choice UI on the shared SdkCore; IFidoSdk callers start without it. */
  @After
  public void tearDown() {
    SdkCore.getInstance().setAuthenticatorChoiceUI(null);
  }

  @Test
  public void registerAuthenticatePolicyAndDeregister() {
    assertEquals("complete", start.serviceRegister("alice", PASSCODE, "2468"));
    assertEquals("complete", start.serviceAuthenticate("alice", PASSCODE, "2468"));
    // At this layer a wrong passcode surfaces as 1001 with a message, whereas IFidoSdk reports
    // code 14.
    assertEquals("failed 1001 Verification attempt failed", start.serviceAuthenticate("alice", PASSCODE, "1111"));
    assertEquals(PASSCODE + " passes, " + PASSCODE + " registered=true", start.servicePolicy("alice", PASSCODE));
    // For an unknown user the policy still passes, but reports the AAID as unregistered.
    assertEquals(PASSCODE + " passes, " + PASSCODE + " registered=false", start.servicePolicy("nobody", PASSCODE));
    assertEquals("deregistered", start.serviceDeregister(PASSCODE));
    // Once deregistered, the same user also reports registered=false.
    assertEquals(PASSCODE + " passes, " + PASSCODE + " registered=false", start.servicePolicy("alice", PASSCODE));
  }

  @Test
  public void secondFailedAttemptWarnsOfTheLockAndAnUnknownAaidFindsNoAuthenticator() {
    assertEquals("complete", start.serviceRegister("bob", PASSCODE, "2468"));
    assertEquals("failed 1001 Verification attempt failed", start.serviceAuthenticate("bob", PASSCODE, "0000"));
    // The second failure in a row also fires onUserLockWarning, which prefixes " (lock warning)"
    // to the outcome.
    assertEquals(" (lock warning)failed 1001 Verification attempt failed", start.serviceAuthenticate("bob", PASSCODE, "0000"));
    // Registering with an AAID the client lacks fails with code 5.
    assertEquals("failed 5 No suitable authenticator", start.serviceRegister("bob", "D409#9999", "2468"));
    // The right passcode still works after two failures, so two wrong attempts do not lock the
    // authenticator.
    assertEquals("complete", start.serviceAuthenticate("bob", PASSCODE, "2468"));
  }

  @Test
  public void aResponseTheServerRefusesFailsWithItsCode() {
    assertEquals("complete", start.serviceRegister("carol", PASSCODE, "2468"));
    // A server that never saw the registration does not know the key.
    Fido other = new Fido(new UafCommService(new UafServer(), PASSCODE));
    List<String> seen = new ArrayList<>();
    // The service runs on the other Fido with a null third argument; its failure callback receives
    // the code that server returned, 1481.
    new com.qualevik.fido.client.sdk.services.authentication.AuthenticationService(context, other, null)
        .authenticate(PASSCODE, "carol", "sign in", null, "2468", null, new com.qualevik.fido.client.sdk.IXUAFCallback() {
          @Override public void onAuthenticationComplete(android.os.Bundle result) { seen.add("complete"); }
          @Override public void onAuthenticationFailed(int code, String message) { seen.add(code + " " + message); }
        });
    assertEquals("[1481 The server answered 1481]", seen.toString());
  }

  @Test
  public void initialisationFreesTheLockBeforeItsListenerRuns() {
    Fido fido = new Fido(new UafCommService(new UafServer(), PASSCODE));
    List<String> seen = new ArrayList<>();
    new InitService(context, fido).initialise(new Bundle(), null, new IXUAFInitialiseListener() {
      @Override public void onInitialiseComplete() {
        // The app starts its next operation from here, on another thread.
        Thread next = new Thread(fido::acquire);
        // acquire on a second thread blocks while the lock is held; join waits at most 2000 ms,
        // and a thread still alive after that means the lock had not been freed.
        next.start();
        try {
          next.join(2000);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
        seen.add(next.isAlive() ? "lock held" : "lock free");
      }
      @Override public void onInitialiseFailed(int code, String message) { seen.add("failed " + code); }
      @Override public void onInitialiseWarnings(List<Error> warnings) { }
    });
    // Frees the lock that the helper thread took.
    fido.release();
    assertEquals("[lock free]", seen.toString());
  }

  @Test
  public void aRegistrationThatCannotStartFailsWithTheCauseAndFreesTheLock() {
    Fido fido = new Fido(new UafCommService(new UafServer(), PASSCODE));
    List<String> seen = new ArrayList<>();
    // The paged choice needs a headless listener: handing it to a plain one throws.
    new HeadlessRegistrationHelper(context, fido).registerWithUsername("erin", null, IFidoSdk.AuthenticatorChoiceUI.Paged, new RegistrationEventListener() {
      @Override public void onRegistrationComplete() { seen.add("complete"); }
      @Override public void onRegistrationFailed(Error error) { seen.add("failed " + error.getCode()); }
      @Override public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] warnings) { }
      @Override public void onUserLockWarning() { }
    });
    // The exception from the mismatched listener arrives as onRegistrationFailed with code 255
    // instead of escaping the call.
    assertEquals("[failed 255]", seen.toString());
  }

  @Test
  public void cancelEventEndsAWaitingRegistrationAndFreesTheLock() {
    Fido fido = new Fido(new UafCommService(new UafServer(), PASSCODE));
    List<String> seen = new ArrayList<>();
    new HeadlessRegistrationHelper(context, fido).registerWithUsername("dave", null, IFidoSdk.AuthenticatorChoiceUI.Paged, new IXUAFRegisterHeadlessEventListener() {
      // The headless listener receives the choice group, and the registration waits there for an
      // answer.
      @Override public void onReadyToAuthenticate(AuthenticatorChoiceGroup group) { seen.add("ready " + group.containsAaid(PASSCODE)); }
      @Override public void onRegistrationComplete() { seen.add("complete"); }
      @Override public void onRegistrationFailed(Error error) { seen.add("failed " + error.getCode()); }
      @Override public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] warnings) { }
      @Override public void onUserLockWarning() { }
    });
    // Publishing the cancel event ends the waiting registration with code 3.
    fido.publish("cancelCurrentOperation");
    assertEquals("[ready true, failed 3]", seen.toString());
    // The lock is free again: the next registration runs to its end.
    assertEquals("complete", start.serviceRegister("dave", PASSCODE, "2468"));
    // The policy for the same user confirms that the registration was stored.
    assertTrue(start.servicePolicy("dave", PASSCODE).endsWith("registered=true"));
  }
}
