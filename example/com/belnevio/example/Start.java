package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
 * With "intent" ("action [json object of string extras]"), the activity that the manifest names for
 * the action is started first, as another app would start it; then it prints what that activity
 * started (and which activity resolves it), and after the calls, its result.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    Host host = new Host();
    Activity screen = null;
    String intent = System.getProperty("intent", "").trim();
    if (!intent.isEmpty()) {
      int space = intent.indexOf(' ');
      screen = host.start(space < 0 ? intent : intent.substring(0, space), space < 0 ? null : intent.substring(space + 1));
      System.out.println("started " + screen.getClass().getName());
      for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
        ResolveInfo to = screen.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
        System.out.println("it started " + next.toUri(0) + " -> " + (to == null ? "nothing" : to.activityInfo.name));
      }
    }
    for (String call : System.getProperty("call", "RNAppIcons.isSupported []").trim().split("\\s*;\\s*(?=[A-Za-z]\\w*\\.\\w)")) {
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      PromiseImpl promise = host.call(method, args);
      System.out.println(host.takesPromise(method) ? host.await(promise) : promise);
    }
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
    if (screen != null) {
      System.out.println("finishing " + screen.isFinishing() + ", result " + shadowOf(screen).getResultCode());
    }
  }
}
