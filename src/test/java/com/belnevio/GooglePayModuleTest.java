/*
 * Drives the GooglePay bridge module through the Host harness. Each method is called by name with
 * its arguments as a JSON array, and the tests check wallet creation, push provisioning, token
 * status lookups and wallet-change events. Every test builds a fresh Host from the field
 * initializer, so wallet and token state start empty each time. createWallet has to resolve before
 * a push can yield a token or a token status other than the no-wallet one.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.belnevio.example.Host;
import com.belnevio.googlepay.GooglePayModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayModuleTest {
  private static final String ADDRESS = "{\"name\":\"Ann Lee\",\"address1\":\"1 Queen's Road\",\"locality\":\"Central\","
      + "\"administrativeArea\":\"HK\",\"countryCode\":\"HK\",\"postalCode\":\"000\",\"phoneNumber\":\"+852 5555 0100\"}";

  private final Host host = new Host();

  /**
   * Calls "GooglePay.<method>" and fails the test unless the promise resolved, so a rejection
   * shows up as an assertion failure rather than as a returned value.
   */
  private Object call(String method, String args) throws Throwable {
    PromiseImpl promise = host.call("GooglePay." + method, args);
    assertEquals("resolve", promise.getState());
    return promise.getValue();
  }

  /**
   * Builds a three-element argument array: the OPC string, the ADDRESS object inlined as raw JSON,
   * and the last four digits. For "opc-card-1" and "1234" that is ["opc-card-1", {…}, "1234"]. The
   * value is cast to String, so it is a token id or null.
   */
  private String push(String opc, String last4) throws Throwable {
    return (String) call("pushProvision", "[\"" + opc + "\", " + ADDRESS + ", \"" + last4 + "\"]");
  }

  @Test
  public void walletIdIsNullUntilCreateWalletResolvesOk() throws Throwable {
    assertEquals(null, call("getActiveWalletId", "[]"));
    assertEquals(Activity.RESULT_OK, call("createWallet", "[]"));
    assertNotNull(call("getActiveWalletId", "[]"));
  }

  @Test
  public void pushedCardGetsAnActiveTokenOthersAreNotFound() throws Throwable {
    assertEquals("TAP_AND_PAY_NO_ACTIVE_WALLET", call("getTokenStatus", "[\"t\"]"));
    call("createWallet", "[]");
    String token = push("opc-card-1", "1234");
    assertNotNull(token);
    // A repeated OPC gets the same token back, while a different OPC gets a new one.
    assertEquals(token, push("opc-card-1", "1234"));
    assertNotEquals(token, push("opc-card-2", "5678"));
    assertEquals("TOKEN_STATE_ACTIVE", call("getTokenStatus", "[\"" + token + "\"]"));
    assertEquals("TAP_AND_PAY_TOKEN_NOT_FOUND", call("getTokenStatus", "[\"unknown\"]"));
  }

  @Test
  public void cancelledOrEmptyPushResolvesNull() throws Throwable {
    assertEquals(null, push("opc-card-1", "1234")); // no wallet yet: cancelled
    call("createWallet", "[]");
    // An empty OPC also resolves null, even with a wallet present.
    assertEquals(null, push("", "1234"));

    // RESULT_OK that carries no intent
    PromiseImpl promise = new PromiseImpl();
    ((GooglePayModule) host.module("GooglePay")).pushProvision("opc", Arguments.createMap(), "1234", promise);
    host.context.onActivityResult(host.activity, 3, Activity.RESULT_OK, null);
    assertEquals("resolve null", promise.toString());
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void walletEventOncePerChange() throws Throwable {
    // Registering twice must not double the events, as the count of three below shows.
    host.call("GooglePay.registerGoogleWalletEvent", "[]");
    host.call("GooglePay.registerGoogleWalletEvent", "[]");
    call("createWallet", "[]");
    String token = push("opc-card-1", "1234");
    push("opc-card-1", "1234");
    // A repeated default and an unknown token add no event, so only real changes emit.
    host.call("GooglePay.setDefaultCard", "[\"" + token + "\"]");
    host.call("GooglePay.setDefaultCard", "[\"" + token + "\"]");
    host.call("GooglePay.setDefaultCard", "[\"unknown\"]");
    int events = 0;
    // Every JS call emitted must be the same googleWalletDataChanged emit with a null payload; the
    // second identical push adds none.
    for (ReactContext.JSCall event : host.context.getJSCalls()) {
      assertEquals("RCTDeviceEventEmitter.emit [googleWalletDataChanged, null]", event.toString());
      events++;
    }
    assertEquals(3, events); // wallet created, card added, default set
  }
}
