/*
 * Starts the deep-link activity through host.start with the package name and extras JSON. It
 * checks that the payment URL is forwarded as an app-scheme VIEW intent that resolves to
 * MainActivity, and that completePayment on the bridge then finishes the screen with RESULT_OK or
 * RESULT_CANCELED. A start with null extras must forward nothing and leave the screen open.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.belnevio.example.Host;
import com.pribedor.hkiclapptoapp.DeepLinkActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HkIclAppToAppTest {
  private static final String REQUEST = "https://fps.example/pay?id=7&amount=12.50";

  @Test
  public void paymentRequestIsForwardedIntoTheAppAndItsResultReturned() throws Throwable {
    Host host = new Host();
    // The payment request URL is passed in the "url" extra.
    Activity screen = host.start("hk.com.hkicl", "{\"url\":\"" + REQUEST + "\"}");
    assertTrue(screen instanceof DeepLinkActivity);
    Intent forwarded = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
    // The URL is percent-encoded into pay_req_obj, and callback comes out as the text null when no
    // callback extra was given.
    assertEquals("belnevio://pribedor.com/fps-payment/?pay_req_obj=" + Uri.encode(REQUEST) + "&callback=null",
        forwarded.getDataString());
    // Decoding the query parameter gives back the exact request URL.
    assertEquals(REQUEST, forwarded.getData().getQueryParameter("pay_req_obj"));
    assertEquals(MainActivity.class.getName(), screen.getPackageManager()
        .resolveActivity(forwarded, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

    host.call("HkIclAppToApp.completePayment", "[true]");
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

    // A second start on the same host gets its own screen, and false finishes that one with
    // RESULT_CANCELED.
    Activity declined = host.start("hk.com.hkicl", "{\"url\":\"" + REQUEST + "\"}");
    host.call("HkIclAppToApp.completePayment", "[false]");
    assertTrue(declined.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
  }

  @Test
  public void requestWithoutExtrasStartsNothing() throws Throwable {
    // Null extras: the activity neither starts anything nor finishes.
    Activity screen = new Host().start("hk.com.hkicl", null);
    assertNull(shadowOf(screen).getNextStartedActivity());
    assertFalse(screen.isFinishing());
  }
}
