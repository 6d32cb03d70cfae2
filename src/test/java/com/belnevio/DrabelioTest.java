/*
 * Runs the face scan screens under Robolectric, feeding camera frames from image files named in
 * the camera.frames system property. Time moves forward by idling the main looper. start launches
 * the scan through Drabelio.startSdk with a JSON config, keeps the promise and opens the activity
 * that was started. Each test then checks the screen, the dialogs and how the promise settles,
 * where a null state means the promise is still pending.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.alipay.zoloz.zface.group.ZFaceGroupActivity;
import com.alipay.zoloz.zface.ui.GarfieldActivity;
import com.alipay.zoloz.zface.ui.GarfieldDialog;
import com.belnevio.example.Host;
import com.drabelio.builder.R;
import com.facebook.react.bridge.PromiseImpl;
import java.io.File;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrabelioTest {
  private Host host;

  @Before
  public void setUp() {
    // The camera permission is granted before the Host is built, so it already holds when the scan
    // starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    host = new Host();
  }

  @After
  public void tearDown() {
    // Clears the frames so one test's files do not feed the next test.
    System.clearProperty("camera.frames");
  }

  private static void frames(String... names) {
    StringBuilder paths = new StringBuilder();
    // Builds a comma-separated list of absolute paths, leaving a trailing comma after the last
    // one.
    for (String name : names) paths.append(new File("example/frames/" + name).getAbsolutePath()).append(',');
    System.setProperty("camera.frames", paths.toString());
  }

  private Activity start(String config) throws Throwable {
    // JSONObject.quote turns the config into a JSON string literal, so it reaches startSdk as one
    // string argument next to the other three.
    PromiseImpl promise = host.call("Drabelio.startSdk", "[" + JSONObject.quote(config) + ", \"en\", \"key\", \"cfg.json\"]");
    // Kept in a field so that a test calling start twice reads the promise of the latest run.
    this.promise = promise;
    return host.open(shadowOf(host.activity).getNextStartedActivity());
  }

  private PromiseImpl promise;

  private static void idle(long ms) {
    // Advances the main looper's clock and runs any tasks posted within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void metaInfoDescribesTheDevice() throws Throwable {
    JSONObject meta = new JSONObject((String) host.call("Drabelio.getMetaInfo", "[]").getValue());
    assertEquals(35, meta.getInt("sdkInt"));
    assertEquals("com.belnevio", meta.getString("appName"));
  }

  @Test
  public void aHeldFaceThatTheServerAcceptsResolvesItsCode() throws Throwable {
    frames("empty.pgm", "face.pgm");
    Activity screen = start("{}");
    assertTrue(screen instanceof GarfieldActivity);
    // An empty frame, then a face frame, must settle the promise as ACCEPTED within 3 s and finish
    // the screen.
    idle(3000);
    assertEquals("resolve", promise.getState());
    assertEquals("ACCEPTED", promise.getValue());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void aFaceTheServerRefusesIsScannedAgainThenRejected() throws Throwable {
    frames("dim.pgm");
    start("{}");
    // The promise is still pending at 600 ms and rejects with FACE_UNCLEAR within the next 3 s.
    idle(600);
    assertNull(promise.getState());
    idle(3000);
    assertEquals("FACE_UNCLEAR", promise.getCode());
  }

  @Test
  public void timeoutShowsTheShakingDialogWhoseButtonsRetryOrQuit() throws Throwable {
    Activity screen = start("{\"coll\":{\"time\":2,\"lift_phone_start_time\":1000,\"quit_button_start_time\":1000}}");
    View back = screen.findViewById(R.id.garfield_back_btn);
    // With no frames set, the back button is visible by 1100 ms, but no dialog shows yet.
    idle(1100);
    assertEquals(View.VISIBLE, back.getVisibility());
    assertNull(ShadowDialog.getLatestDialog());
    // By 2100 ms the timeout dialog is up and the main layout is hidden.
    idle(1000);
    GarfieldDialog dialog = (GarfieldDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.garfield_layout_all_view).getVisibility());
    assertEquals(screen.getString(R.string.zface_timeout_title),
        ((TextView) dialog.findViewById(R.id.dialog_content_title)).getText().toString());
    View shake = dialog.findViewById(R.id.face_shake);
    assertTrue(shadowOf(shake).getAnimations().isEmpty());
    // The shake animation starts only after a further 300 ms, and the shake view holds a single
    // child.
    idle(300);
    assertEquals(1, shadowOf(shake).getAnimations().size());
    assertEquals(1, ((ViewGroup) shake).getChildCount());

    // Frames are set before the retry, so the resumed scan finds a face and resolves ACCEPTED.
    frames("face.pgm");
    ((Button) dialog.findViewById(R.id.dialog_btn_confirm)).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.garfield_layout_all_view).getVisibility());
    idle(3000);
    assertEquals("ACCEPTED", promise.getValue());

    // With the frames cleared, the second run has nothing to detect. With time 1, its dialog is up
    // by 1100 ms, and cancel rejects with TIMEOUT.
    System.clearProperty("camera.frames");
    start("{\"coll\":{\"time\":1}}");
    idle(1100);
    ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel)).performClick();
    assertEquals("TIMEOUT", promise.getCode());
  }

  @Test
  public void backQuitsTheScan() throws Throwable {
    Activity screen = start("{}");
    screen.onBackPressed();
    assertEquals("USER_QUIT", promise.getCode());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void colourRunShowsEachColourZoomsByDistanceAndResolves() throws Throwable {
    frames("far.pgm", "face.pgm");
    Activity screen = start("{\"colors\":[\"#FF0000\",\"#00FF00\"]}");
    // A colors list opens the group screen instead of the single-face screen.
    assertTrue(screen instanceof ZFaceGroupActivity);
    View surface = screen.findViewById(R.id.zface_surface_view);
    View background = screen.findViewById(R.id.full_bg);
    // The surface starts at scale 1.05, is 1.1 at 150 ms, and is back to 1.05 at 250 ms.
    assertEquals(1.05f, surface.getScaleX(), 0);
    idle(150);
    assertEquals(1.1f, surface.getScaleX(), 0);
    idle(100);
    assertEquals(1.05f, surface.getScaleX(), 0);
    idle(100);
    // Each color then shows for 100 ms in list order. The promise stays pending through the last
    // color, and the background turns white as it resolves.
    assertEquals(Color.RED, ((ColorDrawable) background.getBackground()).getColor());
    idle(100);
    assertEquals(Color.GREEN, ((ColorDrawable) background.getBackground()).getColor());
    assertNull(promise.getState());
    idle(100);
    assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
    assertEquals("ACCEPTED", promise.getValue());
  }

  @Test
  public void colourRunStartsAgainWhenTheFaceGoesAndAnEmptyFrameZoomsOut() throws Throwable {
    frames("empty.pgm", "face.pgm", "face.pgm", "face.pgm", "empty.pgm");
    Activity screen = start("{\"colors\":[\"#FF0000\",\"#00FF00\"]}");
    View background = screen.findViewById(R.id.full_bg);
    idle(150);
    // With an empty first frame, the surface stays at scale 1.
    assertEquals(1f, screen.findViewById(R.id.zface_surface_view).getScaleX(), 0);
    idle(300);
    assertEquals(Color.RED, ((ColorDrawable) background.getBackground()).getColor());
    idle(100);
    assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
    // Even a full second after the white background, the promise is still pending.
    idle(1000);
    assertNull(promise.getState());
  }
}
