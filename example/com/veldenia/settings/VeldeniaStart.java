/*
 * Exercises the veldenia helpers under Robolectric and prints each outcome. Each of the three
 * encryptors generates a key, round-trips a 300000-byte text, then decrypts a copy with one bit
 * flipped. Fragments are shown one at a time in the RecognizerHost activity's content container:
 * show() replaces the container's contents and top() reads it back. The About screen's rows are
 * listed, row 3 is opened and popped, and row 4 opens the EULA, which is scrolled to its end and
 * accepted. The camera preview screen, a camera2 open through Camera2Factory, and EchoService
 * handling one ECHO intent follow.
 */
package com.veldenia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.veldenia.encryptor.AesEncryptor;
import com.veldenia.encryptor.KeystoreAesEncryptor;
import com.veldenia.encryptor.KeystoreWrappedAesEncryptor;
import com.veldenia.encryptor.SimpleAesEncryptor;
import com.veldenia.service.ActionService;
import com.veldenia.smma.RecognizerHost;
import com.veldenia.video.Camera2Factory;
import com.veldenia.video.CameraFragment;
import com.veldenia.video.CameraPreview;
import com.veldenia.widget.ScrollViewExt;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The veldenia helpers' example: the three encryptors (key, round trip over several chunks, a
 * tampered byte), the About screen and the Legal and EULA screens its rows open, accepting the
 * EULA, the camera preview screen on the front camera, Camera2Factory opening the front camera,
 * and an ActionService subclass handling one action.
 */
@RunWith(RobolectricTestRunner.class)
public class VeldeniaStart {
  /** An ActionService as a caller writes one: ECHO puts the intent's text in handled. */
  public static class EchoService extends ActionService {
    /**
     * The intent action this service maps to its handler.
     */
    public static final String ECHO = "com.veldenia.example.ECHO";
    /**
     * Static and thread-safe: the handler adds to it on the service's handler looper while the
     * test reads it. startService clears it before each start.
     */
    public static final List<String> handled = new CopyOnWriteArrayList<>();

    public EchoService() {
      super("EchoService");
      // The ECHO handler stores the intent's "text" extra, which is null when that extra is
      // absent.
      _actionMap.put(ECHO, intent -> handled.add(intent.getStringExtra("text")));
    }
  }

  @Test
  public void start() throws Exception {
    RecognizerHost host = new RecognizerHost();
    byte[] plain = plain(300_000);
    for (AesEncryptor encryptor : encryptors(host.activity)) {
      System.out.print(encryptor.getClass().getSimpleName() + ": supported " + encryptor.isSupported()
          + ", key before " + encryptor.hasKey());
      // hasKey is printed before and after, showing what generateKey changed.
      encryptor.generateKey(host.activity);
      byte[] sealed = encryptor.encrypt(plain);
      // The sealed length is printed next to the plain length, and decrypting the sealed bytes
      // must give back an array equal to plain.
      System.out.print(", key after " + encryptor.hasKey() + ", " + plain.length + " bytes -> " + sealed.length
          + ", back equal " + Arrays.equals(plain, encryptor.decrypt(sealed)));
      // Flips the lowest bit of the middle byte; for 300000 sealed bytes that is index 150000. The
      // decrypt that follows either returns or throws, and both outcomes are printed.
      sealed[sealed.length / 2] ^= 1;
      try {
        encryptor.decrypt(sealed);
        System.out.println(", tampered: decrypted");
      } catch (Exception e) {
        System.out.println(", tampered: " + e.getClass().getSimpleName() + " (" + e.getCause() + ")");
      }
    }

    AboutFragment about = show(host, new AboutFragment());
    ListView list = about.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      System.out.println("about row " + i + ": " + row(list, i).replace("\n", " | "));
    }
    // Row 3's screen is popped before row 4 is clicked, so About is back on top and click() can
    // read its list.
    System.out.println("legal row opens " + click(host, about, 3).getClass().getSimpleName());
    host.activity.getSupportFragmentManager().popBackStackImmediate();
    EulaFragment eula = (EulaFragment) click(host, about, 4);
    System.out.println("EULA row opens " + eula.getClass().getSimpleName() + ", accept enabled " + acceptEnabled(eula));
    // The accept button's enabled state is printed before and after the scroll.
    scrollToEnd(eula);
    System.out.println("scrolled to the end: accept enabled " + acceptEnabled(eula));
    eula.getView().findViewById(com.veldenia.vvutils.R$id.accept_btn).performClick();
    // Runs the transaction the accept click queued, so top() shows the screen that is left.
    host.activity.getSupportFragmentManager().executePendingTransactions();
    System.out.println("accepted: hasAcceptedEula " + EulaFragment.hasAcceptedEula(host.activity)
        + ", back on " + top(host).getClass().getSimpleName());

    CameraFragment camera = show(host, new CameraFragment());
    CameraPreview preview = camera.getView().findViewById(com.veldenia.vvutils.R.id.camera_view);
    // Waits until the preview has opened its camera before its parameters are read.
    RecognizerHost.await(() -> preview.getCamera() != null);
    android.hardware.Camera.Size size = preview.getCamera().getParameters().getPreviewSize();
    // Facing value 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
    System.out.println("camera screen: facing " + (camera.getCameraFacing() == 1 ? "front" : "back")
        + ", preview " + size.width + "x" + size.height);

    Camera2Factory.CameraInstance camera2 = openCamera2(host.activity);
    System.out.println("camera2: camera " + camera2.cameraId + " opened " + (camera2.camera != null)
        + ", preview session " + (camera2.captureSession != null));

    System.out.println("action service handled " + startService(EchoService.ECHO, "hello"));
  }

  /** A text of n bytes. */
  public static byte[] plain(int n) {
    byte[] data = new byte[n];
    // Adds (i / 20) % 7 to the phrase's character, so each 20-byte run shifts. For example, i = 25
    // gives 'u' + 1 = 'v'. The pattern repeats every 140 bytes.
    for (int i = 0; i < n; i++) data[i] = (byte) ("the quick brown fox ".charAt(i % 20) + i / 20 % 7);
    return data;
  }

  /** The three encryptors, keys kept in the app's files dir and the (stand-in) Android key store. */
  public static List<AesEncryptor> encryptors(Context context) {
    File dir = context.getFilesDir();
    // Distinct key names keep the three encryptors' keys apart in the same files directory.
    return new ArrayList<>(Arrays.asList(new SimpleAesEncryptor("simple", dir),
        new KeystoreAesEncryptor("keystore", dir), new KeystoreWrappedAesEncryptor("wrapped", dir)));
  }

  public static <F extends Fragment> F show(RecognizerHost host, F fragment) {
    // commitNow runs synchronously, and the idle then runs work the fragment posted to the main
    // looper.
    host.activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    return fragment;
  }

  public static Fragment top(RecognizerHost host) {
    return host.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
  }

  /** The row's title and text. */
  public static String row(ListView list, int position) {
    // A null convertView makes the adapter build a fresh row view, which must hold text1 and text2
    // TextViews.
    android.view.View view = list.getAdapter().getView(position, null, list);
    return ((TextView) view.findViewById(android.R.id.text1)).getText() + ": "
        + ((TextView) view.findViewById(android.R.id.text2)).getText();
  }

  /** Clicks the About screen's row and returns the screen shown then. */
  public static Fragment click(RecognizerHost host, AboutFragment about, int position) {
    ListView list = about.getView().findViewById(android.R.id.list);
    // The item id passed is the position itself.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    host.activity.getSupportFragmentManager().executePendingTransactions();
    return top(host);
  }

  public static boolean acceptEnabled(EulaFragment eula) {
    return eula.getView().findViewById(com.veldenia.vvutils.R$id.accept_btn).isEnabled();
  }

  /** Lays out the EULA's text (the app's, longer than the screen) and scrolls to its end. */
  public static void scrollToEnd(EulaFragment eula) {
    ScrollViewExt scroll = eula.getView().findViewById(com.veldenia.vvutils.R$id.about_app_message_scr);
    TextView text = (TextView) scroll.getChildAt(0);
    // Idles so the EULA text is laid out before its line count and heights are read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("EULA text \"" + text.getText().toString().split("\n")[0].trim() + " ...\", " + text.getLineCount()
        + " lines, " + text.getBottom() + " px high in a view of " + scroll.getHeight());
    // Scrolls so the child's bottom meets the view's bottom. A child bottom of 3000 px in an 800
    // px view gives y = 2200.
    scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
  }

  /** The device's front camera through camera2, with a texture surface for the preview. */
  public static Camera2Factory.CameraInstance openCamera2(Context context) {
    CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    // The front camera's characteristics: front lens, sensor orientation 270, and one 1280x720
    // output size. It is registered under id "1".
    CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
    shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
    shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
        .newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
    shadowOf(cameras).addCamera("1", front);
    Camera2Factory.CameraInstance camera = new Camera2Factory.CameraInstance();
    // Camera callbacks are posted to the main looper, which is idled at the end.
    camera.cameraHandler = new Handler(Looper.getMainLooper());
    camera.surfaces.add(new Surface(new SurfaceTexture(0)));
    // Reads the camera information before openCamera uses it.
    Camera2Factory.getCameraInfo(camera, context);
    Camera2Factory.openCamera(camera);
    shadowOf(Looper.getMainLooper()).idle();
    return camera;
  }

  /** Starts EchoService with an intent of this action and text; returns what it handled. */
  public static List<String> startService(String action, String text) {
    EchoService.handled.clear();
    Intent intent = new Intent(action).putExtra("text", text);
    // create() then startCommand with flags 0 and start id 1 delivers the intent to the service.
    EchoService service = Robolectric.buildService(EchoService.class, intent).create().startCommand(0, 1).get();
    // Idles the service's handler looper at most 200 times, stopping once the handler has stored
    // something.
    for (int i = 0; i < 200 && EchoService.handled.isEmpty(); i++) {
      shadowOf(service.getHandler().getLooper()).idle();
    }
    // Returns the shared static list itself, which the next startService clears.
    return EchoService.handled;
  }
}
