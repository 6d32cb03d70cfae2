package com.belnevio.example;

import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and makes the one call given in the system property
 * "call" ("Module.method [json args]"), then prints how the promise settled and each JS event.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    String call = System.getProperty("call", "RNAppIcons.isSupported []").trim();
    int space = call.indexOf(' ');
    String method = space < 0 ? call : call.substring(0, space);
    String args = space < 0 ? "[]" : call.substring(space + 1);

    Host host = new Host();
    System.out.println(host.call(method, args));
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
  }
}
