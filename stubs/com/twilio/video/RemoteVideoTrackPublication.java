// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A remote participant's published video track, subscribed when the room subscribes automatically. */
public class RemoteVideoTrackPublication {
  final RemoteVideoTrack track;
  final boolean subscribed;

  RemoteVideoTrackPublication(RemoteVideoTrack track, boolean subscribed) {
    this.track = track;
    this.subscribed = subscribed;
  }

  public boolean isTrackSubscribed() {
    return subscribed;
  }

  public RemoteVideoTrack getRemoteVideoTrack() {
    return subscribed ? track : null;
  }
}
