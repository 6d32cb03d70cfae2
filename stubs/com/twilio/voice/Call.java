// Stand-in for the Twilio Voice SDK (com.twilio.voice): see Voice.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

/**
 * One outgoing call. It checks the access token's form (three dot-separated parts), then goes
 * ringing with a generated SID and connected; disconnect ends it. Callbacks run on the main thread.
 */
public class Call {
  public enum State { CONNECTING, RINGING, CONNECTED, RECONNECTING, DISCONNECTED }

  public interface Listener {
    void onConnectFailure(Call call, CallException callException);

    void onRinging(Call call);

    void onConnected(Call call);

    void onReconnecting(Call call, CallException callException);

    void onReconnected(Call call);

    void onDisconnected(Call call, CallException callException);
  }

  private final Handler main = new Handler(Looper.getMainLooper());
  private final ConnectOptions options;
  private final Listener listener;
  private State state = State.CONNECTING;
  private String sid;
  private boolean muted;

  Call(ConnectOptions options, Listener listener) {
    this.options = options;
    this.listener = listener;
  }

  void start() {
    String token = options.accessToken;
    // Only the token's form is checked here, and no server validates it, unlike the real SDK.
    if (token == null || !token.matches("[^.]+\\.[^.]+\\.[^.]+")) {
      main.post(() -> {
        state = State.DISCONNECTED;
        listener.onConnectFailure(this, new CallException("Invalid access token"));
      });
      return;
    }
    main.post(() -> {
      if (state != State.CONNECTING) return;
      sid = "CA" + UUID.randomUUID().toString().replace("-", "");
      state = State.RINGING;
      listener.onRinging(this);
    });
    main.post(() -> {
      if (state != State.RINGING) return;
      state = State.CONNECTED;
      listener.onConnected(this);
    });
  }

  public String getSid() {
    return sid;
  }

  public State getState() {
    return state;
  }

  public String getFrom() {
    return options.params.get("From");
  }

  public String getTo() {
    return options.params.get("To");
  }

  /**
   * Only the flag is stored in this stub; in Twilio Voice, muting also stops sending the
   * microphone's audio.
   */
  public void mute(boolean mute) {
    muted = mute;
  }

  public boolean isMuted() {
    return muted;
  }

  public void disconnect() {
    if (state == State.DISCONNECTED) return;
    state = State.DISCONNECTED;
    main.post(() -> listener.onDisconnected(this, null));
  }
}
