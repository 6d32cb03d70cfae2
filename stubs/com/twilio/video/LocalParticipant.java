// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** This side of the room: the local tracks it publishes. */
public class LocalParticipant {
  private final List<LocalAudioTrack> audioTracks;
  private final List<LocalVideoTrack> videoTracks;

  LocalParticipant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks) {
    this.audioTracks = new CopyOnWriteArrayList<>(audioTracks);
    this.videoTracks = new CopyOnWriteArrayList<>(videoTracks);
  }

  public boolean publishTrack(LocalVideoTrack track) {
    return !videoTracks.contains(track) && videoTracks.add(track);
  }

  public boolean unpublishTrack(LocalVideoTrack track) {
    return videoTracks.remove(track);
  }

  /** The audio tracks published now. */
  public List<LocalAudioTrack> getPublishedAudioTracks() {
    return audioTracks;
  }

  /** The video tracks published now. */
  public List<LocalVideoTrack> getPublishedVideoTracks() {
    return videoTracks;
  }
}
