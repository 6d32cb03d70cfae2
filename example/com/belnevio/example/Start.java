package com.belnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric and makes the one call given in the system property
 * "call" ("Module.method [json args]"), then prints how the promise settled, each JS event, each
 * activity started and whether the current one is finishing. A call that ends the process
 * (forceExitApp) prints the activity's state as the process exits; Maven then reports the exit code.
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
    Thread onExit = new Thread(() -> System.out.println("process exit, activity finishing: " + host.activity.isFinishing()));
    Runtime.getRuntime().addShutdownHook(onExit);
    System.out.println(host.call(method, args));
    Runtime.getRuntime().removeShutdownHook(onExit);
    for (ReactContext.JSCall event : host.context.getJSCalls()) System.out.println("event " + event);
    for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
      System.out.println("started " + started.getComponent().getClassName());
    }
    if (host.activity.isFinishing()) System.out.println("activity finishing");
  }
}
