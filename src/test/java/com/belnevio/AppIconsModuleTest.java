/*
 * Checks that the app icon module reports no support on Android: isSupported resolves false, and
 * getting or setting an icon rejects with the same platform message. PromiseImpl's toString joins
 * the state and the value, as in "resolve false".
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;

import com.belnevio.example.Host;
import com.facebook.react.bridge.PromiseImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIconsModuleTest {
  @Test
  public void iconsAreNotSupportedOnAndroid() throws Throwable {
    Host host = new Host();
    assertEquals("resolve false", host.call("RNAppIcons.isSupported", "[]").toString());
    for (PromiseImpl rejected : new PromiseImpl[] {
        host.call("RNAppIcons.getAppIcon", "[]"), host.call("RNAppIcons.setAppIcon", "[\"dark\"]")}) {
      assertEquals("reject", rejected.getState());
      assertEquals("[Android] Platform not supported", rejected.getMessage());
    }
  }
}
