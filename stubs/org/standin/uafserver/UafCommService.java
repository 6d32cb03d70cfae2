/*
 * Stand-in for the app's link to the FIDO server (IXUAFCommService), which cannot be had here: it
 * calls the UAF server stand-in in this process. Requests name the AAIDs it was made with; posted
 * responses come back with the server's status code; capture data posted for a user is kept on its
 * first post and compared with what was kept on later ones.
 */
package org.standin.uafserver;

import android.os.Bundle;
import com.qualevik.fido.client.sdk.IXUAFCommService;
import com.qualevik.fido.client.sdk.ServerCommResult;
import com.qualevik.fido.client.sdk.core.Error;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public final class UafCommService implements IXUAFCommService {
  private final UafServer server;
  private final String aaids;
  private final Map<String, String> captures = new HashMap<>();

  public UafCommService(UafServer server, String aaids) {
    this.server = server;
    this.aaids = aaids;
  }

  private interface Call {
    String run() throws Exception;
  }

  private static void answer(Callback callback, Call call) {
    ServerCommResult result;
    try {
      result = new ServerCommResult(call.run(), (short) 1200, "OK");
    } catch (Exception e) {
      result = new ServerCommResult(new Error(1498, "The server could not read the request: " + e.getMessage()));
    }
    callback.onResult(result);
  }

  private static void verdict(Callback callback, String message, int code) {
    callback.onResult(new ServerCommResult(message, (short) code, code == 1200 ? "OK" : "The server refused the message (" + code + ")"));
  }

  @Override
  public void serviceRequestRegistrationWithUsername(String username, Callback callback) {
    answer(callback, () -> server.registrationRequest(username, aaids));
  }

  @Override
  public void serviceRegister(String uafResponse, Callback callback) {
    verdict(callback, uafResponse, server.register(uafResponse));
  }

  @Override
  public void serviceRequestAuthentication(Bundle parameters, Callback callback) {
    answer(callback, () -> server.authenticationRequest(aaids));
  }

  @Override
  public void serviceAuthenticate(String uafResponse, Callback callback) {
    verdict(callback, uafResponse, server.authenticate(uafResponse));
  }

  @Override
  public void serviceUpdate(String serverData, String username, Callback callback) {
    String kept = captures.putIfAbsent(username, serverData);
    verdict(callback, serverData, kept == null || kept.equals(serverData) ? 1200 : 1401);
  }

  @Override
  public void serviceSubmitFailedAuthData(Bundle parameters, Callback callback) {
    answer(callback, () -> new JSONObject().put("retriesRemaining", server.failedAttempt(parameters.getString("username"))).toString());
  }

  @Override
  public void serviceRequestDeregistration(String settings, Callback callback) {
    answer(callback, () -> server.deregistrationRequest(settings));
  }

  @Override
  public void serviceRequestRegistrationPolicy(Callback callback) {
    answer(callback, () -> server.registrationRequest("", aaids));
  }
}
