/*
 * Drives library calls through Host.callLibrary, passing arguments as JSON array text, and checks
 * the color-info module, the signing call and the model run call by what they return. Values that
 * the library updates later are read through awaitChange, which polls until the result differs
 * from a given old value. Signing results come back as maps of header-style keys, with the error
 * code in x-djy-error.
 */
package com.alipay.blueshield.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;
import com.belnevio.example.Host;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueshieldModulesTest {
  private static final String COLOR = "com.alipay.blueshield.legacy.DeviceColorModule.";
  private static final String SIGN = "com.alipay.blueshield.legacy.TrustedSignatureModule.getSign";

  private final Host host = new Host();

  /** Polls a call until it returns something other than {@code old} (updates run after 1 s). */
  private Object awaitChange(String call, String args, Object old) throws Throwable {
    // Sixty polls 100 ms apart allow about six seconds before the AssertionError. A null result
    // keeps the loop going, so a call that returns null never counts as changed.
    for (int i = 0; i < 60; i++) {
      Object now = host.callLibrary(call, args);
      if (now != null && !now.equals(old)) return now;
      Thread.sleep(100);
    }
    throw new AssertionError(call + " still " + old);
  }

  @SuppressWarnings("unchecked")
  private Map<String, String> sign(String params) throws Throwable {
    // Wraps one JSON object in an array, because calls take their arguments as a JSON array.
    return (Map<String, String>) host.callLibrary(SIGN, "[" + params + "]");
  }

  @Test
  public void deviceColorLabelAndInfoFollowWhatWasSet() throws Throwable {
    String info = "[3, \"srv\", \"strategy\", {\"mode\": \"1\", \"appid\": \"a1\"}]";
    host.callLibrary(COLOR + "updateColorCode", "[\"sync\", \"code-A\"]");
    // The label argument is itself JSON text, so its inner quotes are escaped twice: once for the
    // outer JSON and once for the Java string.
    host.callLibrary(COLOR + "updateColorLabel", "[\"dynamic\", \"{\\\"color\\\": \\\"blue\\\"}\"]");
    assertEquals("blue", awaitChange(COLOR + "getColorLabel", "[0]", "-"));
    // Waits until getColorInfo returns something other than the empty string, so the info read
    // below is ready.
    awaitChange(COLOR + "getColorInfo", info, "");
    assertEquals(1, host.callLibrary(COLOR + "initColorInfo", "[3]"));
    JSONObject infoA = new JSONObject((String) host.callLibrary(COLOR + "getColorInfo", info));
    assertEquals("blue", infoA.getString("label"));
    // mode is passed as the string "1". getInt accepts either a number or a numeric string, so
    // this check holds whichever form the call returns.
    assertEquals(1, infoA.getInt("mode"));

    host.callLibrary(COLOR + "updateColorCode", "[\"sync\", \"code-B\"]");
    // Passing infoA's text as the old value makes the poll wait until the info reflects code-B,
    // whose info field must then differ from code-A's.
    JSONObject infoB = new JSONObject((String) awaitChange(COLOR + "getColorInfo", info, infoA.toString()));
    assertNotEquals(infoA.getString("info"), infoB.getString("info"));
  }

  @Test
  public void getSignSignsDataWithTheAppKeyForTypes014() throws Throwable {
    Map<String, String> type0 = sign("{\"signType\": 0, \"appKey\": \"k1\", \"signData\": \"amount=10\"}");
    assertEquals("0", type0.get("x-djy-error"));
    assertEquals("1", type0.get("x-sg-switch"));
    assertTrue(type0.containsKey("x-djy-color"));
    String sign = type0.get("x-djy-sign");
    // Changing either the signed data or the app key must change the sign. Type 1 with the same
    // inputs must give yet another sign.
    assertNotEquals(sign, sign("{\"signType\": 0, \"appKey\": \"k1\", \"signData\": \"amount=11\"}").get("x-djy-sign"));
    assertNotEquals(sign, sign("{\"signType\": 0, \"appKey\": \"k2\", \"signData\": \"amount=10\"}").get("x-djy-sign"));
    Map<String, String> type1 = sign("{\"signType\": 1, \"appKey\": \"k1\", \"signData\": \"amount=10\"}");
    assertEquals("0", type1.get("x-djy-error"));
    assertNotEquals(sign, type1.get("x-djy-sign"));

    Map<String, String> type4 = sign("{\"signType\": 4, \"appKey\": \"k1\", \"signData\": \"amount=10\", \"api\": \"pay\"}");
    assertEquals("0", type4.get("x-djy-error"));
    // Type 4 takes an api value and must yield a sign of exactly 64 characters, with an empty
    // x-djy-ca.
    assertEquals(64, type4.get("x-djy-sign").length());
    assertEquals("", type4.get("x-djy-ca"));
  }

  @Test
  public void getSignErrors() throws Throwable {
    // A missing signData must give 401, switch -1 and no sign key at all.
    Map<String, String> missing = sign("{\"signType\": 0, \"appKey\": \"k1\"}");
    assertEquals("401", missing.get("x-djy-error"));
    assertEquals("-1", missing.get("x-sg-switch"));
    assertFalse(missing.containsKey("x-djy-sign"));
    // signType must be a number, so the string "0" gives 401. Type 4 without api also gives 401,
    // and type 3 gives 402.
    assertEquals("401", sign("{\"signType\": \"0\", \"appKey\": \"k1\", \"signData\": \"d\"}").get("x-djy-error"));
    assertEquals("401", sign("{\"signType\": 4, \"appKey\": \"k1\", \"signData\": \"d\"}").get("x-djy-error"));
    assertEquals("402", sign("{\"signType\": 3, \"appKey\": \"k1\", \"signData\": \"d\"}").get("x-djy-error"));
    // the native answer for an environment without a key is no sign JSON
    Map<String, String> badJson = sign("{\"signType\": 4, \"appKey\": \"k1\", \"signData\": \"d\", \"api\": \"pay\", \"env\": 7}");
    assertEquals("403", badJson.get("x-djy-error"));
    assertFalse(badJson.containsKey("x-djy-sign"));
  }

  @Test
  public void modelProtectRunsAfterInitializeAndPassesNativeErrorsOn() throws Throwable {
    String run = "com.alipay.blueshield.legacy.ModelProtectModule.nnSecRunStee";
    assertEquals(16, host.callLibrary(run, "[1, 2, 0, 4096, 64, 8192, 16, 0, 0]"));
    // The two calls differ only in the fourth argument, 4096 against 0. fail throws
    // AssertionError, which the EdgeException catch does not take, so a call that returns normally
    // fails the test.
    try {
      host.callLibrary(run, "[1, 2, 0, 0, 64, 8192, 16, 0, 0]");
      fail("a run without an input buffer must fail");
    } catch (EdgeException e) {
      assertEquals(EdgeNativeBridge.ERR_BAD_ARGUMENT, e.getErrorCode());
    }
    // finitialize must return 0 after the runs above.
    assertEquals(0, host.callLibrary("com.alipay.blueshield.legacy.ModelProtectModule.finitialize", "[]"));
  }
}
