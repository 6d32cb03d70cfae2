/*
 * Robolectric tests host the smma enrol and auth fragments the way `RecognizerStart` does, run
 * sessions with no screen, and exercise the params parcel, passive liveness, the audio and image
 * data providers, and `smma.init`. Each test gets a new `RecognizerHost` and an empty
 * `ByteEnrollmentStore`; enrolment writes to that store and `AuthParams` read from it, so the
 * tests that authenticate call `enrollAlice` first. `host.feed` pushes drawn frames of a chosen
 * person, and `host.finish` returns the broadcast that `RecognizerHost.result` reads the session
 * result from. `Finish` turns a session's listener calls into fields the tests can wait on.
 */
package com.veldenia.smma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import androidx.appcompat.app.AlertDialog;
import bolts.Task;
import com.veldenia.smma.enrollment.ByteEnrollmentStore;
import com.veldenia.smma.fragment.AuthFragment;
import com.veldenia.smma.fragment.EnrollFragment;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.AuthListener;
import com.veldenia.smma.session.AuthSession;
import com.veldenia.smma.session.EnrollListener;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.AudioDataProvider;
import com.veldenia.smma.session.dataprovider.ImageDataProvider;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;
import com.veldenia.smma.session.executors.HandlerExecutor;
import com.veldenia.smma.session.executors.ResourceExecutor;
import com.veldenia.smma.session.state.RegenerationCheck;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.video.CameraFactory;
import com.veldenia.video.CameraPreview;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The recognizer screens and sessions, hosted as RecognizerStart hosts them, on made camera frames. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerScreensTest {
  RecognizerHost host;
  ByteEnrollmentStore store;

  @Before
  public void setUp() {
    host = new RecognizerHost();
    store = new ByteEnrollmentStore();
  }

  /**
   * One hundred good frames of person 0 are enough to complete an enrolment for "alice".
   */
  void enrollAlice() {
    EnrollParams params = new EnrollParams(host.activity);
    params.setUser("alice");
    params.setEnrollmentStore(store);
    EnrollFragment screen = host.show(EnrollFragment.newInstance(params));
    host.feed(screen, 0, 100, true);
    assertEquals(ExitReason.Completed, RecognizerHost.result(host.finish(screen)).getExitReason());
  }

  /**
   * Every auth params object built here reads the test's store, so it sees whatever was enrolled
   * before it.
   */
  AuthParams authParams(int livenessType) {
    AuthParams params = new AuthParams(host.activity);
    params.setEnrollmentStore(store);
    params.setLivenessType(livenessType);
    return params;
  }

  @Test
  public void enrollFragmentSavesTheUserAfterSixSecondsOfGoodFramesAndFinishes() {
    EnrollParams params = new EnrollParams(host.activity);
    params.setUser("alice");
    params.setEnrollmentStore(store);
    EnrollFragment screen = host.show(EnrollFragment.newInstance(params));
    host.feed(screen, 0, 30, true);
    assertTrue("enough templates, but face-only enrolment lasts 6 s", host.results.isEmpty());
    // Together with the first 30, these 40 frames (70 in all) last long enough for the enrolment
    // to complete.
    host.feed(screen, 0, 40, true);
    Intent broadcast = host.finish(screen);

    assertEquals(ExitReason.Completed, RecognizerHost.result(broadcast).getExitReason());
    assertEquals(Activity.RESULT_OK, screen.getResultCode());
    // The host records each fragment that finishes; only this screen is in the list.
    assertEquals(Arrays.asList(screen), host.activity.finished);
    // A recognizer made from the same store lists "alice" as its only user.
    assertArrayEquals(new String[] {"alice"}, authParams(0).makeRecognizer().getUsers());
  }

  @Test
  public void authFragmentAcceptsTheEnrolledFaceAndNotAnother() {
    enrollAlice();

    AuthFragment same = host.show(AuthFragment.newInstance(authParams(0)));
    // Ten frames of the enrolled face are enough for a completed result naming "alice".
    host.feed(same, 0, 10, true);
    RecognizerSessionResult accepted = RecognizerHost.result(host.finish(same));
    assertEquals(ExitReason.Completed, accepted.getExitReason());
    assertEquals("alice", ((MultiAuthenticator) accepted.getRecognizer()).getAuthenticationResult().getUser());
    assertEquals(Activity.RESULT_OK, same.getResultCode());

    AuthFragment other = host.show(AuthFragment.newInstance(authParams(0)));
    // Even 400 frames of another face never match, so the session ends by timing out, with an
    // empty user and a cancelled result.
    host.feed(other, 1, 400, true);
    RecognizerSessionResult rejected = RecognizerHost.result(host.finish(other));
    assertEquals(ExitReason.TimedOut, rejected.getExitReason());
    assertEquals("", ((MultiAuthenticator) rejected.getRecognizer()).getAuthenticationResult().getUser());
    assertEquals(Activity.RESULT_CANCELED, other.getResultCode());
  }

  @Test
  public void authFragmentEndsWithExternalAuthFailedChallengeOrNoEnrollments() {
    enrollAlice();

    AuthParams button = authParams(0);
    // Setting an alternative icon makes the external-auth button available; clicking it ends the
    // session as `ExternalAuth`.
    button.setAltAuthIcon("ic_menu_camera");
    AuthFragment external = host.show(AuthFragment.newInstance(button));
    external.externalAuthButton.performClick();
    assertEquals(ExitReason.ExternalAuth, RecognizerHost.result(host.finish(external)).getExitReason());

    AuthFragment challenge = host.show(AuthFragment.newInstance(authParams(4)));
    // With liveness type 4, this feed, including its extra argument, ends in `ChallengeFail`.
    host.feed(challenge, 0, 40, true, 100);
    assertEquals(ExitReason.ChallengeFail, RecognizerHost.result(host.finish(challenge)).getExitReason());

    // With the store emptied, the auth screen finishes cancelled without receiving any frame.
    store.delete();
    AuthFragment nobody = host.show(AuthFragment.newInstance(authParams(0)));
    host.finish(nobody);
    assertEquals(Activity.RESULT_CANCELED, nobody.getResultCode());
    assertTrue(host.activity.finished.contains(nobody));
  }

  @Test
  public void mediaUnavailableDialogClosesAfterTheSessionTimedOut() {
    enrollAlice();
    AuthFragment screen = host.show(AuthFragment.newInstance(authParams(0)));
    // The unavailable-face dialog stays open after the timeout has already ended the session; its
    // positive button still closes it once the looper runs.
    screen.onFaceUnavailable();
    screen.timeoutRecognitionSession();
    assertEquals(ExitReason.TimedOut, RecognizerHost.result(host.finish(screen)).getExitReason());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  /** What a session told its listener. */
  static class Finish {
    /**
     * Set from the first argument of `onRecognitionSessionFinished`; it stays null until the
     * session ends.
     */
    ExitReason reason;
    /**
     * Set by `onRecognitionSessionPaused`.
     */
    boolean paused;

    <L> L as(Class<L> listenerType) {
      // The proxy implements the given listener type. Calls declared on `Object` are sent to this
      // `Finish`, so `equals`, `hashCode` and `toString` still work; the two callbacks above are
      // recorded, and every other call returns null.
      return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType}, (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        if (method.getName().equals("onRecognitionSessionFinished")) reason = (ExitReason) args[0];
        if (method.getName().equals("onRecognitionSessionPaused")) paused = true;
        return null;
      }));
    }
  }

  @Test
  public void sessionsRunWithoutAScreenAndPauseAbortAndTearDown() throws Exception {
    // This preview has no screen, and all three sessions below share it.
    CameraPreview preview = new CameraPreview(host.activity, null);
    EnrollParams enroll = new EnrollParams(host.activity);
    enroll.setUser("alice");
    enroll.setEnrollmentStore(store);

    EnrollSession aborted = enroll.makeRecognitionSession(preview);
    Finish first = new Finish();
    aborted.addListener(first.as(EnrollListener.class));
    aborted.setPauseBeforeRecognition(true);
    aborted.start();
    // With pause before recognition set, the session pauses before its states run, and the test
    // must call `unPause` itself.
    RecognizerHost.await(() -> aborted.isPaused());
    aborted.unPause();
    host.feed(aborted, preview, 0, true, 0);
    aborted.abort();
    RecognizerHost.await(() -> first.reason != null);
    assertEquals(ExitReason.Aborted, first.reason);
    // An aborted enrolment writes nothing to the store.
    assertEquals(0, store.getBytes().length);

    EnrollSession enrolling = enroll.makeRecognitionSession(preview);
    Finish second = new Finish();
    enrolling.addListener(second.as(EnrollListener.class));
    enrolling.start();
    RecognizerHost.await(() -> enrolling.getCurrentState() instanceof com.veldenia.smma.session.state.Running);
    // Frames are fed until `host.feed` returns false.
    while (host.feed(enrolling, preview, 0, true, 0)) { }
    RecognizerHost.await(() -> second.reason != null);
    assertEquals(ExitReason.Completed, second.reason);

    AuthSession auth = authParams(0).makeRecognitionSession(preview);
    Finish third = new Finish();
    auth.addListener(third.as(AuthListener.class));
    // With pause after recognition set, the paused callback comes before the finish: `reason`
    // stays null until `unPause`.
    auth.setPauseAfterRecognition(true);
    auth.start();
    RecognizerHost.await(() -> auth.getCurrentState() instanceof com.veldenia.smma.session.state.Running);
    // Pausing after recognition holds only a timed-out session; another face times out.
    while (host.feed(auth, preview, 1, true, 0)) { }
    RecognizerHost.await(() -> auth.isPaused());
    assertTrue(third.paused);
    assertNull(third.reason);
    auth.unPause();
    RecognizerHost.await(() -> third.reason != null);
    assertEquals(ExitReason.TimedOut, third.reason);
    assertTrue(auth.getCurrentState() instanceof Stopped);

    // After teardown the session has no state, and a later `abort` must not throw.
    auth.teardown();
    assertNull(auth.getCurrentState());
    auth.abort();

    // A state listener that throws on a frame from the camera thread has its error reported on
    // the main thread, after a teardown.
    AuthSession torn = authParams(0).makeRecognitionSession(preview);
    // Every method of this state listener throws.
    torn.addStateListener((RecognizerSession.RecognitionStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {RecognizerSession.RecognitionStateListener.class}, (proxy, method, args) -> { throw new IllegalStateException(); }));
    torn.start();
    RecognizerHost.await(() -> torn.getCurrentState() instanceof com.veldenia.smma.session.state.Running && preview.getCamera() != null);
    Camera.Size size = preview.getCamera().getParameters().getPreviewSize();
    // The frame is delivered from a separate thread, and its descriptor gives height before width,
    // as the 480 by 640 descriptor for the liveness test below does.
    Thread camera = new Thread(() -> torn.onRecognitionData(2, smma.makeImageContainer(0,
        host.frame(size.width, size.height, 0, true), new ImageDescriptor(size.height, size.width, 0, false, 11))));
    camera.start();
    // Joining makes sure the frame was handled before the teardown, and idling then runs the
    // report queued on the main thread; the test passes if that throws nothing.
    camera.join();
    torn.teardown();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sessionAbortedBeforeItsStatesRunStillEnds() throws Exception {
    EnrollParams enroll = new EnrollParams(host.activity);
    enroll.setEnrollmentStore(store);
    EnrollSession session = enroll.makeRecognitionSession(new CameraPreview(host.activity, null));
    Finish finish = new Finish();
    session.addListener(finish.as(EnrollListener.class));
    // Started off the main thread, as a session without a screen may be: its first state is
    // queued there, and the abort comes first.
    Thread starter = new Thread(session::start);
    starter.start();
    starter.join();
    // The abort arrives while the first state is still queued on the main thread, and the session
    // must still finish as `Aborted`.
    session.abort();
    RecognizerHost.await(() -> finish.reason != null);
    assertEquals(ExitReason.Aborted, finish.reason);
    // The regeneration check passes an earlier state's reason on, as the loader does.
    assertEquals(ExitReason.TimedOut, new RegenerationCheck<>(session).then(Task.forResult(ExitReason.TimedOut)).getResult());
  }

  @Test
  public void paramsKeepTheirEnrollmentStoreThroughAParcel() {
    byte[] enrollment = {1, 2, 3};
    // The store is sent through a parcel both with and without the cache.
    for (boolean throughCache : new boolean[] {true, false}) {
      EnrollParams params = new EnrollParams(host.activity);
      params.setEnrollmentStore(new ByteEnrollmentStore(enrollment, throughCache));
      Parcel parcel = Parcel.obtain();
      params.writeToParcel(parcel, 0);
      // Writing leaves the position at the end of the data, so it is rewound before reading.
      parcel.setDataPosition(0);
      byte[] back = EnrollParams.CREATOR.createFromParcel(parcel).getEnrollmentStore().getBytes();
      parcel.recycle();
      assertArrayEquals(enrollment, back);
      // Through the cache, the very same array comes back, not just equal bytes.
      if (throughCache) assertSame(enrollment, back);
    }
  }

  @Test
  public void passiveLivenessTellsALiveFaceFromAStillPhoto() {
    for (boolean live : new boolean[] {true, false}) {
      // As com.qualevik.sdk.face.liveness.SensoryFaceRecognizer sets it up.
      AuthParams params = new AuthParams(host.activity);
      // Each run sends eight frames. While tracking, the first three must report liveness 2; after
      // all eight, the face status must be 1, and the liveness result 1 for a live face or 0 for a
      // still one.
      params.setModes(2);
      params.setLivenessType(1);
      params.setLivenessSecurityLevel(3);
      params.setSecurityLevel(1);
      ImageDescriptor descriptor = new ImageDescriptor(480, 640, 0, false, 11);
      MultiAuthenticator authenticator = params.makeRecognizer();
      authenticator.start();
      for (int i = 0; i < 8; i++) {
        // The timestamps come from the wall clock, so frames in a run carry increasing times.
        authenticator.processData(2, smma.makeImageContainer(System.currentTimeMillis(), host.frame(640, 480, 0, live), descriptor));
        if (i < 3) assertEquals("undecided while tracking", 2, authenticator.getFaceRecognizerState().getLivenessResult());
      }
      assertEquals(1, authenticator.getFaceRecognizerState().getFaceStatus());
      assertEquals(live ? 1 : 0, authenticator.getFaceRecognizerState().getLivenessResult());
    }
  }

  @Test
  public void audioProviderSendsOnlyTheBytesRead() {
    // Each read fills 320 bytes and returns 320 whatever size was asked for, so any other reported
    // size would come from the buffer rather than the count read.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        Arrays.fill(data, offset, offset + 320, (byte) 9);
        return 320;
      }
    });
    List<Long> sizes = new CopyOnWriteArrayList<>();
    List<Object> ready = new CopyOnWriteArrayList<>();
    AudioDataProvider provider = new AudioDataProvider();
    provider.addListener(new RecognizerDataProvider.RecognitionDataListener() {
      public void onRecognitionData(int mode, DataContainer data) { sizes.add(data.getDataSize()); }
      public void onDataProviderReady(RecognizerDataProvider dataProvider) { ready.add(dataProvider); }
      public void onDataProviderReleased(RecognizerDataProvider dataProvider) {}
      public void onDataProviderErrored(RecognizerDataProvider dataProvider, RecognizerDataProvider.DataProviderError error) {}
    });
    provider.start();
    // The test waits for three chunks; by then the provider must have reported ready exactly once.
    RecognizerHost.await(() -> sizes.size() >= 3);
    provider.stop();
    assertEquals(Arrays.asList(provider), ready);
    assertTrue(sizes.stream().allMatch(size -> size == 320));
  }

  @Test
  public void audioProviderStartedAgainAfterAReadErrorReleasesTheOldRecorder() throws Exception {
    // Every read throws, so the provider's audio thread ends on its first read.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        throw new IllegalStateException("read failed");
      }
    });
    AudioDataProvider provider = new AudioDataProvider();
    provider.start();
    // Waits up to 5 s for that thread to end, then keeps the recorder it used.
    ReflectionHelpers.<Thread>getField(provider, "_audioThread").join(5000);
    AudioRecord died = ReflectionHelpers.getField(provider, "_audioRecord");
    provider.start();
    // Starting again must release the old recorder, which leaves it uninitialized.
    assertEquals(AudioRecord.STATE_UNINITIALIZED, died.getState());
    provider.stop();
  }

  @Test
  public void imageProviderReleasesTheCameraAndItsThreadAfterAFailedStart() {
    // The camera opens, but the preview cannot be handed to a foreground executor that refuses work.
    ImageDataProvider[] refused = new ImageDataProvider[1];
    List<Camera> opened = new CopyOnWriteArrayList<>();
    // The one-element array lets the executor lambda reach the provider before the constructor has
    // returned. The executor records the opened camera and then refuses the work, and the test
    // waits for that camera to be released.
    refused[0] = new ImageDataProvider(host.activity, new CameraPreview(host.activity, null), command -> {
      opened.add(ReflectionHelpers.<CameraFactory.CameraInstance>getField(refused[0], "_camera").camera);
      throw new RejectedExecutionException();
    }, new ResourceExecutor());
    refused[0].start();
    RecognizerHost.await(() -> !opened.isEmpty() && shadowOf(opened.get(0)).isReleased());

    // No front camera: the open fails, and stopping ends the camera thread.
    ShadowCamera.clearCameraInfo();
    ResourceExecutor cameraThread = new ResourceExecutor();
    ImageDataProvider failed = new ImageDataProvider(host.activity, new CameraPreview(host.activity, null),
        new HandlerExecutor(new Handler(Looper.getMainLooper())), cameraThread);
    failed.start();
    failed.stop();
    // Stopping must clear the camera executor's thread; the test waits until the field is null.
    RecognizerHost.await(() -> ReflectionHelpers.getField(cameraThread, "_thread") == null);
  }

  @Test
  public void smmaInitRunsWithoutTheNativeLibraryOffAndroid() {
    // The flag is reset so `init` runs again; it must set the flag even where the native library
    // is absent.
    smma.isInitialized = false;
    smma.init(host.activity);
    assertTrue(smma.isInitialized);
  }
}
