// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Someone else in the room, with the tracks they publish; RoomService plays them. */
public class RemoteParticipant {
  public interface Listener {
    void onAudioTrackPublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

    void onAudioTrackUnpublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

    void onAudioTrackSubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

    void onAudioTrackSubscriptionFailed(RemoteParticipant p, RemoteAudioTrackPublication publication, TwilioException e);

    void onAudioTrackUnsubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

    void onAudioTrackEnabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

    void onAudioTrackDisabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

    void onVideoTrackPublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

    void onVideoTrackUnpublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

    void onVideoTrackSubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

    void onVideoTrackSubscriptionFailed(RemoteParticipant p, RemoteVideoTrackPublication publication, TwilioException e);

    void onVideoTrackUnsubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

    void onVideoTrackEnabled(RemoteParticipant p, RemoteVideoTrackPublication publication);

    void onVideoTrackDisabled(RemoteParticipant p, RemoteVideoTrackPublication publication);

    void onDataTrackPublished(RemoteParticipant p, RemoteDataTrackPublication publication);

    void onDataTrackUnpublished(RemoteParticipant p, RemoteDataTrackPublication publication);

    void onDataTrackSubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);

    void onDataTrackSubscriptionFailed(RemoteParticipant p, RemoteDataTrackPublication publication, TwilioException e);

    void onDataTrackUnsubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);
  }

  private final String identity;
  /**
   * Only video and data publications are kept here; the real Twilio RemoteParticipant also lists
   * its audio publications through getRemoteAudioTracks.
   */
  final List<RemoteVideoTrackPublication> videoTracks = new CopyOnWriteArrayList<>();
  final List<RemoteDataTrackPublication> dataTracks = new CopyOnWriteArrayList<>();
  volatile Listener listener;

  RemoteParticipant(String identity) {
    this.identity = identity;
  }

  public String getIdentity() {
    return identity;
  }

  public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
    return videoTracks;
  }

  public List<RemoteDataTrackPublication> getRemoteDataTracks() {
    return dataTracks;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
