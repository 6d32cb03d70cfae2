/*
 * Checks which hosts get certificate pins in OkHttp clients. One is the app's default client from
 * OkHttpClientProvider; the others come from SSLPinnerFactory, built from a pin array and two flag
 * strings. Hosts are compared as sorted sets of pin patterns, and for the app client each pin must
 * also appear in the ssl_pins resource array.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnevio.sslpinning.SSLPinnerFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSLPinningTest {
  private static final String[] PINS = {"sha256/DMHdQgM5cT4XxNiW1goOgKj8rvIhqddwB2LRvKrKDZA="};
  private static final Set<String> GQL = new TreeSet<>(Arrays.asList(
      "gql.api.dmz.dev-app.example", "gql.api.dmz.stg-app.example", "gql.api.dmz.prod-app.example"));
  private static final Set<String> AUTH = new TreeSet<>(Arrays.asList(
      "auth.api.dmz.dev-app.example", "auth.api.dmz.stg-app.example", "auth.api.dmz.prod-app.example"));

  /**
   * Collects each pin's host pattern into a sorted set, so several pins for one host count once.
   */
  private static Set<String> pinnedHosts(OkHttpClient client) {
    Set<String> hosts = new TreeSet<>();
    for (CertificatePinner.Pin pin : client.certificatePinner().getPins()) hosts.add(pin.getPattern());
    return hosts;
  }

  @Test
  public void appClientPinsGqlHostsWithTheSettingsPins() {
    // The provider's client must pin only the gql hosts.
    OkHttpClient client = OkHttpClientProvider.createClient();
    assertEquals(GQL, pinnedHosts(client));
    String[] settingsPins = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ssl_pins);
    // Every pin's text must appear in the ssl_pins resource array.
    for (CertificatePinner.Pin pin : client.certificatePinner().getPins()) {
      assertTrue(Arrays.asList(settingsPins).contains(pin.toString()));
    }
  }

  @Test
  public void authHostsOnlyWhenBothFlagsAreTrue() {
    Set<String> all = new TreeSet<>(GQL);
    all.addAll(AUTH);
    // With a first flag of "true", a second flag of "TRUE" adds the auth hosts, while "yes" does
    // not.
    assertEquals(all, pinnedHosts(new SSLPinnerFactory(PINS, "true", "TRUE").createNewNetworkModuleClient()));
    assertEquals(GQL, pinnedHosts(new SSLPinnerFactory(PINS, "true", "yes").createNewNetworkModuleClient()));
  }

  @Test
  public void nothingPinnedWhenDisabled() {
    // A first flag of "false" or null leaves the client with no pins at all, whatever the second
    // flag says.
    assertEquals(Set.of(), pinnedHosts(new SSLPinnerFactory(PINS, "false", "true").createNewNetworkModuleClient()));
    assertEquals(Set.of(), pinnedHosts(new SSLPinnerFactory(PINS, null, "true").createNewNetworkModuleClient()));
  }
}
