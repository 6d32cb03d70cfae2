// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;

/** The microphone's audio, enabled or not, until it is released. */
public class LocalAudioTrack {
  private boolean enabled;
  private boolean released;

  private LocalAudioTrack(boolean enabled) {
    this.enabled = enabled;
  }

  public static LocalAudioTrack create(Context context, boolean enabled, String name) {
    return new LocalAudioTrack(enabled);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void enable(boolean enabled) {
    if (!released) this.enabled = enabled;
  }

  public boolean isReleased() {
    return released;
  }

  public void release() {
    released = true;
    enabled = false;
  }
}
