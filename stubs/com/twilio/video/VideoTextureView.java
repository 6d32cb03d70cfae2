// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import tvi.webrtc.VideoSink;

/** A plain TextureView that video tracks show on, mirrored or not. */
public class VideoTextureView extends TextureView implements VideoSink {
  private boolean mirror;

  public VideoTextureView(Context context) {
    super(context);
  }

  public VideoTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  public boolean getMirror() {
    return mirror;
  }
}
