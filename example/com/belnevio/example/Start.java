package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.ReactContext;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric and makes the calls given in the system property
 * "call" ("Module.method [json args]", several separated by ";"), printing after each how its
 * promise settled and each JS event it brought. The property "grant" lists runtime permissions the user granted.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    Host host = new Host();
    for (String permission : System.getProperty("grant", "").split(",")) {
      if (!permission.isBlank()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.trim());
    }
    for (String one : System.getProperty("call", "RNAppIcons.isSupported []").split(";\\s*(?=\\w+\\.\\w+)")) {
      String call = one.trim();
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      int seen = host.context.getJSCalls().size();
      System.out.println(host.call(method, args));
      List<ReactContext.JSCall> events = host.context.getJSCalls();
      for (ReactContext.JSCall event : events.subList(seen, events.size())) System.out.println("event " + event);
    }
  }
}
