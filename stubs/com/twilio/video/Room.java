// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A room joined with an access token: it checks the token's form (three dot-separated parts), then
 * connects with a generated SID, named after the options' room name (or its SID when that is
 * empty). Callbacks run on the looper of the thread that connected.
 */
public class Room {
  public enum State { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

  public interface Listener {
    void onConnected(Room room);

    void onConnectFailure(Room room, TwilioException twilioException);

    void onReconnecting(Room room, TwilioException twilioException);

    void onReconnected(Room room);

    void onDisconnected(Room room, TwilioException twilioException);

    void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

    void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

    void onRecordingStarted(Room room);

    void onRecordingStopped(Room room);

    default void onDominantSpeakerChanged(Room room, RemoteParticipant remoteParticipant) {}
  }

  final Handler handler;
  final ConnectOptions options;
  final Listener listener;
  private final String sid = "RM" + UUID.randomUUID().toString().replace("-", "");
  private volatile State state = State.CONNECTING;
  private LocalParticipant localParticipant;
  final List<RemoteParticipant> remoteParticipants = new CopyOnWriteArrayList<>();

  Room(ConnectOptions options, Listener listener) {
    this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    this.options = options;
    this.listener = listener;
  }

  void start() {
    String token = options.accessToken;
    if (token == null || !token.matches("[^.]+\\.[^.]+\\.[^.]+")) {
      handler.post(() -> {
        state = State.DISCONNECTED;
        listener.onConnectFailure(this, new TwilioException(20101, "Invalid Access Token"));
      });
      return;
    }
    handler.post(() -> {
      if (state != State.CONNECTING) return;
      localParticipant = new LocalParticipant(options.audioTracks, options.videoTracks);
      state = State.CONNECTED;
      RoomService.current = this;
      listener.onConnected(this);
    });
  }

  public String getSid() {
    return sid;
  }

  public String getName() {
    return options.roomName == null || options.roomName.isEmpty() ? sid : options.roomName;
  }

  public State getState() {
    return state;
  }

  public LocalParticipant getLocalParticipant() {
    return localParticipant;
  }

  public List<RemoteParticipant> getRemoteParticipants() {
    return remoteParticipants;
  }

  /** Leaves the room; onDisconnected follows. */
  public void disconnect() {
    if (state == State.DISCONNECTED) return;
    state = State.DISCONNECTED;
    remoteParticipants.clear();
    if (RoomService.current == this) RoomService.current = null;
    handler.post(() -> listener.onDisconnected(this, null));
  }
}
