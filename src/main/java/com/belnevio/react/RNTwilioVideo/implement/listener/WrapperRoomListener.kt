/*
 * Forwards each room event unchanged to an optional Room.Listener delegate and does nothing when
 * that delegate is null. Being open, it lets a subclass intercept chosen events and call super to
 * keep the delegate informed.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException

open class WrapperRoomListener(
    val listener: Room.Listener?
) : Room.Listener {
    override fun onConnected(room: Room) {
        listener?.onConnected(room)
    }

    override fun onConnectFailure(room: Room, exception: TwilioException) {
        listener?.onConnectFailure(room, exception)
    }

    override fun onReconnecting(room: Room, exception: TwilioException) {
        listener?.onReconnecting(room, exception)
    }

    override fun onReconnected(room: Room) {
        listener?.onReconnected(room)
    }

    /**
     * The exception parameter is nullable and is forwarded even when null, so the delegate must
     * handle both cases.
     */
    override fun onDisconnected(room: Room, exception: TwilioException?) {
        listener?.onDisconnected(room, exception)
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        listener?.onParticipantConnected(room, remoteParticipant)
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        listener?.onParticipantDisconnected(room, remoteParticipant)
    }

    /**
     * remoteParticipant may be null and is passed on unchanged, leaving the null case to the
     * delegate.
     */
    override fun onDominantSpeakerChanged(room: Room, remoteParticipant: RemoteParticipant?) {
        listener?.onDominantSpeakerChanged(room, remoteParticipant)
    }

    override fun onRecordingStarted(room: Room) {
        listener?.onRecordingStarted(room)
    }

    override fun onRecordingStopped(room: Room) {
        listener?.onRecordingStopped(room)
    }
}
