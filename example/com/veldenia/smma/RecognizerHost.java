package com.veldenia.smma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.veldenia.fragment.FinishableFragment;
import com.veldenia.smma.fragment.RecognizerFragment;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.ImageDataProvider;
import com.veldenia.smma.session.state.Running;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.video.CameraPreview;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hosts the recognizer screens in a FragmentActivity under Robolectric: the device has a front
 * camera and the user granted it; the host makes the camera's NV21 frames itself and hands them to
 * the screen's camera data provider, as the camera would.
 */
public class RecognizerHost {
  /** The activity the screens live in; it hears when a screen finishes. */
  public static class HostActivity extends FragmentActivity implements FinishableFragment.FragmentEventListener {
    public final List<FinishableFragment> finished = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      setTheme(com.belnevio.R.style.Theme_AppCompat_Light);
      super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentFinished(FinishableFragment fragment) {
      finished.add(fragment);
    }
  }

  public final HostActivity activity;
  public final List<Intent> results = new ArrayList<>();
  final Random noise = new Random(7);
  int frameIndex;

  public RecognizerHost() {
    // The code runs on this machine's CPU, not on the ARM that Robolectric's Build names.
    String arch = System.getProperty("os.arch");
    ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", arch.contains("aarch64") ? "arm64-v8a" : "x86_64");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    ShadowCamera.addCameraInfo(0, front);
    androidkeystore.AndroidKeyStoreProvider.install(); // the platform's key store, there from the process's start
    activity = Robolectric.buildActivity(HostActivity.class).setup().get();
  }

  /** Shows the screen and waits until its session runs; the screen's result broadcasts are kept. */
  public <F extends RecognizerFragment<?, ?>> F show(F screen) {
    results.clear();
    LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        results.add(intent);
      }
    }, new IntentFilter(screen.getParams().getBroadcastName()));
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
    await(() -> screen.getRecognitionSession() == null || screen.getRecognitionSession().getCurrentState() instanceof Running
        || screen.getRecognitionSession().getCurrentState() instanceof Stopped);
    return screen;
  }

  /** Hands count frames of the face to the screen's camera provider, 100 ms apart, while it runs. */
  public void feed(RecognizerFragment<?, ?> screen, int face, int count, boolean live) {
    feed(screen, face, count, live, 0);
  }

  /** The same, waiting realMs of wall-clock time (frame timestamps) after each frame. */
  public void feed(RecognizerFragment<?, ?> screen, int face, int count, boolean live, long realMs) {
    CameraPreview preview = screen.getView().findViewById(com.veldenia.vvutils.R.id.camera_view);
    for (int i = 0; i < count && screen.getRecognitionSession() != null; i++) {
      if (!feed(screen.getRecognitionSession(), preview, face, live, realMs)) return;
    }
  }

  /** Hands one frame to a running session's camera provider; false when the session is not running. */
  public boolean feed(RecognizerSession session, CameraPreview preview, int face, boolean live, long realMs) {
    if (!(session.getCurrentState() instanceof Running)) return false;
    await(() -> preview.getCamera() != null); // the camera delivers frames once it is open
    Camera.Size size = preview.getCamera().getParameters().getPreviewSize();
    ((ImageDataProvider) session.getDataProviders().get(0)).onPreviewFrame(frame(size.width, size.height, face, live), null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    sleep(realMs);
    return true;
  }

  /** Waits until the screen's session has ended and returns its result broadcast. */
  public Intent finish(RecognizerFragment<?, ?> screen) {
    await(() -> !results.isEmpty());
    return results.get(results.size() - 1);
  }

  public static RecognizerSessionResult result(Intent broadcast) {
    return broadcast.getParcelableExtra(RecognizerSessionResult.FIELD_NAME);
  }

  public static void await(BooleanSupplier condition) {
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      sleep(10);
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A width x height NV21 frame of a face on a grey background. Faces differ in their shape, eyes
   * and mouth; a live face moves a little and the sensor adds noise, a still photo does neither.
   */
  public byte[] frame(int width, int height, int face, boolean live) {
    int t = frameIndex++;
    byte[] nv21 = new byte[width * height * 3 / 2];
    double jx = live ? 0.02 * Math.sin(t * 1.3) : 0, jy = live ? 0.015 * Math.cos(t * 0.9) : 0;
    double cx = 0.5 + jx, cy = 0.5 + jy;
    double rx = face == 0 ? 0.22 : 0.3, ry = face == 0 ? 0.36 : 0.3;
    double eyeY = face == 0 ? -0.12 : 0.02, eyeX = face == 0 ? 0.09 : 0.15, mouthY = face == 0 ? 0.18 : 0.2;
    int skin = face == 0 ? 200 : 160;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        double u = (double) x / width - cx, v = (double) y / height - cy;
        int value = 90;
        if ((u * u) / (rx * rx) + (v * v) / (ry * ry) <= 1) {
          value = skin;
          boolean eye = Math.hypot(Math.abs(u) - eyeX, v - eyeY) < 0.035;
          boolean mouth = Math.abs(v - mouthY) < 0.025 && Math.abs(u) < (face == 0 ? 0.08 : 0.14);
          if (eye || mouth) value = 40;
          if (face != 0 && v < -0.15) value = 60;
        }
        if (live) value += noise.nextInt(9) - 4;
        nv21[y * width + x] = (byte) Math.max(0, Math.min(255, value));
      }
    }
    java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
    return nv21;
  }
}
