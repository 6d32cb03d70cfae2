// Stand-in for Twilio's Video SDK (com.twilio.video): see Video. This class is the stand-in's own:
// it plays the far side of the room joined last, as the video service would see it happen.
package com.twilio.video;

/**
 * The far side of the room that connected last (until it disconnects): remote participants join
 * and leave, publish a video or a data track (subscribed at once when the room subscribes
 * automatically) and send data-track messages. Room callbacks run on the room's looper.
 */
public class RoomService {
  static volatile Room current;

  /** The room that connected last and is still connected, or null. */
  public static Room room() {
    return current;
  }

  public static void join(String identity) {
    Room room = connected();
    RemoteParticipant participant = new RemoteParticipant(identity);
    room.remoteParticipants.add(participant);
    room.handler.post(() -> room.listener.onParticipantConnected(room, participant));
  }

  public static void leave(String identity) {
    Room room = connected();
    RemoteParticipant participant = participant(room, identity);
    room.remoteParticipants.remove(participant);
    room.handler.post(() -> room.listener.onParticipantDisconnected(room, participant));
  }

  public static void publishVideo(String identity) {
    Room room = connected();
    RemoteParticipant participant = participant(room, identity);
    RemoteVideoTrackPublication publication =
        new RemoteVideoTrackPublication(new RemoteVideoTrack(), room.options.automaticSubscription);
    participant.videoTracks.add(publication);
    room.handler.post(() -> {
      RemoteParticipant.Listener listener = participant.listener;
      if (listener == null) return;
      listener.onVideoTrackPublished(participant, publication);
      if (publication.subscribed) listener.onVideoTrackSubscribed(participant, publication, publication.track);
    });
  }

  public static void publishData(String identity) {
    Room room = connected();
    RemoteParticipant participant = participant(room, identity);
    RemoteDataTrackPublication publication =
        new RemoteDataTrackPublication(new RemoteDataTrack(), room.options.automaticSubscription);
    participant.dataTracks.add(publication);
    room.handler.post(() -> {
      RemoteParticipant.Listener listener = participant.listener;
      if (listener == null) return;
      listener.onDataTrackPublished(participant, publication);
      if (publication.subscribed) listener.onDataTrackSubscribed(participant, publication, publication.track);
    });
  }

  /**
   * Sends {@code message} on the participant's first data track; returns whether a listener took
   * it (waiting up to 5 s for one).
   */
  public static boolean send(String identity, String message) throws InterruptedException {
    RemoteParticipant participant = participant(connected(), identity);
    if (participant.dataTracks.isEmpty()) throw new IllegalStateException(identity + " has no data track");
    RemoteDataTrackPublication publication = participant.dataTracks.get(0);
    return publication.subscribed && publication.track.deliver(message);
  }

  private static Room connected() {
    Room room = current;
    if (room == null) throw new IllegalStateException("No connected room");
    return room;
  }

  private static RemoteParticipant participant(Room room, String identity) {
    for (RemoteParticipant participant : room.remoteParticipants) {
      if (participant.getIdentity().equals(identity)) return participant;
    }
    throw new IllegalArgumentException("No participant " + identity + " in room " + room.getName());
  }
}
