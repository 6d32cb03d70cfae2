// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import tvi.webrtc.VideoSink;

/** A plain SurfaceView that video tracks show on, mirrored or not. */
public class VideoView extends SurfaceView implements VideoSink {
  private boolean mirror;

  public VideoView(Context context) {
    super(context);
  }

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  public boolean getMirror() {
    return mirror;
  }
}
