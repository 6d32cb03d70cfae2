/*
 * Drives the TwilioVideoView native view through Host and checks the results. Tests send it
 * commands as JSON-array text, and RoomService plays the far side of the room: participants
 * joining, publishing video or data, and leaving. Assertions read back which views each video
 * track renders into, the window's keep-screen-on flag, the audio state, and the events the view
 * sent to JS. Room callbacks triggered by RoomService are posted to the main looper, so each such
 * action is followed by idle() before its effect is checked. drop() removes the view after every
 * test.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import com.belnevio.example.Host;
import com.belnevio.react.RNTwilioVideo.R;
import com.belnevio.react.RNTwilioVideo.implement.service.CameraCapturerCompat;
import com.belnevio.react.RNTwilioVideo.implement.service.VideoServiceV2;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.RoomService;
import com.twilio.video.VideoTextureView;
import com.twilio.video.VideoView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** TwilioVideoView from MainPackage: its commands, the far side of the room through RoomService. */
@RunWith(RobolectricTestRunner.class)
public class TwilioVideoViewTest {
  /**
   * The name the view is registered under; every Host lookup, command and drop passes it.
   */
  private static final String VIEW = "TwilioVideoView";
  private final Host host = new Host();

  /**
   * Runs after every test, including failed ones, so the view's teardown still happens. The first
   * test shows that teardown disconnecting the room and releasing the tracks.
   */
  @After
  public void drop() {
    host.dropView(VIEW);
  }

  private View view() {
    return host.view(VIEW);
  }

  /**
   * Looked up in the view's layout on each call; tests compare the result by identity against a
   * track's sink list.
   */
  private VideoTextureView primary() {
    return view().findViewById(R.id.primary_video_view);
  }

  private VideoView thumbnail() {
    return view().findViewById(R.id.thumbnail_video_view);
  }

  /**
   * args is JSON-array text holding the command's positional arguments, for example "[true]", "[]"
   * or a one-element array with the token.
   */
  private void command(String command, String args) throws Exception {
    host.command(VIEW, command, args);
  }

  /** The data of each device event named {@code name}, checking that the view's tag got it too. */
  private List<ReadableMap> events(String name) {
    // Each event reaches JS twice: as a device "emit" call with args (name, data), and as a
    // "receiveEvent" call with args (view id, name, ...). Only the emit data is returned. Each
    // receiveEvent must target this view's id.
    List<ReadableMap> device = new ArrayList<>();
    int byTag = 0;
    for (ReactContext.JSCall event : host.context.getJSCalls()) {
      if (event.method.equals("emit") && event.args.get(0).equals(name)) device.add((ReadableMap) event.args.get(1));
      if (event.method.equals("receiveEvent") && event.args.get(1).equals(name)) {
        assertEquals(view().getId(), event.args.get(0));
        byTag++;
      }
    }
    // The two channels must match in count, so two emits with a single receiveEvent fail here.
    assertEquals(device.size(), byTag);
    return device;
  }

  private Room connect() throws Exception {
    // The room is read right after the command returns, so the connection and its roomDidConnect
    // event must be complete by then.
    command("startVideoCall", "[\"header.payload.signature\"]");
    Room room = RoomService.room();
    // Events accumulate for the whole test, so a second connect() in the same test would see two
    // roomDidConnect events and fail.
    assertEquals(1, events("roomDidConnect").size());
    assertEquals(room.getSid(), events("roomDidConnect").get(0).getString("roomId"));
    return room;
  }

  /**
   * Returns the first published local video track, or null when none is published, as after a host
   * pause.
   */
  private LocalVideoTrack localVideo(Room room) {
    List<LocalVideoTrack> published = room.getLocalParticipant().getPublishedVideoTracks();
    return published.isEmpty() ? null : published.get(0);
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * While the view exists, the thumbnail is hidden and the window keeps the screen on. Dropping
   * the view disconnects the room, releases both local tracks and clears the flag.
   */
  @Test
  public void theViewInflatesKeepsTheScreenOnAndDroppingItEndsTheCall() throws Exception {
    assertEquals(View.GONE, thumbnail().getVisibility());
    assertTrue(primary() instanceof VideoTextureView);
    int flags = host.activity.getWindow().getAttributes().flags;
    // Masks out just FLAG_KEEP_SCREEN_ON; other window flags may be set too.
    assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    Room room = connect();
    LocalVideoTrack video = localVideo(room);
    LocalAudioTrack audio = room.getLocalParticipant().getPublishedAudioTracks().get(0);

    host.dropView(VIEW);
    assertEquals(Room.State.DISCONNECTED, room.getState());
    assertTrue(video.isReleased());
    assertTrue(audio.isReleased());
    flags = host.activity.getWindow().getAttributes().flags;
    assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Before anyone else joins, the local camera renders into the primary view, mirrored. Once
   * remote video arrives, it takes the primary view unmirrored, and the local track moves to the
   * visible, mirrored thumbnail. When the remote participant leaves, the local track returns to
   * primary and the thumbnail hides again.
   */
  @Test
  public void startVideoCallConnectsAndShowsTheParticipantsVideoInThePrimaryView() throws Exception {
    Room room = connect();
    LocalVideoTrack local = localVideo(room);
    assertTrue(local.getSinks().contains(primary()));
    assertTrue(primary().getMirror());

    RoomService.join("agent");
    idle();
    assertEquals(1, events("participantDidConnect").size());
    RoomService.publishVideo("agent");
    idle();
    RemoteVideoTrack remote = room.getRemoteParticipants().get(0).getRemoteVideoTracks().get(0).getRemoteVideoTrack();
    // Comparing with List.of also proves the track has exactly one sink.
    assertEquals(List.of(primary()), remote.getSinks());
    assertFalse(primary().getMirror());
    assertEquals(List.of(thumbnail()), local.getSinks());
    assertEquals(View.VISIBLE, thumbnail().getVisibility());
    assertTrue(thumbnail().getMirror());

    RoomService.leave("agent");
    idle();
    assertEquals(1, events("participantDidDisconnect").size());
    assertEquals(List.of(primary()), local.getSinks());
    assertEquals(View.GONE, thumbnail().getVisibility());
  }

  /**
   * The token lacks the dotted three-part form, so roomFailToConnect fires, roomDidConnect never
   * does, and RoomService holds no room.
   */
  @Test
  public void aBadTokenFailsToConnect() throws Exception {
    command("startVideoCall", "[\"not-a-token\"]");
    assertEquals(1, events("roomFailToConnect").size());
    assertEquals(0, events("roomDidConnect").size());
    assertNull(RoomService.room());
    // Reads the view's private "service" field by reflection; renaming that field breaks this
    // test. The service must then report nothing to reconnect on resume, and no room name.
    Field field = view().getClass().getDeclaredField("service");
    field.setAccessible(true);
    VideoServiceV2 service = (VideoServiceV2) field.get(view());
    assertFalse(service.doResumeAndCheckIfReconnected(host.activity, true));
    assertEquals("", service.getRoomName());
  }

  /**
   * endVideoCall reports roomDidDisconnect with the same sid that roomDidConnect gave, and leaves
   * RoomService without a room.
   */
  @Test
  public void endVideoCallDisconnects() throws Exception {
    Room room = connect();
    command("endVideoCall", "[]");
    assertEquals(Room.State.DISCONNECTED, room.getState());
    assertEquals(room.getSid(), events("roomDidDisconnect").get(0).getString("roomId"));
    assertNull(RoomService.room());
  }

  /**
   * The first room ends while "agent" is still in it. The second room's participant must still get
   * the primary view, so the earlier participant's state must not carry over.
   */
  @Test
  public void theNextRoomShowsItsParticipantAfterTheLastRoomDisconnectedWithOne() throws Exception {
    connect();
    RoomService.join("agent");
    idle();
    command("endVideoCall", "[]");
    // Sent directly rather than through connect(), which would now count two roomDidConnect
    // events.
    command("startVideoCall", "[\"header.payload.signature\"]");
    RoomService.join("agent 2");
    idle();
    RoomService.publishVideo("agent 2");
    idle();
    RemoteVideoTrack remote = RoomService.room().getRemoteParticipants().get(0).getRemoteVideoTracks().get(0).getRemoteVideoTrack();
    assertEquals(List.of(primary()), remote.getSinks());
  }

  /**
   * Muting disables the same published audio track object and unmuting re-enables it. The track
   * stays in place rather than being replaced.
   */
  @Test
  public void muteVideoCallDisablesTheMicrophoneTrack() throws Exception {
    LocalAudioTrack audio = connect().getLocalParticipant().getPublishedAudioTracks().get(0);
    command("muteVideoCall", "[true]");
    assertFalse(audio.isEnabled());
    command("muteVideoCall", "[false]");
    assertTrue(audio.isEnabled());
  }

  /**
   * Each flip toggles the capturer between the front and back cameras. The primary view is
   * mirrored only for the front camera, and neither flip may emit a video error.
   */
  @Test
  public void flipCameraVideoCallSwitchesBetweenFrontAndBackCameras() throws Exception {
    CameraCapturerCompat camera = (CameraCapturerCompat) localVideo(connect()).getVideoCapturer();
    assertEquals(CameraCapturerCompat.Source.FRONT_CAMERA, camera.getCameraSource());
    command("flipCameraVideoCall", "[]");
    assertEquals(CameraCapturerCompat.Source.BACK_CAMERA, camera.getCameraSource());
    assertFalse(primary().getMirror());
    command("flipCameraVideoCall", "[]");
    assertEquals(CameraCapturerCompat.Source.FRONT_CAMERA, camera.getCameraSource());
    assertTrue(primary().getMirror());
    assertEquals(0, events("videoServiceDidReceiveError").size());
  }

  @Test
  public void setSpeakerVideoCallSelectsTheSpeakerOrTheEarpiece() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // The audio output and telephony features and a built-in speaker device are registered before
    // connecting, so the audio routing has a speaker to select.
    shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.audio.output", true);
    shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
    shadowOf(audio).addOutputDevice(
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
    connect();
    command("setSpeakerVideoCall", "[true]");
    assertTrue(audio.isSpeakerphoneOn());
    command("setSpeakerVideoCall", "[false]");
    assertFalse(audio.isSpeakerphoneOn());
  }

  /**
   * The remote participant publishes a data track and sends strings over it. send returns true
   * once a string is delivered.
   */
  @Test
  public void theOtpMessageOnTheDataTrackReachesJsAndAMalformedOneIsAnError() throws Exception {
    connect();
    RoomService.join("agent");
    idle();
    RoomService.publishData("agent");
    idle();
    assertTrue(RoomService.send("agent", "{\"isVerified\":true,\"otpCode\":\"123456\"}"));
    // A well-formed JSON string is parsed into a map whose isVerified and otpCode reach JS as
    // typed values.
    ReadableMap otp = events("remoteDataTrackDidReceiveString").get(0);
    assertTrue(otp.getBoolean("isVerified"));
    assertEquals("123456", otp.getString("otpCode"));

    // A truncated JSON string yields a non-fatal ERR_VIDEO_ANDROID_003 error instead of a second
    // string event.
    assertTrue(RoomService.send("agent", "{\"isVerified\":"));
    ReadableMap error = events("videoServiceDidReceiveError").get(0);
    assertEquals("ERR_VIDEO_ANDROID_003", error.getString("errorCode"));
    assertFalse(error.getBoolean("isFatal"));
    assertEquals(1, events("remoteDataTrackDidReceiveString").size());
  }

  /**
   * A host pause releases and unpublishes the local video track. A resume publishes a different,
   * live track that renders into primary, since no remote participant is present.
   */
  @Test
  public void hostPauseReleasesTheLocalVideoAndResumeRepublishesANewOne() throws Exception {
    Room room = connect();
    LocalVideoTrack before = localVideo(room);
    host.context.onHostPause();
    assertTrue(before.isReleased());
    assertNull(localVideo(room));

    host.context.onHostResume(host.activity);
    LocalVideoTrack after = localVideo(room);
    assertNotSame(before, after);
    assertFalse(after.isReleased());
    assertEquals(List.of(primary()), after.getSinks());
  }
}
