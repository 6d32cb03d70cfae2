/*
 * Makes FIDO client calls along two paths: IFidoSdk from FidoSdkFactory, and the service* methods
 * that go through one Fido facade created lazily on a UafCommService over the same UafServer.
 * initialize must run first, since every method uses context and the direct calls use fido. Each
 * callback writes the single outcome field, and each method returns that field right after its
 * call. The returned text therefore reflects the callback only if the SDK invokes it before the
 * call returns; otherwise it is whatever an earlier call left, or null. Only serviceInitialise,
 * serviceRegister and serviceAuthenticate reset outcome first.
 */
package com.qualevik.fido.example;

import android.content.Context;
import android.os.Bundle;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAFCallback;
import com.qualevik.fido.client.sdk.IXUAFCheckPolicyListener;
import com.qualevik.fido.client.sdk.IXUAFDeregisterEventListener;
import com.qualevik.fido.client.sdk.IXUAFInitialiseListener;
import com.qualevik.fido.client.sdk.IXUAFListener;
import com.qualevik.fido.client.sdk.IXUAFPolicyAuthListListener;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.SingleShotAuthenticationRequest;
import com.qualevik.fido.client.sdk.core.SingleShotDeregistrationRequest;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.services.authentication.AuthenticationService;
import com.qualevik.fido.client.sdk.services.deregister.DeregisterService;
import com.qualevik.fido.client.sdk.services.init.InitService;
import com.qualevik.fido.client.sdk.services.policy.PolicyAuthListService;
import com.qualevik.fido.client.sdk.services.register.RegisterService;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import java.util.List;
import org.json.JSONObject;
import org.standin.uafserver.UafCommService;
import org.standin.uafserver.UafServer;

/**
 * The FIDO client's jobs from the start, made as RNDaon makes them through IFidoSdk, with the UAF
 * server stand-in giving the requests and judging the responses. The service* methods run the same
 * jobs through the services on the Fido facade, which fetch the requests and post the responses
 * through the server link (UafCommService). Each method returns what happened.
 */
public final class FidoStart {
  private final UafServer server = new UafServer();
  private Context context;
  private IFidoSdk fido;
  private String outcome;

  public void initialize(Context context) {
    this.context = context;
    fido = FidoSdkFactory.getFidoSdk(context);
  }

  /** params: a JSON object of string values, as RNDaon.init gets them. */
  public String initialise(String json) throws Exception {
    // optString turns each value into text, so 5 becomes "5" and a nested object becomes its JSON
    // text.
    JSONObject params = new JSONObject(json);
    Bundle bundle = new Bundle();
    for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) { String key = keys.next(); bundle.putString(key, params.optString(key)); }
    // outcome is not reset here, and the warnings callback leaves it unchanged, so a run that only
    // warns returns the previous outcome.
    fido.initialise(context, bundle, null, new IUafInitialiseCallback() {
      @Override public void onUafInitialiseComplete() { outcome = "complete"; }
      @Override public void onUafInitialiseFailed(int code, String message) { outcome = "failed " + code + " " + message; }
      @Override public void onUafInitializeWarnings(List<Error> warnings) { }
    });
    return outcome + ", initialised " + fido.isInitialised() + ", status " + fido.getStatus(context);
  }

  public String discover() {
    StringBuilder out = new StringBuilder();
    // Each authenticator is cast to AuthenticatorReg, which throws ClassCastException for one that
    // is not, and each entry ends with "; ".
    for (Authenticator a : fido.discover(context).getAvailableAuthenticators()) {
      out.append(a.getAaid()).append(" \"").append(a.getTitle()).append("\" \"").append(a.getDescription())
          .append("\" registered=").append(((AuthenticatorReg) a).isRegistered()).append(" ").append(a.getAssertionScheme())
          .append(" alg=").append(a.getAuthenticationAlgorithm()).append(" secondFactorOnly=").append(a.isSecondFactorOnly())
          .append(" userVerification=").append(a.getUserVerification()).append("; ");
    }
    return out.toString();
  }

  private static Bundle passcode(String passcode) {
    Bundle params = new Bundle();
    params.putString("com.qualevik.passcode.value", passcode);
    return params;
  }

  public String register(String username, String aaid, String passcode) throws Exception {
    // The request comes from UafServer for this username and AAID, and a completed response is
    // posted back through server.register, whose verdict becomes the outcome.
    fido.register(context, server.registrationRequest(username, aaid), passcode(passcode), new IUafRegistrationExCallback() {
      @Override public void onUafRegistrationComplete(String response) { outcome = "server answered " + server.register(response); }
      @Override public void onUafRegistrationFailed(Error e) { outcome = "failed " + e; }
      // The first group is always chosen; an empty groups array would throw
      // ArrayIndexOutOfBoundsException.
      @Override public void chooseAuthenticator(Authenticator[][] groups, IChooseAuthenticatorCallback choice) { choice.onChooseAuthenticatorComplete(groups[0]); }
      @Override public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle parameters) { }
      @Override public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators paged) { }
      @Override public void onServerData(String data, IServerDataAuthenticateCallback callback) { }
      @Override public void onUserLockWarning() { }
    });
    return outcome;
  }

  private String authenticateRequest(String request, String passcode) {
    fido.authenticate(context, request, passcode(passcode), new AuthenticationCallback() {
      @Override public void chooseAuthenticator(Authenticator[][] groups, IChooseAuthenticatorCallback choice) { choice.onChooseAuthenticatorComplete(groups[0]); }
      // A request containing an empty serverData field returns the raw response instead of posting
      // it to the server. The check matches exact text with no spaces, so a request written with
      // "serverData": "" still goes to server.authenticate.
      @Override public void onUafAuthenticationComplete(String response) { outcome = request.contains("\"serverData\":\"\"") ? "response " + response : "server answered " + server.authenticate(response); }
      @Override public void onUafAuthenticationFailed(Error e) { outcome = "failed " + e + " (" + e.getAuthenticator() + ")"; }
      @Override public void onServerData(String data, IServerDataAuthenticateCallback callback) { }
    });
    return outcome;
  }

  public String authenticate(String aaid, String passcode) throws Exception {
    return authenticateRequest(server.authenticationRequest(aaid), passcode);
  }

  public String singleShot(String aaids, String passcode) {
    // The AAIDs are split on commas without trimming, so "a, b" yields "a" and " b".
    return authenticateRequest(SingleShotAuthenticationRequest.createLoginWithAuthenticators(context, null, aaids.split(",")).toString(), passcode);
  }

  public String checkPolicy(String aaid) throws Exception {
    // The authentication request for the AAID serves as the policy that is checked.
    fido.checkPolicy(context, server.authenticationRequest(aaid), new IUafCheckPolicyCallback() {
      @Override public void onUafCheckPolicyComplete() { outcome = "policy met"; }
      @Override public void onUafCheckPolicyFailed(int code, String message) { outcome = "policy failed " + code + " " + message; }
    });
    return outcome;
  }

  public String deregister(String aaid) {
    fido.deregister(context, SingleShotDeregistrationRequest.createWithAuthenticatorForAllAccounts(context, null, aaid).toString(), new IUafDeregistrationCallback() {
      @Override public void onUafDeregistrationComplete() { outcome = "deregistered"; }
      @Override public void onUafDeregistrationFailed(int code, String message) { outcome = "failed " + code + " " + message; }
    });
    // hasValidKeys is read after the deregistration, so it shows whether keys remain for the AAID.
    return outcome + ", hasValidKeys " + fido.hasValidKeys(context, null, aaid);
  }

  private Fido services;

  /**
   * The facade is created on the first service* call and shared by all of them, so each one talks
   * to the same UafCommService and UafServer.
   */
  private Fido services() {
    if (services == null) {
      services = new Fido(new UafCommService(server, "D409#8302"));
    }
    return services;
  }

  /**
   * This listener appends to outcome, so lock warnings and transactions appear in the same text as
   * the done callback's result, after the reset that the register and authenticate services make.
   */
  private final IXUAFListener events = new IXUAFListener() {
    @Override public void onUserLockWarning() { outcome += " (lock warning)"; }
    @Override public void onDisplayTransaction(Transaction transaction) { outcome += " (transaction " + transaction + ")"; }
  };

  private final IXUAFCallback done = new IXUAFCallback() {
    @Override public void onAuthenticationComplete(Bundle result) { outcome += "complete"; }
    @Override public void onAuthenticationFailed(int code, String message) { outcome += "failed " + code + " " + message; }
  };

  public String serviceInitialise(String json) throws Exception {
    JSONObject params = new JSONObject(json);
    Bundle bundle = new Bundle();
    for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) { String key = keys.next(); bundle.putString(key, params.optString(key)); }
    // The reset lets the appended parts read in order, for example "warnings [...], complete".
    outcome = "";
    new InitService(context, services()).initialise(bundle, null, new IXUAFInitialiseListener() {
      @Override public void onInitialiseComplete() { outcome += "complete"; }
      @Override public void onInitialiseFailed(int code, String message) { outcome += "failed " + code + " " + message; }
      @Override public void onInitialiseWarnings(List<Error> warnings) { outcome += "warnings " + warnings + ", "; }
    });
    return outcome;
  }

  public String serviceRegister(String username, String aaid, String passcode) {
    outcome = "";
    // RegisterService takes the AAID before the username, the reverse of this method's parameters.
    new RegisterService(context, services(), events).register(aaid, username, passcode, null, done);
    return outcome;
  }

  public String serviceAuthenticate(String username, String aaid, String passcode) {
    outcome = "";
    new AuthenticationService(context, services(), events).authenticate(aaid, username, "sign in", null, passcode, null, done);
    return outcome;
  }

  public String serviceDeregister(String aaid) {
    // outcome is replaced, not appended to, and only if a callback fires.
    new DeregisterService(context, services()).deregister(aaid, new IXUAFDeregisterEventListener() {
      @Override public void onDeregistrationComplete() { outcome = "deregistered"; }
      @Override public void onDeregistrationFailed(int code, String message) { outcome = "failed " + code + " " + message; }
    });
    return outcome;
  }

  public String servicePolicy(String username, String aaid) {
    PolicyAuthListService service = new PolicyAuthListService(context, services());
    // The policy result sets outcome, and the registration list below appends to it, giving for
    // example "X passes, X registered=true".
    service.checkPolicy(aaid, null, new IXUAFCheckPolicyListener() {
      @Override public void onUafCheckPolicyComplete() { outcome = aaid + " passes"; }
      @Override public void onUafCheckPolicyFailed(int code, String message) { outcome = aaid + " failed " + code; }
    });
    service.checkForRegistrations(username, new IXUAFPolicyAuthListListener() {
      @Override public void onPolicyAuthListAvailable(AuthenticatorReg[] authenticators) {
        // Each authenticator the list reports adds ", aaid registered=flag"; an empty array adds
        // nothing.
        for (AuthenticatorReg a : authenticators) outcome += ", " + a.getAaid() + " registered=" + a.isRegistered();
      }
      @Override public void onError(int code, String message) { outcome += ", failed " + code + " " + message; }
    });
    return outcome;
  }
}
