/*
 * Native Android view that runs a Twilio video call for React Native and reports what happens back
 * to JavaScript as events. It hands call control to a VideoServiceV2 that it creates in init.
 * Start, end, mute, camera, speaker, pause and resume all reach the service through safe calls, so
 * they do nothing once doDestroy has cleared it. The room, data-track and error listeners made in
 * init hold this view and call back into triggerEvent or handleError. Each event is sent twice:
 * once to the legacy per-view RCTEventEmitter and once to the shared TwilioVideoViewEventEmitter
 * module.
 */
package com.belnevio.react.RNTwilioVideo.implement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.belnevio.react.RNTwilioVideo.R
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoError
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorCode
import com.belnevio.react.RNTwilioVideo.implement.listener.ImplementDataTrackListener
import com.belnevio.react.RNTwilioVideo.implement.listener.ImplementRoomListener
import com.belnevio.react.RNTwilioVideo.implement.listener.ImplementTwilioVideoErrorListener
import com.belnevio.react.RNTwilioVideo.implement.service.VideoPreferencesV2
import com.belnevio.react.RNTwilioVideo.implement.service.VideoServiceV2
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.twilio.video.Room

class TwilioVideoView(context: Context) : FrameLayout(context) {
    companion object {
        /**
         * Held in the companion, so one lock is shared by all instances and destroys of any views
         * run one at a time.
         */
        private val destroyLock = Object()
    }

    /**
     * The cast throws ClassCastException if the view is built with a context that is not a
     * ReactContext.
     */
    private val reactContext = context as ReactContext

    private val legacyEventEmitter: RCTEventEmitter? =
        reactContext.getJSModule(RCTEventEmitter::class.java)

    private var service: VideoServiceV2? = null

    init {
        View.inflate(reactContext.currentActivity, R.layout.twilio_video, this)
        service = VideoServiceV2(reactContext.currentActivity, this,
            roomListener = ImplementRoomListener(this),
            remoteDataTrackListener = ImplementDataTrackListener(this),
            videoErrorListener = ImplementTwilioVideoErrorListener(this),
            listener = null)
    }

    fun getReactContext(): ReactContext {
        return this.reactContext
    }

    fun doDestroy() {
        // Clearing service inside the lock means a second destroy finds null and does nothing.
        synchronized(destroyLock) {
            service?.doDestroy()
            service = null
        }
    }

    fun doPause() {
        service?.doPause()
    }

    fun doResume() {
        service?.doResumeAndCheckIfReconnected(reactContext, true)
    }

    /**
     * Video call service management
     */
    fun startVideoCall(accessToken: String, roomName: String?, videoPreferences: VideoPreferencesV2?) {
        // Both calls run before the null checks below, so they happen even when the call then ends
        // in an error event.
        this.service?.init()
        this.service?.initLocalTracks()

        val currentActivity: Activity? = reactContext.currentActivity
        if (currentActivity != null && videoPreferences != null) {
            service?.connectToRoom(currentActivity, accessToken, "", videoPreferences)
        } else {
            // The message names each missing input. With both null it reads "currentActivity
            // videoPreferences is null", and TwilioVideoError turns that into
            // "ERR_VIDEO_ANDROID_004: failToStartVideoCall->currentActivity videoPreferences is
            // null".
            var errorMessage = ""
            if (currentActivity == null) {
                errorMessage += "currentActivity "
            }
            if (videoPreferences == null) {
                errorMessage += "videoPreferences "
            }
            errorMessage += "is null"


            handleError(TwilioVideoError(true, TwilioVideoErrorCode.ERR_VIDEO_ANDROID_004, errorMessage))
        }
    }

    fun endVideoCall() {
        service?.disconnect()
    }

    fun muteVideoCall(isMuted: Boolean) {
        // The flag is inverted: muting disables the local audio track.
        service?.enableLocalAudioTrack(!isMuted)
    }

    fun flipCameraVideoCall() {
        service?.switchLocalCamera()
    }

    fun setSpeakerVideoCall(isActive: Boolean) {
        service?.setSpeakerVideoCall(isActive)
    }

    /**
     * Event emitter
     * */
    private fun toVideoEventResponse(room: Room): WritableMap {
        val roomEventData = Bundle()
        roomEventData.putString("roomId", room.sid)
        roomEventData.putString("roomName", room.name)
        return Arguments.fromBundle(roomEventData)
    }

    private fun toVideoEventResponse(otpResponse: OtpResponseModel): WritableMap {
        val otpResponseData = Bundle()
        otpResponseData.putBoolean("isVerified", otpResponse.isVerified)
        otpResponseData.putString("otpCode", otpResponse.otpCode)
        return Arguments.fromBundle(otpResponseData)
    }

    private fun toVideoEventResponse(error: TwilioVideoError): WritableMap {
        val errorData = Bundle()
        errorData.putBoolean("isFatal", error.isFatal)
        errorData.putString("errorCode", error.errorCode.name)
        errorData.putString("message", error.message)
        return Arguments.fromBundle(errorData)
    }

    fun triggerEvent(event: EventType, room: Room) {
        // The legacy emitter addresses this view by its id. Each emitter gets its own freshly
        // built map. TwilioVideoViewEventEmitter.emitter must already be set, because reading an
        // unset lateinit property throws.
        this.legacyEventEmitter?.receiveEvent(id, event.toString(), this.toVideoEventResponse(room))
        TwilioVideoViewEventEmitter.emitter.emit(event, this.toVideoEventResponse(room))
    }

    fun triggerEvent(event: EventType, otpResponse: OtpResponseModel) {
        this.legacyEventEmitter?.receiveEvent(id, event.toString(), this.toVideoEventResponse(otpResponse))
        TwilioVideoViewEventEmitter.emitter.emit(event, this.toVideoEventResponse(otpResponse))
    }

    private fun triggerEvent(event: EventType, error: TwilioVideoError) {
        this.legacyEventEmitter?.receiveEvent(id, event.toString(), this.toVideoEventResponse(error))
        TwilioVideoViewEventEmitter.emitter.emit(event, this.toVideoEventResponse(error))
    }

    fun handleError(error: TwilioVideoError) {
        // Errors from startVideoCall, the data-track listener and the error listener all end here.
        // The event is emitted whether the error is fatal or not.
        triggerEvent(EventType.VIDEO_SERVICE_DID_RECEIVE_ERROR, error)
    }
}
