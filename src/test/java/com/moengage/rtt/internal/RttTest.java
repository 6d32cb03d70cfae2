/*
 * Runs the real-time trigger and push-amp modules of the SDK instance registered for BELNEVIO_APP
 * against a local MoEngageServer, with WorkManager work run synchronously. setUp gives the server
 * one campaign, a purchase with amount over 100. It points the instance's base URL at the server
 * and removes the per-instance RTT and push-amp objects so they are rebuilt against it. Tests move
 * the app to the foreground or background through activities or notifier events, then wait on the
 * instance's task handler with awaitTasks(). They then inspect the server's request log, shown
 * notifications, the campaign cache and WorkManager state.
 */
package com.moengage.rtt.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.notifier.appstate.AppState;
import com.moengage.core.internal.notifier.appstate.AppStateData;
import com.moengage.pushamp.internal.PushAmpController;
import com.moengage.pushamp.internal.PushAmpInstanceProvider;
import com.moengage.rtt.internal.repository.RttRepository;
import com.moengage.server.MoEngageServer;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * MoEngage real-time triggers and push-amp on the SDK instance that MainApplication initialises,
 * pointed at the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RttTest {
  /**
   * Every SDK call in the tests passes this id, and getSdkInstance must find an instance under it.
   */
  private static final String APP_ID = "BELNEVIO_APP";
  /**
   * 3,600,000 ms, one hour; the server's global delay, which the first test's last purchase falls
   * within.
   */
  private static final long GLOBAL_DELAY = 3_600_000L;

  private Application app;
  private MoEngageServer server;
  private SdkInstance sdk;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // A synchronous executor runs a worker on the calling thread as soon as TestDriver marks it
    // runnable, so its effects are visible on the next line.
    WorkManagerTestInitHelper.initializeTestWorkManager(app,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    server = new MoEngageServer(0, GLOBAL_DELAY);
    server.addCampaign(new JSONObject("{\"id\":\"c1\",\"event\":\"purchase\",\"condition\":{\"filters\":"
        + "[{\"name\":\"amount\",\"operator\":\"greater_than\",\"value\":100}]},"
        + "\"notification\":{\"title\":\"Thanks\",\"message\":\"You spent {{amount}}\"}}"));
    sdk = SdkInstanceManager.INSTANCE.getSdkInstance(APP_ID);
    // Set before the RTT and push-amp objects are rebuilt, so the ones created during the test
    // call this server.
    sdk.getInitConfig().setBaseUrl(server.url());
    // Other test classes of this JVM may have left per-instance objects behind.
    RttInstanceProvider.INSTANCE.removeInstance(APP_ID);
    PushAmpInstanceProvider.INSTANCE.removeInstance(APP_ID);
  }

  @After
  public void tearDown() {
    // Runs after every test; one test also stops the server early to make it unreachable.
    server.stop();
  }

  private List<Notification> notifications() {
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private void track(String event, String attributes) throws Exception {
    MoEngage.trackEvent(app, APP_ID, event, new JSONObject(attributes));
  }

  /** Waits for the work queued so far on the instance's task handler (the foreground's sync and fetch). */
  private void awaitTasks() throws Exception {
    FutureTask<Void> done = new FutureTask<>(() -> {}, null);
    sdk.getTaskHandler().submitRunnable(done);
    // Fails with a TimeoutException after 30 seconds instead of hanging the run.
    done.get(30, TimeUnit.SECONDS);
  }

  private int syncs() {
    // Counts only requests whose path is exactly "/v1/rtt/sync".
    return (int) server.getRequests().stream().filter("/v1/rtt/sync"::equals).count();
  }

  @Test
  public void trackedEventMatchingSyncedCampaignShowsItsNotificationWithinTheGlobalDelay() throws Exception {
    Robolectric.buildActivity(Activity.class).setup(); // the app comes to the foreground: campaigns sync
    awaitTasks();
    assertEquals(1, syncs());

    // Amount 50 fails the greater_than 100 filter, and "browse" is not the campaign's event, so
    // neither shows anything.
    track("purchase", "{\"amount\":50}");
    track("browse", "{\"amount\":500}");
    assertEquals(0, notifications().size());

    track("purchase", "{\"amount\":150}");
    assertEquals(1, notifications().size());
    assertEquals("Thanks", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    // The {{amount}} placeholder is filled from the event's attributes: 150 gives "You spent 150".
    assertEquals("You spent 150", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    track("purchase", "{\"amount\":200}"); // within the global delay
    assertEquals(1, notifications().size());
  }

  @Test
  public void goingToTheBackgroundSchedulesTheSyncWorkerWhichSyncsFromTheServer() throws Exception {
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    awaitTasks();
    // Added after the foreground sync, so this campaign can only arrive through the background
    // worker's sync.
    server.addCampaign(new JSONObject("{\"id\":\"c2\",\"event\":\"signup\",\"notification\":{\"title\":\"Welcome\"}}"));
    activity.stop();

    // Stopping the activity sends the app to the background, which enqueues the unique
    // RTT_BACKGROUND_DATA_SYNC_WORKER work item.
    List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RTT_BACKGROUND_DATA_SYNC_WORKER").get();
    assertEquals(1, work.size());
    assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
    // Meeting the constraints and the initial delay makes the worker run at once on the
    // synchronous executor, giving the second sync.
    driver.setAllConstraintsMet(work.get(0).getId());
    driver.setInitialDelayMet(work.get(0).getId());

    assertEquals(2, syncs());
    track("signup", "{}");
    assertEquals("Welcome", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void backgroundSyncLogsTheFailureAndReturnsWhenTheServerCannotBeReached() throws Exception {
    // With the server down, the sync runs on a daemon thread joined for up to ten seconds. A sync
    // that never returns fails the assertion without holding the JVM open.
    server.stop();
    Thread sync = new Thread(() -> BackgroundSyncManager.INSTANCE.onBackgroundSync(app));
    sync.setDaemon(true);
    sync.start();
    sync.join(10_000);
    assertFalse("the background sync still waits", sync.isAlive());
    // The failure must be logged at error level under "MoEngage_" + APP_ID and name
    // onBackgroundSync().
    assertTrue(ShadowLog.getLogsForTag("MoEngage_" + APP_ID).stream()
        .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("onBackgroundSync()")));
  }

  @Test
  public void stateObserverSyncsOnForegroundAndClearsOnLogoutDeletionAndDeInitialise() throws Exception {
    AppStateData foreground = new AppStateData(AppState.ON_FOREGROUND);
    sdk.getNotifier().notify(foreground);
    awaitTasks();
    RttRepository repository = RttInstanceProvider.INSTANCE.getRepositoryForInstance(app, sdk);
    // A foreground notification syncs the one server campaign into the repository cache.
    assertEquals(1, repository.getCache().getCampaigns().size());

    // Logout empties the cache, and the next foreground notification finds no campaigns, so it
    // syncs again.
    MoEngage.logoutUser(app, APP_ID);
    assertTrue(repository.getCache().getCampaigns().isEmpty());
    sdk.getNotifier().notify(foreground); // no campaigns kept: a sync is due again
    awaitTasks();
    assertEquals(2, syncs());
    assertEquals(1, repository.getCache().getCampaigns().size());

    // Deleting the user empties the cache as well.
    MoEngage.deleteUser(app, APP_ID);
    assertTrue(repository.getCache().getCampaigns().isEmpty());

    sdk.getNotifier().notify(foreground);
    awaitTasks();
    RttController controller = RttInstanceProvider.INSTANCE.getControllerForInstance(sdk);
    // deInitialise empties the cache and drops the controller, so the provider hands out a new one
    // afterwards.
    MoEngage.deInitialise(app, APP_ID, false);
    assertTrue(repository.getCache().getCampaigns().isEmpty());
    assertNotSame(controller, RttInstanceProvider.INSTANCE.getControllerForInstance(sdk));
    // Re-registers the instance so tests run later in this JVM can still look it up.
    SdkInstanceManager.INSTANCE.addInstance(sdk);
  }

  @Test
  public void conditionsAreEvaluatedAgainstEventAttributes() throws Exception {
    // Every case is checked against these attributes. "contains" matches "hong" inside "Hong
    // Kong", and "coupon" is absent.
    JSONObject attributes = new JSONObject("{\"amount\":150,\"city\":\"Hong Kong\",\"tier\":\"gold\"}");
    // Each row pairs a condition with its expected result. An empty condition is true. Filters are
    // combined with AND unless filter_operator is "or", and a filter may itself be a nested group.
    // A filter on a missing attribute is false for not_equal_to, while exists false on it is true.
    String[][] cases = {
        {"{}", "true"},
        {"{\"filters\":[{\"name\":\"amount\",\"operator\":\"greater_than\",\"value\":100},"
            + "{\"name\":\"city\",\"operator\":\"contains\",\"value\":\"hong\"}]}", "true"},
        {"{\"filters\":[{\"name\":\"amount\",\"operator\":\"less_than\",\"value\":100},"
            + "{\"name\":\"tier\",\"operator\":\"in\",\"value\":[\"gold\",\"silver\"]}]}", "false"},
        {"{\"filter_operator\":\"or\",\"filters\":[{\"name\":\"amount\",\"operator\":\"less_than\",\"value\":100},"
            + "{\"filters\":[{\"name\":\"tier\",\"operator\":\"equal_to\",\"value\":\"gold\"}]}]}", "true"},
        {"{\"filters\":[{\"name\":\"coupon\",\"operator\":\"not_equal_to\",\"value\":\"x\"}]}", "false"},
        {"{\"filters\":[{\"name\":\"coupon\",\"operator\":\"exists\",\"value\":false}]}", "true"},
    };
    for (String[] c : cases) {
      // The condition text is the assertion message, so a failure names its case.
      assertEquals(c[0], Boolean.parseBoolean(c[1]), UtilsKt.evaluateCondition(sdk, new JSONObject(c[0]), attributes));
    }
    // With the other evaluator switched on through remote config, case 2 must still be false.
    // finally restores the flag so later tests use the default evaluator.
    sdk.getRemoteConfig().getModuleStatus().getKmmModuleStatus().setConditionEvaluatorEnabled(true);
    try {
      assertFalse(UtilsKt.evaluateCondition(sdk, new JSONObject(cases[2][0]), attributes));
    } finally {
      sdk.getRemoteConfig().getModuleStatus().getKmmModuleStatus().setConditionEvaluatorEnabled(false);
    }
  }

  @Test
  public void pushAmpShowsMessagesSentSinceItsLastFetchOnForeground() throws Exception {
    // Queued on the server before the first fetch, so the first foreground shows it. A second
    // foreground fetches nothing new and adds no notification.
    server.queueMessage(new JSONObject("{\"title\":\"Sale\",\"message\":\"Half price today\"}"));
    AppStateData foreground = new AppStateData(AppState.ON_FOREGROUND);
    sdk.getNotifier().notify(foreground);
    awaitTasks();
    assertEquals(1, notifications().size());
    assertEquals("Sale", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    sdk.getNotifier().notify(foreground);
    awaitTasks();
    assertEquals(1, notifications().size());

    MoEngage.logoutUser(app, APP_ID); // the next fetch starts afresh
    sdk.getNotifier().notify(foreground);
    awaitTasks();
    // After logout the fetch starts over, so the same message is shown a second time.
    assertEquals(2, notifications().size());

    PushAmpController controller = PushAmpInstanceProvider.INSTANCE.getControllerForInstance(sdk);
    // deInitialise drops the push-amp controller and the provider builds a new one. The instance
    // is re-registered so later tests still find it.
    MoEngage.deInitialise(app, APP_ID, false);
    assertNotSame(controller, PushAmpInstanceProvider.INSTANCE.getControllerForInstance(sdk));
    SdkInstanceManager.INSTANCE.addInstance(sdk);
  }
}
