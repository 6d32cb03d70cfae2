// Stand-in for Twilio's Video SDK (com.twilio.video, with tvi.webrtc), a video-room service whose
// media engine is native WebRTC and cannot run on the JVM. Only the members the app calls. A room
// joined here reaches no server: its far side (participants who join, publish tracks and send
// data messages) is played through RoomService, which the start and the tests call.
package com.twilio.video;

import android.content.Context;

public class Video {
  /** Joins the room of {@code options}; progress goes to {@code listener} on the calling thread's looper. */
  public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
    Room room = new Room(options, listener);
    room.start();
    return room;
  }
}
