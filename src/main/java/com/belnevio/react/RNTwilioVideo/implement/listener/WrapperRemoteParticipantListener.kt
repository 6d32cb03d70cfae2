/*
 * Relays each remote-participant event it receives to an optional delegate
 * RemoteParticipant.Listener held in listener, passing the same arguments in the same order. Each
 * override is a single null-checked call, so when the delegate is null the event is dropped and
 * nothing is thrown or logged. Because the class is open, a subclass can override one callback for
 * its own handling and call super to keep the delegate informed, while the other callbacks still
 * pass events straight through.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException

/**
 * The delegate is a val fixed at construction, so one instance forwards to the same target for its
 * whole life; sending events to a different target needs a new wrapper.
 */
open class WrapperRemoteParticipantListener(
    val listener: RemoteParticipant.Listener?
) : RemoteParticipant.Listener {
    /**
     * Published and unpublished events carry the participant and the publication, while subscribed
     * and unsubscribed events add the track object; each override passes exactly what it receives.
     */
    override fun onAudioTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        listener?.onAudioTrackPublished(remoteParticipant, remoteAudioTrackPublication)
    }

    override fun onAudioTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        listener?.onAudioTrackUnpublished(remoteParticipant, remoteAudioTrackPublication)
    }

    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        listener?.onAudioTrackSubscribed(
            remoteParticipant,
            remoteAudioTrackPublication,
            remoteAudioTrack
        )
    }

    /**
     * The original TwilioException is forwarded as is, so the delegate sees the same error object
     * the wrapper was given; with no delegate the failure goes unreported by this class.
     */
    override fun onAudioTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        e: TwilioException
    ) {
        listener?.onAudioTrackSubscriptionFailed(remoteParticipant, remoteAudioTrackPublication, e)
    }

    override fun onAudioTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        listener?.onAudioTrackUnsubscribed(
            remoteParticipant,
            remoteAudioTrackPublication,
            remoteAudioTrack
        )
    }

    override fun onVideoTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        listener?.onVideoTrackPublished(remoteParticipant, remoteVideoTrackPublication)
    }

    override fun onVideoTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        listener?.onVideoTrackUnpublished(remoteParticipant, remoteVideoTrackPublication)
    }

    override fun onVideoTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        listener?.onVideoTrackSubscribed(
            remoteParticipant,
            remoteVideoTrackPublication,
            remoteVideoTrack
        )
    }

    /**
     * Video subscription failures follow the same rule as audio ones: the exception reaches the
     * delegate untouched, or is dropped when listener is null.
     */
    override fun onVideoTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        e: TwilioException
    ) {
        listener?.onVideoTrackSubscriptionFailed(remoteParticipant, remoteVideoTrackPublication, e)
    }

    override fun onVideoTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        listener?.onVideoTrackUnsubscribed(
            remoteParticipant,
            remoteVideoTrackPublication,
            remoteVideoTrack
        )
    }

    /**
     * Data-track callbacks mirror the audio and video groups, with a RemoteDataTrackPublication in
     * place of the media publication.
     */
    override fun onDataTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        listener?.onDataTrackPublished(remoteParticipant, remoteDataTrackPublication)
    }

    override fun onDataTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        listener?.onDataTrackUnpublished(remoteParticipant, remoteDataTrackPublication)
    }

    override fun onDataTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        listener?.onDataTrackSubscribed(
            remoteParticipant,
            remoteDataTrackPublication,
            remoteDataTrack
        )
    }

    /**
     * A data subscription failure is handled like the others, with no retry or recovery here;
     * whatever reaction is needed has to come from the delegate or a subclass override.
     */
    override fun onDataTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        e: TwilioException
    ) {
        listener?.onDataTrackSubscriptionFailed(remoteParticipant, remoteDataTrackPublication, e)
    }

    override fun onDataTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        listener?.onDataTrackUnsubscribed(
            remoteParticipant,
            remoteDataTrackPublication,
            remoteDataTrack
        )
    }

    /**
     * Enabled and disabled events pass only the participant and the publication, not a track, so
     * any track state the delegate needs must be read from the publication it receives.
     */
    override fun onAudioTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        listener?.onAudioTrackEnabled(remoteParticipant, remoteAudioTrackPublication)
    }

    override fun onAudioTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        listener?.onAudioTrackDisabled(remoteParticipant, remoteAudioTrackPublication)
    }

    override fun onVideoTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        listener?.onVideoTrackEnabled(remoteParticipant, remoteVideoTrackPublication)
    }

    /**
     * A subclass that overrides this or any other callback without calling super stops that event
     * from reaching the delegate.
     */
    override fun onVideoTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        listener?.onVideoTrackDisabled(remoteParticipant, remoteVideoTrackPublication)
    }

}
