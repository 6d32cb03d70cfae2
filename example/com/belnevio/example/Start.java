package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric and makes the calls given in the system property
 * "call" ("Module.method [json args]", several separated by ";"), in order, printing after each how
 * its promise settled (waiting for one that a background thread settles) and each JS event it
 * brought. The property "grant" lists runtime permissions the user granted.
 * With "intent" ("action [json object of string extras]"), the activity that the manifest names for
 * the action is started first, as another app would start it; then it prints what that activity
 * started (and which activity resolves it), and after the calls, its result.
 * A library call with no module ("package.Class.method [json args]") prints what it returned and the
 * events it brought, and "sleep [ms]" waits between calls. Last it prints each activity the app started and whether
 * MainActivity is finishing; after a call that ends the process (forceExitApp) nothing more is
 * printed, and Maven reports the exit code.
 * A view manager's name in place of a module's sends a command to its view (made at first use),
 * as JS does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Throwable {
    for (String permission : System.getProperty("grant", "").split(",")) {
      if (!permission.isBlank()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.trim());
    }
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
    for (String one : System.getProperty("call", "RNAppIcons.isSupported []").split(";\\s*(?=[A-Za-z][\\w.]*\\s*\\[)")) {
      String call = one.trim();
      int space = call.indexOf(' ');
      String method = space < 0 ? call : call.substring(0, space);
      String args = space < 0 ? "[]" : call.substring(space + 1);
      int seen = host.context.getJSCalls().size();
      if (method.equals("sleep")) {
        Thread.sleep(new JSONArray(args).getLong(0));
        continue;
      } else if (method.indexOf('.') < method.lastIndexOf('.')) {
        System.out.println("return " + host.callLibrary(method, args));
      } else {
        PromiseImpl promise = host.call(method, args);
        for (Intent next; (next = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
          System.out.println(next.getComponent() == null ? "asked " + next.getAction() // a screen the call started
              : "opened " + host.open(next).getClass().getName());
        }
        System.out.println(host.takesPromise(method) ? host.await(promise) : promise);
      }
      List<ReactContext.JSCall> events = host.context.getJSCalls();
      for (ReactContext.JSCall event : events.subList(seen, events.size())) System.out.println("event " + event);
    }
    for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
      System.out.println("started " + started.getComponent().getClassName());
    }
    if (host.activity.isFinishing()) System.out.println("activity finishing");
    if (screen != null) {
      System.out.println("finishing " + screen.isFinishing() + ", result " + shadowOf(screen).getResultCode());
    }
  }
}
