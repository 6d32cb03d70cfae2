package com.belnevio.example;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and makes the calls given in the system property
 * "call" ("Module.method [json args]", several separated by ";"), in order; for each that takes a
 * promise it prints how the promise settled (waiting for one that a background thread settles),
 * then each JS event.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    Host host = new Host();
    for (String call : System.getProperty("call", "RNAppIcons.isSupported []").trim().split("\\s*;\\s*(?=[A-Za-z]\\w*\\.\\w)")) {
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      PromiseImpl promise = host.call(method, args);
      if (host.takesPromise(method)) System.out.println(host.await(promise));
    }
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
  }
}
