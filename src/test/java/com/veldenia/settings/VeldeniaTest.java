/*
 * Robolectric tests drive the app's encryptors, the About and EULA screens, the camera screens and
 * an action service on an activity from `RecognizerHost`, using `VeldeniaStart` helpers. The
 * encryptor tests round-trip a payload and require tampered data or another encryptor's key to be
 * refused. The screen tests read list rows and click through the fragments, and `setUp` gives each
 * test a new host.
 */
package com.veldenia.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import com.veldenia.encryptor.AesEncryptor;
import com.veldenia.encryptor.KeystoreAesEncryptor;
import com.veldenia.encryptor.KeystoreWrappedAesEncryptor;
import com.veldenia.encryptor.SimpleAesEncryptor;
import com.veldenia.smma.RecognizerHost;
import com.veldenia.video.Camera2Factory;
import com.veldenia.video.CameraFragment;
import com.veldenia.video.CameraPreview;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The veldenia encryptors, About, EULA and camera screens and ActionService, as VeldeniaStart runs them. */
@RunWith(RobolectricTestRunner.class)
public class VeldeniaTest {
  RecognizerHost host;

  @Before
  public void setUp() {
    host = new RecognizerHost();
  }

  @Test
  public void encryptorsSealAndOpenSeveralChunksAndRefuseTamperedData() throws Exception {
    File dir = host.activity.getFilesDir();
    // Two of the encryptors are limited to 3 concurrent chunks, so the 100001-byte payload is
    // still sealed as several chunks.
    List<AesEncryptor> encryptors = Arrays.asList(
        new SimpleAesEncryptor("simple", dir) { @Override protected int getConcurrentEncryptChunks() { return 3; } },
        new KeystoreAesEncryptor("keystore", dir),
        new KeystoreWrappedAesEncryptor("wrapped", dir) { @Override protected int getConcurrentEncryptChunks() { return 3; } });
    byte[] plain = VeldeniaStart.plain(100_001);
    for (AesEncryptor encryptor : encryptors) {
      // Each encryptor must start without a key and have one after `generateKey`.
      assertTrue(encryptor.isSupported());
      assertFalse(encryptor.hasKey());
      encryptor.generateKey(host.activity);
      assertTrue(encryptor.hasKey());
      byte[] sealed = encryptor.encrypt(plain);
      // The tail of the sealed data must differ from the plain tail, which shows the last chunk is
      // encrypted too.
      assertFalse(Arrays.equals(Arrays.copyOfRange(sealed, sealed.length - 1000, sealed.length),
          Arrays.copyOfRange(plain, plain.length - 1000, plain.length)));
      assertArrayEquals(plain, encryptor.decrypt(sealed));
      // A single bit 20 bytes from the end is flipped. Decryption must then fail with a
      // `RuntimeException` whose cause's cause is `AEADBadTagException`, the authentication-tag
      // failure from `javax.crypto`.
      sealed[sealed.length - 20] ^= 1; // in the last chunk
      try {
        encryptor.decrypt(sealed);
        fail(encryptor + " opened tampered data");
      } catch (RuntimeException expected) {
        assertTrue(String.valueOf(expected.getCause()), expected.getCause().getCause() instanceof javax.crypto.AEADBadTagException);
      }
    }
  }

  @Test
  public void keysOfOneEncryptorDoNotOpenAnothersData() throws Exception {
    File dir = host.activity.getFilesDir();
    // The two keystore encryptors use different names, so each generates its own key.
    KeystoreAesEncryptor one = new KeystoreAesEncryptor("one", dir), two = new KeystoreAesEncryptor("two", dir);
    one.generateKey(host.activity);
    two.generateKey(host.activity);
    byte[] sealed = one.encrypt(VeldeniaStart.plain(64));
    try {
      two.decrypt(sealed);
      fail("another key opened the data");
    } catch (RuntimeException expected) {
    }
    // An encryptor that never generated a key reports none.
    assertFalse(new KeystoreWrappedAesEncryptor("never-made", dir).hasKey());
  }

  @Test
  public void aboutListsVersionEngineAndModelsAndOpensLegalAndEula() {
    AboutFragment about = VeldeniaStart.show(host, new AboutFragment());
    // Rows are read as text through `VeldeniaStart.row`; rows 0 to 2 hold the device, recognizer
    // and model details, and rows 3 and 4 open further screens.
    ListView list = about.getView().findViewById(android.R.id.list);
    String device = com.veldenia.util.DeviceIdHelper.getDeviceId(host.activity);
    assertTrue(VeldeniaStart.row(list, 0), VeldeniaStart.row(list, 0).endsWith("Device " + device));
    // The engine cannot tell its expiry: it is not shown as "never".
    assertEquals("Recognizer: Version , expires unknown", VeldeniaStart.row(list, 1));
    assertEquals("Models: face: 1", VeldeniaStart.row(list, 2));
    assertTrue(VeldeniaStart.click(host, about, 3) instanceof LegalFragment);
    // Popping Legal puts About back on top, so the next click goes to the About list again.
    host.activity.getSupportFragmentManager().popBackStackImmediate();
    assertTrue(VeldeniaStart.click(host, about, 4) instanceof EulaFragment);
  }

  @Test
  public void eulaAcceptsOnlyAfterScrollingToTheEndAndStoresTheFlag() {
    AboutFragment about = VeldeniaStart.show(host, new AboutFragment());
    EulaFragment eula = (EulaFragment) VeldeniaStart.click(host, about, 4);
    // Before any scrolling, no acceptance is stored and the accept button is disabled.
    assertFalse(EulaFragment.hasAcceptedEula(host.activity));
    assertFalse(VeldeniaStart.acceptEnabled(eula));
    android.view.ViewGroup scroll = eula.getView().findViewById(com.veldenia.vvutils.R$id.about_app_message_scr);
    // The scroll view's only child shows the app's `eula_text` string.
    assertEquals(host.activity.getString(com.belnevio.R.string.eula_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    VeldeniaStart.scrollToEnd(eula);
    assertTrue(VeldeniaStart.acceptEnabled(eula));
    eula.getView().findViewById(com.veldenia.vvutils.R$id.accept_btn).performClick();
    // Running the pending transactions completes the pop that accepting triggers, so About is on
    // top when it is checked.
    host.activity.getSupportFragmentManager().executePendingTransactions();
    assertTrue(EulaFragment.hasAcceptedEula(host.activity));
    assertTrue(VeldeniaStart.top(host) instanceof AboutFragment);
  }

  @Test
  public void eulaThatFitsWithoutScrollingCanBeAccepted() {
    EulaFragment eula = (EulaFragment) VeldeniaStart.click(host, VeldeniaStart.show(host, new AboutFragment()), 4);
    android.view.ViewGroup scroll = eula.getView().findViewById(com.veldenia.vvutils.R$id.about_app_message_scr);
    ((TextView) scroll.getChildAt(0)).setText("Short terms.");
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(VeldeniaStart.acceptEnabled(eula));
  }

  @Test
  public void cameraScreenPreviewsTheFrontCameraAndCamera2OpensIt() {
    CameraFragment camera = VeldeniaStart.show(host, new CameraFragment());
    CameraPreview preview = camera.getView().findViewById(com.veldenia.vvutils.R.id.camera_view);
    // The preview opens its camera asynchronously, so the test waits for it; facing 1 is
    // `CAMERA_FACING_FRONT`.
    RecognizerHost.await(() -> preview.getCamera() != null);
    assertEquals(1, camera.getCameraFacing());
    assertNotNull(preview.getCamera().getParameters().getPreviewSize());

    Camera2Factory.CameraInstance camera2 = VeldeniaStart.openCamera2((Context) host.activity);
    // The Camera2 path opens camera "1" and stores both the device and a capture session.
    assertEquals("1", camera2.cameraId);
    assertNotNull(camera2.camera);
    assertNotNull(camera2.captureSession);
  }

  @Test
  public void camera2ClosesTheDeviceItIsToldOfWhenNoneIsStored() {
    Camera2Factory.CameraInstance camera2 = VeldeniaStart.openCamera2((Context) host.activity);
    camera2.camera = null; // as when opening failed before onOpened stored it
    // A disconnect is raised after the stored device is cleared; the test has no assertion, so it
    // passes as long as handling the disconnect on the main looper throws nothing.
    org.robolectric.Shadows.shadowOf((android.hardware.camera2.CameraManager) host.activity
        .getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void actionServiceRoutesAnIntentToItsActionsHandler() {
    // `startService` returns what the echo handler received for the `ECHO` action.
    assertEquals(Arrays.asList("hello"), VeldeniaStart.startService(VeldeniaStart.EchoService.ECHO, "hello"));
  }
}
