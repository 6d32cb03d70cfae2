// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A remote participant's published data track, subscribed when the room subscribes automatically. */
public class RemoteDataTrackPublication {
  final RemoteDataTrack track;
  final boolean subscribed;

  RemoteDataTrackPublication(RemoteDataTrack track, boolean subscribed) {
    this.track = track;
    this.subscribed = subscribed;
  }

  public boolean isTrackSubscribed() {
    return subscribed;
  }

  public RemoteDataTrack getRemoteDataTrack() {
    return subscribed ? track : null;
  }
}
