/*
 * Turns Twilio Room.Listener callbacks into view events, one EventType for each connection or
 * participant change. Every event carries only the room's sid and name. The TwilioException and
 * RemoteParticipant arguments are not passed on, and the recording and dominant-speaker callbacks
 * emit nothing.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.belnevio.react.RNTwilioVideo.implement.EventType
import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoView
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException

class ImplementRoomListener(private val videoView: TwilioVideoView): Room.Listener {
    override fun onConnected(room: Room) {
        videoView.triggerEvent(EventType.ROOM_DID_CONNECT, room)
    }

    /**
     * A connect failure is reported as a room event, not through handleError, so it never arrives
     * as VIDEO_SERVICE_DID_RECEIVE_ERROR.
     */
    override fun onConnectFailure(room: Room, twilioException: TwilioException) {
        videoView.triggerEvent(EventType.ROOM_FAIL_TO_CONNECT, room)
    }

    override fun onReconnecting(room: Room, twilioException: TwilioException) {
        videoView.triggerEvent(EventType.ROOM_IS_RECONNECTING, room)
    }

    override fun onReconnected(room: Room) {
        videoView.triggerEvent(EventType.ROOM_DID_RECONNECT, room)
    }

    /**
     * The exception is nullable here, and disconnects with or without an error produce the same
     * event.
     */
    override fun onDisconnected(room: Room, twilioException: TwilioException?) {
        videoView.triggerEvent(EventType.ROOM_DID_DISCONNECT, room)
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        // JavaScript receives only room data, so it cannot tell from this event which participant
        // joined.
        videoView.triggerEvent(EventType.PARTICIPANT_DID_CONNECT, room)
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        videoView.triggerEvent(EventType.PARTICIPANT_DID_DISCONNECT, room)
    }

    override fun onRecordingStarted(room: Room) {
        // Indicates when media shared to a Room is being recorded.
    }

    override fun onRecordingStopped(room: Room) {
        // Indicates when media shared to a Room is no longer being recorded.
    }

    override fun onDominantSpeakerChanged(room: Room, remoteParticipant: RemoteParticipant?) {
        // Dominant speaker changes are not reported.
    }

}
