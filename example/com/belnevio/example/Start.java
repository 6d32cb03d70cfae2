package com.belnevio.example;

import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and makes the one call given in the system property
 * "call" ("Module.method [json args]", or several separated by "; "), then prints how each promise
 * settled and each JS event.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    Host host = new Host();
    // Several calls, made in turn on the same modules, are separated by "; ".
    for (String call : System.getProperty("call", "RNAppIcons.isSupported []").trim().split(";\\s+(?=\\w+\\.\\w+)")) {
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      System.out.println(host.call(method, args));
    }
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
  }
}
