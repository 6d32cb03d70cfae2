/*
 * Runs the RNThreatMetrix bridge module against a local FingerprintServer and checks both the
 * profiles it receives and the status each profiling call resolves with. init passes an org id,
 * the location registration flag, the server URL and the PIN hash. profile() waits on the
 * asynchronous promise through host.await. The server's profiles() holds the received field maps
 * in order, so index 0 is a test's first profile. After each test, location services are switched
 * back on and the server is stopped.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import com.belnevio.example.Host;
import com.facebook.react.bridge.ReadableMap;
import com.tortazo.fpserver.FingerprintServer;
import java.net.ServerSocket;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreatMetrixModuleTest {
  /** A public-key hash; it does not bind plain HTTP, which the fingerprint server stand-in speaks. */
  private static final String PIN = "r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=";
  private final Host host = new Host();
  /**
   * Port 0 lets the server take any free port, and url() gives its address for init.
   */
  private final FingerprintServer server;

  public ThreatMetrixModuleTest() throws Exception {
    server = new FingerprintServer(0);
  }

  @After
  public void stopServer() throws Throwable {
    host.call("RNThreatMetrix.updateLocationServices", "[true]");
    server.stop();
  }

  private void init(String fingerprintServer, boolean registerForLocation) throws Throwable {
    // The JSON is built by concatenation, so fingerprintServer is inserted raw into the string.
    host.call("RNThreatMetrix.init", "[{\"orgId\":\"org-7\",\"registerForLocationServices\":" + registerForLocation
        + ",\"fingerprintServer\":\"" + fingerprintServer + "\",\"certificateHashes\":[\"" + PIN + "\"]}]");
  }

  private ReadableMap profile(String method, String args) throws Throwable {
    // Awaits the promise before reading its value, because profiling completes later.
    return (ReadableMap) host.await(host.call("RNThreatMetrix." + method, args)).getValue();
  }

  @Test
  public void profileWithoutSessionIdSendsTheCollectedProfileUnderANewSession() throws Throwable {
    init(server.url(), false);
    ReadableMap result = profile("doProfileWithoutSessionId", "[]");
    assertEquals("OK", result.getString("status"));
    assertEquals("Profile sent", result.getString("description"));
    // A new session id is 32 lowercase hex characters, and the server receives the same id.
    assertTrue(result.getString("sessionID").matches("[0-9a-f]{32}"));
    Map<String, String> received = server.profiles().get(0);
    assertEquals("org-7", received.get("org_id"));
    assertEquals(result.getString("sessionID"), received.get("session_id"));
    assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), received.get("cpu_cores"));
    assertEquals("0", received.get("in_call"));
    assertEquals("false", received.get("vpn"));
    // The device fingerprint arrives as a 64-character string.
    assertEquals(64, received.get("device_fingerprint").length());
  }

  @Test
  public void profileRequestKeepsTheGivenSessionId() throws Throwable {
    init(server.url(), false);
    // A session id containing a space and an ampersand comes back, and reaches the server,
    // unchanged.
    ReadableMap result = profile("doProfileRequest", "[\"s-1 2&3\"]");
    assertEquals("OK", result.getString("status"));
    assertEquals("s-1 2&3", result.getString("sessionID"));
    assertEquals("s-1 2&3", server.profiles().get(0).get("session_id"));
  }

  @Test
  public void profileWithLocationSendsTheLocation() throws Throwable {
    init(server.url(), false);
    ReadableMap result = profile("doProfileWithLocation",
        "[{\"latitude\":22.28,\"longitude\":114.16,\"accuracy\":12,\"timestamp\":1700000000123.7}]");
    assertEquals("OK", result.getString("status"));
    Map<String, String> received = server.profiles().get(0);
    assertEquals("22.28", received.get("lat"));
    assertEquals("114.16", received.get("lng"));
    // The fractional timestamp 1700000000123.7 arrives truncated to 1700000000123.
    assertEquals("1700000000123", received.get("location_time"));
  }

  @Test
  public void failuresCompleteWithTheirOwnStatus() throws Throwable {
    int closedPort;
    // Binding a socket to port 0 and closing it yields a port with nothing listening. The profile
    // fails with CONNECTION_ERROR but keeps its session id.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    init("http://localhost:" + closedPort, false);
    ReadableMap unreachable = profile("doProfileRequest", "[\"s-2\"]");
    assertEquals("CONNECTION_ERROR", unreachable.getString("status"));
    assertEquals("s-2", unreachable.getString("sessionID"));

    // A wrong path on the live server gives SERVER_ERROR.
    init(server.url() + "/elsewhere", false);
    assertEquals("SERVER_ERROR", profile("doProfileWithoutSessionId", "[]").getString("status"));

    // A null orgId leaves the module not initialised. None of the three failures delivers a
    // profile to the server.
    host.call("RNThreatMetrix.init", "[{\"orgId\":null,\"registerForLocationServices\":false,\"fingerprintServer\":\""
        + server.url() + "\"}]");
    assertEquals("NOT_INITIALISED", profile("doProfileWithoutSessionId", "[]").getString("status"));
    assertTrue(server.profiles().isEmpty());
  }

  @Test
  public void packageScanCountsTheInstalledPackages() throws Throwable {
    init(server.url(), false);
    // doPackageScan resolves the count of installed packages, so installing one more raises it by
    // one.
    Object before = host.call("RNThreatMetrix.doPackageScan", "[]").getValue();
    PackageInfo added = new PackageInfo();
    added.packageName = "com.example.added";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(added);
    assertEquals((Integer) before + 1, host.call("RNThreatMetrix.doPackageScan", "[]").getValue());
  }

  @Test
  public void locationServicesTurnedOffSendNoLocationOfTheirOwn() throws Throwable {
    // The permission is granted and a last known location of 48.85, 2.35 is set before init
    // registers for location services.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location last = new Location(LocationManager.GPS_PROVIDER);
    last.setLatitude(48.85);
    last.setLongitude(2.35);
    last.setTime(1700000000000L);
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).simulateLocation(last);
    init(server.url(), true);

    // Turning services off resolves false, and the next profile has no lat.
    assertEquals(false, host.call("RNThreatMetrix.updateLocationServices", "[false]").getValue());
    profile("doProfileWithoutSessionId", "[]");
    assertNull(server.profiles().get(0).get("lat"));

    // Turning them on resolves true, and the next profile carries lat 48.85 without
    // permissions_denied.
    assertEquals(true, host.call("RNThreatMetrix.updateLocationServices", "[true]").getValue());
    profile("doProfileWithoutSessionId", "[]");
    assertEquals("48.85", server.profiles().get(1).get("lat"));
    assertFalse(server.profiles().get(1).containsKey("permissions_denied"));
  }
}
