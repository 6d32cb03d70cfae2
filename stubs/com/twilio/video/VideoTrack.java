// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import tvi.webrtc.VideoSink;

/** Video that is shown on each of its sinks. */
public class VideoTrack {
  final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

  public void addSink(VideoSink sink) {
    if (!sinks.contains(sink)) sinks.add(sink);
  }

  public void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }

  /** The sinks it is shown on now. */
  public List<VideoSink> getSinks() {
    return sinks;
  }
}
