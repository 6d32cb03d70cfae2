package com.belnevio.example;

import com.facebook.react.bridge.ReactContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and makes the call given in the system property
 * "call" ("Module.method [json args]"), then prints how the promise settled and each JS event.
 * A library call with no module ("package.Class.method [json args]") prints what it returned.
 * Several calls are separated by ";", and "sleep [ms]" waits between them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    Host host = new Host();
    for (String part : System.getProperty("call", "RNAppIcons.isSupported []").split(";")) {
      String call = part.trim();
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      if (method.equals("sleep")) {
        Thread.sleep(new JSONArray(args).getLong(0));
      } else if (method.indexOf('.') < method.lastIndexOf('.')) {
        System.out.println("return " + host.callLibrary(method, args));
      } else {
        System.out.println(host.call(method, args));
      }
    }
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
  }
}
