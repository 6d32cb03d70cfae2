/*
 * Drives the FIDO client through IFidoSdk: initialise, discover, register, authenticate, notify,
 * policy check, key check and deregister, with a UafServer object issuing requests and judging
 * responses. Each helper hands over a callback that appends its outcome to the shared seen list,
 * then removes and returns the last entry. These helpers therefore rely on the callbacks having
 * run before the SDK call returns. registered() chains initialisation and registration with
 * passcode 2468, and four of the five tests start from it.
 */
package com.qualevik.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import com.belnevio.example.Host;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.NotifyResultCallback;
import com.qualevik.fido.client.sdk.core.SingleShotAuthenticationRequest;
import com.qualevik.fido.client.sdk.core.SingleShotDeregistrationRequest;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.standin.uafserver.UafServer;

/** The FIDO client's jobs through IFidoSdk, as RNDaon calls it, against the UAF server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FidoSdkTest {
  /**
   * Used as the authenticator's AAID throughout: discover reports it, and the single-shot
   * requests, hasValidKeys and getStatus all name it.
   */
  private static final String PASSCODE = "D409#8302";
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * One server per test instance holds the registrations and issued requests that later responses
   * are judged against.
   */
  private final UafServer server = new UafServer();
  /**
   * Callback outcomes in order of arrival; the helpers pop the last entry, while
   * notifyDeregisterHasValidKeysAndPolicy asserts on the whole list.
   */
  private final List<String> seen = new ArrayList<>();
  private IFidoSdk fido;

  @Before
  public void setUp() {
    new Host(); // the app's process, with the platform's key store
    fido = FidoSdkFactory.getFidoSdk(context);
  }

  private String initialise(Bundle params) {
    fido.initialise(context, params, null, new IUafInitialiseCallback() {
      @Override public void onUafInitialiseComplete() { seen.add("complete"); }
      @Override public void onUafInitialiseFailed(int code, String message) { seen.add(code + " " + message); }
      @Override public void onUafInitializeWarnings(List<Error> errors) { }
    });
    // Exactly one callback must have fired by now: the warnings callback adds nothing, and with an
    // empty list remove(-1) throws IndexOutOfBoundsException.
    return seen.remove(seen.size() - 1);
  }

  private static Bundle passcode(String value) {
    Bundle params = new Bundle();
    // The passcode reaches the SDK through this Bundle key rather than through the authenticator
    // UI.
    params.putString("com.qualevik.passcode.value", value);
    return params;
  }

  /** Chooses the first group offered, as RNDaon's selection does for a single AAID. */
  private String register(String request, String passcode) {
    fido.register(context, request, passcode(passcode), new IUafRegistrationExCallback() {
      @Override public void onUafRegistrationComplete(String response) { seen.add(response); }
      @Override public void onUafRegistrationFailed(Error e) { seen.add("failed " + e); }
      @Override public void chooseAuthenticator(Authenticator[][] groups, IChooseAuthenticatorCallback choice) { choice.onChooseAuthenticatorComplete(groups[0]); }
      @Override public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle parameters) { }
      @Override public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators paged) { }
      @Override public void onServerData(String data, IServerDataAuthenticateCallback callback) { }
      @Override public void onUserLockWarning() { }
    });
    return seen.remove(seen.size() - 1);
  }

  private String authenticate(String request, String passcode) {
    fido.authenticate(context, request, passcode(passcode), new AuthenticationCallback() {
      @Override public void chooseAuthenticator(Authenticator[][] groups, IChooseAuthenticatorCallback choice) {
        // An empty offer is turned down with "none" instead of indexing groups[0].
        if (groups.length == 0) choice.onChooseAuthenticatorFailed("none"); else choice.onChooseAuthenticatorComplete(groups[0]);
      }
      @Override public void onUafAuthenticationComplete(String response) { seen.add(response); }
      // Records the code and the authenticator; the authenticator prints as null when none is
      // attached, as in "failed 5 null" after deregistration.
      @Override public void onUafAuthenticationFailed(Error e) { seen.add("failed " + e.getCode() + " " + e.getAuthenticator()); }
      @Override public void onServerData(String data, IServerDataAuthenticateCallback callback) { }
    });
    return seen.remove(seen.size() - 1);
  }

  private void registered() throws Exception {
    assertEquals("complete", initialise(new Bundle()));
    // The server returns 1200 for a response it accepts; the other tests compare against this
    // value to tell acceptance from refusal.
    assertEquals(1200, server.register(register(server.registrationRequest("alice", PASSCODE), "2468")));
  }

  @Test
  public void initialiseFailsOnABadParameterThenCompletes() throws Exception {
    Bundle bad = new Bundle();
    // An empty server value is refused, and the message names the offending key; no callback
    // besides the failure fires.
    bad.putString("com.qualevik.sdk.server", "");
    assertEquals("1002 Invalid parameter: com.qualevik.sdk.server", initialise(bad));
    // A failed initialise does not block a second attempt, which then completes and sets the
    // status flag.
    assertEquals("complete", initialise(new Bundle()));
    assertTrue(fido.isInitialised());
    assertEquals("true", fido.getStatus(context).getString("initialised"));
  }

  @Test
  public void discoverNamesThePasscodeAuthenticatorAndItsRegistration() throws Exception {
    assertEquals("complete", initialise(new Bundle()));
    AuthenticatorReg before = (AuthenticatorReg) fido.discover(context).getAvailableAuthenticators()[0];
    // The seven fields are joined with spaces so that one assertion checks them all at once.
    assertEquals(PASSCODE + " Passcode UAFV1TLV 2 false 4 false", before.getAaid() + " " + before.getTitle() + " "
        + before.getAssertionScheme() + " " + before.getAuthenticationAlgorithm() + " " + before.isSecondFactorOnly() + " "
        + before.getUserVerification() + " " + before.isRegistered());
    registered();
    assertTrue(((AuthenticatorReg) fido.discover(context).getAvailableAuthenticators()[0]).isRegistered());
    // Once registered, the AAID appears in getStatus under registeredAuthenticators.
    assertEquals(PASSCODE, fido.getStatus(context).getString("registeredAuthenticators"));
  }

  @Test
  public void registeredPasscodeAuthenticatesOnlyWithTheRightPasscode() throws Exception {
    registered();
    // Passcode 2468, the one set at registration, yields a response the server accepts.
    assertEquals(1200, server.authenticate(authenticate(server.authenticationRequest(PASSCODE), "2468")));
    // A wrong passcode fails on the client with code 14 and names the passcode authenticator.
    assertEquals("failed 14 " + PASSCODE, authenticate(server.authenticationRequest(PASSCODE), "1111"));
    // Builds the request on the client for the given AAIDs, without the server; its response is
    // checked only for the assertion scheme.
    String single = SingleShotAuthenticationRequest.createLoginWithAuthenticators(context, null, "D409#0102", PASSCODE).toString();
    assertTrue(authenticate(single, "2468").contains("\"assertionScheme\":\"UAFV1TLV\""));
  }

  @Test
  public void serverRefusesAResponseToAnotherChallengeOrAFalseSignature() throws Exception {
    registered();
    String response = authenticate(server.authenticationRequest(PASSCODE), "2468");
    assertEquals(1200, server.authenticate(response));
    // Sending the same response a second time is refused with 1401.
    assertEquals(1401, server.authenticate(response));
    String other = authenticate(server.authenticationRequest(PASSCODE), "2468");
    // indexOf finds the start of the 13-character key and its opening quote, so adding 40 lands 27
    // characters into the encoded assertion value.
    int at = other.indexOf("\"assertion\":\"") + 40;
    // Swaps that character to 'B' if it is 'A', otherwise to 'A', so exactly one character always
    // changes.
    String tampered = other.substring(0, at) + (other.charAt(at) == 'A' ? 'B' : 'A') + other.substring(at + 1);
    // Any code other than 1200 passes, since only refusal is required.
    assertTrue(server.authenticate(tampered) != 1200);
  }

  @Test
  public void notifyDeregisterHasValidKeysAndPolicy() throws Exception {
    registered();
    NotifyResultCallback notify = new NotifyResultCallback() {
      @Override public void onNotifyUafResultComplete(Error error) { seen.add(String.valueOf(error)); }
      @Override public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] warnings) { }
    };
    // A 1200 notify completes with a null error, which String.valueOf turns into "null"; 1498
    // yields an error that names the code.
    fido.notifyUafResult(context, "{}", (short) 1200, notify);
    fido.notifyUafResult(context, "{}", (short) 1498, notify);
    assertEquals(List.of("null", "1498: The server answered 1498"), seen);
    IUafCheckPolicyCallback policy = new IUafCheckPolicyCallback() {
      @Override public void onUafCheckPolicyComplete() { seen.add("policy met"); }
      @Override public void onUafCheckPolicyFailed(int code, String message) { seen.add("policy " + code); }
    };
    // Policy is checked once while registered (completes) and once after deregistration (fails
    // with 5), as the final list shows.
    fido.checkPolicy(context, server.authenticationRequest(PASSCODE), policy);
    // hasValidKeys, with null as its second argument, is true while the registration exists and
    // false once deregister has run.
    assertTrue(fido.hasValidKeys(context, null, PASSCODE));
    // Deregisters the passcode authenticator for all accounts, using a request built on the
    // client.
    fido.deregister(context, SingleShotDeregistrationRequest.createWithAuthenticatorForAllAccounts(context, null, PASSCODE).toString(),
        new IUafDeregistrationCallback() {
          @Override public void onUafDeregistrationComplete() { seen.add("deregistered"); }
          @Override public void onUafDeregistrationFailed(int code, String message) { seen.add("dereg " + code); }
        });
    assertFalse(fido.hasValidKeys(context, null, PASSCODE));
    fido.checkPolicy(context, server.authenticationRequest(PASSCODE), policy);
    assertEquals(List.of("null", "1498: The server answered 1498", "policy met", "deregistered", "policy 5"), seen);
    // After deregistration, authentication fails with code 5 and no authenticator attached.
    assertEquals("failed 5 null", authenticate(server.authenticationRequest(PASSCODE), "2468"));
  }
}
