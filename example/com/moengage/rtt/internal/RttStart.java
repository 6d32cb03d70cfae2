/*
 * Runs one end-to-end pass inside a single JUnit test. WorkManager is set up first with a
 * synchronous executor, then MoEngageServer is started on the port of the app's base URL and
 * seeded with a campaign and a message. The activity lifecycle and the tracked events then drive
 * the SDK, and each step prints the server's recorded requests or the notifications posted on the
 * shadow NotificationManager. The helper shown prints only the notifications from a given index
 * on, so each step lists only what it added. The server is stopped in the finally block whatever
 * fails.
 */
package com.moengage.rtt.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.belnevio.R;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.server.MoEngageServer;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MoEngage real-time triggers and push-amp as the app runs them: starts the server stand-in where
 * the app's setting moengage_base_url points, gives it a trigger campaign (system property
 * "campaign") and a push-amp message ("message"), brings the app to the foreground (campaigns sync,
 * push-amp messages show, on the instance's task handler, which it waits for), tracks the events of "events" ([[name, {attributes}], ...]) printing
 * the notifications each brings, then sends the app to the background and runs the scheduled sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RttStart {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String appId = app.getString(R.string.moengage_app_id);
    // This must come before anything reaches WorkManager; the SynchronousExecutor runs work on the
    // calling thread once the TestDriver releases it.
    WorkManagerTestInitHelper.initializeTestWorkManager(app,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    // The port is read from the app's own base URL so the SDK's requests reach this server;
    // Uri.getPort gives -1 when the URL names no port.
    MoEngageServer server = new MoEngageServer(Uri.parse(app.getString(R.string.moengage_base_url)).getPort(), 60_000L);
    server.addCampaign(new JSONObject(System.getProperty("campaign", "{\"id\":\"c1\",\"event\":\"purchase\","
        + "\"condition\":{\"filters\":[{\"name\":\"amount\",\"operator\":\"greater_than\",\"value\":100}]},"
        + "\"notification\":{\"title\":\"Thanks\",\"message\":\"You spent {{amount}}\"}}")));
    server.queueMessage(new JSONObject(System.getProperty("message", "{\"title\":\"Sale\",\"message\":\"Half price today\"}")));
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    try {
      ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
      // get blocks until the task handler reaches this no-op, and after 30 seconds it throws
      // TimeoutException rather than hanging.
      FutureTask<Void> synced = new FutureTask<>(() -> {}, null); // queued after the foreground's sync and fetch
      SdkInstanceManager.INSTANCE.getSdkInstance(appId).getTaskHandler().submitRunnable(synced);
      synced.get(30, TimeUnit.SECONDS);
      // Index 0 lists every notification so far, that is, those the foreground step posted.
      System.out.println("foreground: server got " + server.getRequests() + ", " + shown(manager, 0));
      JSONArray events = new JSONArray(System.getProperty("events",
          "[[\"purchase\",{\"amount\":50}],[\"browse\",{}],[\"purchase\",{\"amount\":150}],[\"purchase\",{\"amount\":300}]]"));
      for (int i = 0; i < events.length(); i++) {
        // The count is taken before each event so that shown lists only the notifications that
        // event added.
        int before = shadowOf(manager).getAllNotifications().size();
        // Each entry must be a two-element array, a name string and then an attributes object, or
        // the getters throw JSONException.
        MoEngage.trackEvent(app, appId, events.getJSONArray(i).getString(0), events.getJSONArray(i).getJSONObject(1));
        System.out.println("event " + events.getJSONArray(i) + ": " + shown(manager, before));
      }
      activity.stop();
      // The unique work name is looked up after stop, and work.get(0) below throws if nothing was
      // scheduled under it.
      List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RTT_BACKGROUND_DATA_SYNC_WORKER").get();
      System.out.println("background: scheduled " + work);
      // This remembers how many requests came before, so the last line prints only what the worker
      // sent.
      int requests = server.getRequests().size();
      TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
      // Both the constraints and the initial delay are released, so the worker runs on this thread
      // before the next line.
      driver.setAllConstraintsMet(work.get(0).getId());
      driver.setInitialDelayMet(work.get(0).getId());
      System.out.println("sync worker ran: server got " + server.getRequests().subList(requests, server.getRequests().size()));
    } finally {
      // Stopping in finally frees the server even when a step above throws.
      server.stop();
    }
  }

  /**
   * This uses subList(from, size), so from 0 lists all notifications; with 3 notifications and
   * from 2, only the third is printed, as "title: text".
   */
  private static String shown(NotificationManager manager, int from) {
    StringBuilder text = new StringBuilder("notifications shown [");
    List<Notification> all = shadowOf(manager).getAllNotifications();
    for (Notification n : all.subList(from, all.size())) {
      text.append(" \"").append(n.extras.getString(Notification.EXTRA_TITLE)).append(": ")
          .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
    }
    return text.append(" ]").toString();
  }
}
