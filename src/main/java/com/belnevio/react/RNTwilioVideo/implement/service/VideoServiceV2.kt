/*
 * Runs a video call against one room, tracking at most a single remote participant and routing
 * video between a large primary view and a small thumbnail view. Construction wraps the caller's
 * room and participant listeners and starts a background thread for data-track listeners. init()
 * then creates audio control and the front camera capturer, and initLocalTracks() must come after
 * it, because track creation returns early without an activity or capturer. Room callbacks feed
 * addRemoteParticipant and removeRemoteParticipant, which move local video into the thumbnail
 * while remote video fills the primary view, and move it back when that participant leaves.
 * doPause and doResumeAndCheckIfReconnected release and recreate the camera track, and doDestroy
 * tears everything down.
 */
package com.belnevio.react.RNTwilioVideo.implement.service

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.view.MotionEvent
import android.view.View
import com.belnevio.react.RNTwilioVideo.R
import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoView
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorListener
import com.belnevio.react.RNTwilioVideo.implement.listener.WrapperRemoteParticipantListener
import com.belnevio.react.RNTwilioVideo.implement.listener.WrapperRoomListener
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.Video
import com.twilio.video.TwilioException
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import tvi.webrtc.VideoSink

/**
 * primaryView shows the local camera until a tracked remote participant's video arrives, then
 * shows that remote video. The nullable listeners are handed to the wrapper listeners, whose
 * overrides do their own work before calling super.
 */
class VideoServiceV2(private val activity: Activity?,
                     private val primaryView: VideoTextureView,
                     private val thumbnailView: VideoView,
                     roomListener: Room.Listener?,
                     remoteDataTrackListener: RemoteDataTrack.Listener?,
                     videoErrorListener: TwilioVideoErrorListener?,
                     listener: RemoteParticipant.Listener?
) {

    // Twilio Video objects
    internal var localRoom: Room? = null
    /**
     * Set in onConnected and cleared in onDisconnected; doPause and doResumeAndCheckIfReconnected
     * use it to unpublish and republish the camera track, and do nothing to the room while it is
     * null.
     */
    internal var localParticipant: LocalParticipant? = null

    // Our video objects
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * Stays null until init() runs with a non-null activity, and while it is null, initLocalTracks
     * and doResumeAndCheckIfReconnected return early.
     */
    private var cameraCapturerCompat: CameraCapturerCompat? = null
    internal var audioControl: AudioControlV2? = null
    /**
     * The view that currently receives local video; doResumeAndCheckIfReconnected attaches a
     * recreated track to this same view.
     */
    private var localVideoView: VideoSink? = null
    private val roomListener: Room.Listener

    /**
     * Started in the init block and quit in doDestroy; it only runs the setListener calls posted
     * by setRemoteDataTrackListener.
     */
    private val dataTrackMessageThread = HandlerThread(DATA_TRACK_MESSAGE_THREAD_NAME)
    private val dataTrackMessageThreadHandler: Handler
    private val remoteDataTrackListener: RemoteDataTrack.Listener?
    private var remoteParticipantIdentity: String? = null

    private val remoteParticipantListener: RemoteParticipant.Listener
    /**
     * Set by doDestroy just before it disconnects, so the wrapped onDisconnected skips resetting
     * views and audio during teardown.
     */
    internal var disconnectFromOnDestroy: Boolean = false
    private val videoErrorListener: TwilioVideoErrorListener?

    constructor(
        activity: Activity?,
        twilioVideoView: TwilioVideoView,
        roomListener: Room.Listener?,
        remoteDataTrackListener: RemoteDataTrack.Listener?,
        videoErrorListener: TwilioVideoErrorListener?,
        listener: RemoteParticipant.Listener?
    ) : this(activity,
            twilioVideoView.findViewById(R.id.primary_video_view),
            twilioVideoView.findViewById(R.id.thumbnail_video_view),
            roomListener,
            remoteDataTrackListener,
            videoErrorListener,
            listener)

    /**
     * Does nothing without an activity; in that case no audio control or capturer exists, and
     * later calls that need them become no-ops.
     */
    fun init() {
        if (activity == null) {
            return
        }
        audioControl = AudioControlV2(activity, videoErrorListener).apply { initAudio() }
        cameraCapturerCompat = CameraCapturerCompat(activity,
                CameraCapturerCompat.Source.FRONT_CAMERA,
                videoErrorListener)
    }

    /**
     * Property initializers and init blocks run in declaration order, so dataTrackMessageThread
     * already exists here. The thread must be started before its looper is read to build the
     * Handler.
     */
    init {
        this.roomListener = wrapRoomListener(roomListener)
        remoteParticipantListener = remoteParticipantListener(listener)
        this.remoteDataTrackListener = remoteDataTrackListener
        this.videoErrorListener = videoErrorListener
        // Clips the rendered video to the view's outline.
        thumbnailView.apply { setClipToOutline(true) }

        // start listening for messages on the data track
        dataTrackMessageThread.start()
        dataTrackMessageThreadHandler = Handler(dataTrackMessageThread.looper)
    }

    /**
     * Call after init(); otherwise the capturer is still null and no tracks are created, although
     * the touch listener is still installed.
     */
    fun initLocalTracks() {
        initLocalTracks(primaryView)
        initThumbnailViewListener(thumbnailView)
    }

    private fun initThumbnailViewListener(thumbnailView: VideoView) {
        thumbnailView.apply {
            // Every touch delivered to the thumbnail switches cameras. Returning false leaves the
            // event unconsumed, so the view's own touch handling still runs.
            setOnTouchListener { view: View?, event: MotionEvent? ->
                switchLocalCamera()
                return@setOnTouchListener false
            }
        }
    }


    // ------------------  init方法群  ----------------------
    private fun initLocalTracks(videoView: VideoTextureView) {
        // Local copies of the mutable properties let the null check smart-cast them for the calls
        // below.
        val cameraCapturerCompat = cameraCapturerCompat
        val activity = activity
        if (activity == null || cameraCapturerCompat == null) {
            return
        }
        // Share your microphone
        // 2. 创建本地音频和视频track
        localAudioTrack = LocalAudioTrack.create(activity, true, LOCAL_AUDIO_TRACK_NAME)
        // The capturer starts on the front camera, so the primary view is mirrored when it first
        // shows local video.
        localVideoTrack = LocalVideoTrack.create(activity,
                true,
                cameraCapturerCompat,
                LOCAL_VIDEO_TRACK_NAME)
        videoView.apply {
            setMirror(true)
            localVideoTrack?.addSink(videoView)
        }
        // Records which view holds local video, so a track recreated after doPause goes back to
        // the same place.
        localVideoView = videoView
    }

    // ------------------  connectToRoom方法群  ----------------------
    fun connectToRoom(context: Context, accessToken: String,
                      roomName: String, videoPreferences: VideoPreferencesV2) {
        // Turns on call audio before connecting. onConnectFailure or onDisconnected turns it off
        // again through configureAudio(false).
        audioControl?.configureAudio(true)
        connectToRoom(context, accessToken, roomName, videoPreferences, roomListener)
    }

    private fun connectToRoom(context: Context, accessToken: String,
                              roomName: String, videoPreferences: VideoPreferencesV2, roomListener: Room.Listener) {
        // Only existing tracks are published. For example, if doPause has released the camera
        // track, the connection carries audio only.
        val builder = ConnectOptions.Builder(accessToken).roomName(roomName)
        if (localAudioTrack != null) {
            builder.audioTracks(listOf(localAudioTrack!!))
        }

        if (localVideoTrack != null) {
            builder.videoTracks(listOf(localVideoTrack!!))
        }

        //连接道room
        builder.preferAudioCodecs(listOf(videoPreferences.audioCodec))
                .preferVideoCodecs(listOf(videoPreferences.videoCodec))
                .encodingParameters(videoPreferences.encodingParameters)
                .enableAutomaticSubscription(videoPreferences.isAutoSubscription)
        // The room is stored at once, before any callback. isRoomConnected therefore reports true
        // while the connection is still in progress.
        localRoom = Video.connect(context, builder.build(), roomListener)
    }

    fun disconnect() {
        localRoom?.disconnect()
    }

    // ----------------------control----------
    fun enableLocalVideo(enable: Boolean) {
        // Skips the call when the track is already in the requested state; with no track, the safe
        // call below does nothing.
        if (localVideoTrack != null && enable == localVideoTrack!!.isEnabled) {
            return
        }
        localVideoTrack?.enable(enable)
    }

    /**
     * Reports false when no camera track exists, such as after doPause or doDestroy.
     */
    fun isLocalVideoEnabled(): Boolean {
        return localVideoTrack?.isEnabled ?: false
    }

    fun enableLocalAudioTrack(enable: Boolean) {
        if (localAudioTrack != null && enable == localAudioTrack!!.isEnabled) {
            return
        }
        localAudioTrack?.enable(enable)
    }

    fun isLocalAudioTrackEnabled(): Boolean {
        return localAudioTrack?.isEnabled ?: false
    }

    /**
     * Only one remote participant is tracked. Others are ignored and get no listener, until the
     * tracked one leaves or the room disconnects, which clears the identity.
     */
    internal fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        if (remoteParticipantIdentity != null) {
            return
        }
        remoteParticipantIdentity = remoteParticipant.identity

        //video
        if (!remoteParticipant.remoteVideoTracks.isEmpty()) {
            // Only the first video publication is considered. If it is not yet subscribed,
            // onVideoTrackSubscribed attaches it later through the listener set below.
            val remoteVideoTrackPublication = remoteParticipant.remoteVideoTracks.first()
            if (remoteVideoTrackPublication.isTrackSubscribed) {
                val videoTrack = remoteVideoTrackPublication.remoteVideoTrack
                if (videoTrack != null) {
                    addRemoteParticipantVideo(videoTrack)
                }
            }
        }
        //data
        if (!remoteParticipant.remoteDataTracks.isEmpty()) {
            val remoteDataTrackPublication = remoteParticipant.remoteDataTracks.first()
            if (remoteDataTrackPublication.isTrackSubscribed) {
                setRemoteDataTrackListener(remoteDataTrackPublication.remoteDataTrack)
            }
        }
        // The listener is attached only to the tracked participant, so subscription callbacks
        // arrive only for that participant's tracks.
        remoteParticipant.setListener(remoteParticipantListener)
    }

    internal fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        // Local video leaves the primary view before the remote sink is added, so the primary view
        // never receives both tracks.
        moveLocalVideoToThumbnailView()
        // Remote video is shown unmirrored, whichever camera the local side uses.
        primaryView.setMirror(false)
        videoTrack.addSink(primaryView)
    }

    private fun moveLocalVideoToThumbnailView() {
        thumbnailView.visibility = View.VISIBLE
        localVideoTrack?.removeSink(primaryView)
        localVideoTrack?.addSink(thumbnailView)
        localVideoView = thumbnailView
        // Mirroring follows the current camera: the front camera is mirrored and the back camera
        // is not.
        thumbnailView.setMirror(cameraCapturerCompat?.cameraSource == CameraCapturerCompat.Source.FRONT_CAMERA)
    }

    /*
     * Called when RemoteParticipant leaves the room
     */
    internal fun removeRemoteParticipant(remoteParticipant: RemoteParticipant) {
        // Leave events for untracked participants change nothing.
        if (remoteParticipant.identity != remoteParticipantIdentity) {
            return
        }

        // Remove video only if there is a video track
        if (!remoteParticipant.remoteVideoTracks.isEmpty()) {
            val remoteVideoTrackPublication = remoteParticipant.remoteVideoTracks.first()
            if (remoteVideoTrackPublication.isTrackSubscribed) {
                val videoTrack = remoteVideoTrackPublication.remoteVideoTrack
                if (videoTrack != null) {
                    removeParticipantVideo(videoTrack)
                }
            }
        }
        remoteParticipantIdentity = null
        // Runs even when the participant had no subscribed video, so local video always returns to
        // the primary view.
        moveLocalVideoToPrimaryView()
    }

    fun switchLocalCamera() {
        // The source is read before switching, so each mirror test below compares against the old
        // camera. For example, if the old source was BACK_CAMERA, the new one is front and the
        // view is mirrored.
        val currentSource = cameraCapturerCompat?.cameraSource
        cameraCapturerCompat?.switchCamera()
        // The thumbnail is visible only while local video has been moved there, so this picks the
        // view that shows the camera.
        if (thumbnailView.visibility == View.VISIBLE) {
            thumbnailView.setMirror(currentSource == CameraCapturerCompat.Source.BACK_CAMERA)
        } else {
            primaryView.setMirror(currentSource == CameraCapturerCompat.Source.BACK_CAMERA)
        }
    }

    /**
     * true routes audio to the speakerphone; false returns to the default device chosen by audio
     * control.
     */
    fun setSpeakerVideoCall(isActive: Boolean) {
        if (isActive) {
            audioControl?.selectSpeakerPhone()
        } else {
            audioControl?.selectDefaultAudioDevice()
        }
    }

    internal fun removeParticipantVideo(videoTrack: VideoTrack) {
        // Only detaches remote video; local video stays in the thumbnail until
        // removeRemoteParticipant or a disconnect moves it.
        videoTrack.removeSink(primaryView)
    }

    internal fun moveLocalVideoToPrimaryView() {
        // GONE hides the thumbnail and frees its layout space; switchLocalCamera checks this
        // visibility.
        thumbnailView.visibility = View.GONE
        localVideoTrack?.removeSink(thumbnailView)
        localVideoTrack?.addSink(primaryView)
        localVideoView = primaryView
        primaryView.setMirror(cameraCapturerCompat?.cameraSource == CameraCapturerCompat.Source.FRONT_CAMERA)
    }

    private fun wrapRoomListener(listener: Room.Listener?): Room.Listener {
        return object : WrapperRoomListener(listener) {
            override fun onConnected(room: Room) {
                localParticipant = room.localParticipant
                // The loop breaks after one pass, so only the first listed remote participant is
                // offered to addRemoteParticipant, and none is offered for an empty room.
                for (participant in room.remoteParticipants) {
                    this@VideoServiceV2.addRemoteParticipant(participant)
                    break
                }
                // super runs after local state is updated, so the wrapped listener sees
                // localParticipant and any tracked participant already set.
                super.onConnected(room)
            }

            override fun onDisconnected(room: Room, exception: TwilioException?) {
                localParticipant = null
                localRoom = null
                // The room's participants are gone with it, so the next room's first one is tracked.
                remoteParticipantIdentity = null
                // Only reinitialize the UI if disconnect was not called from doDestroy()
                if (!disconnectFromOnDestroy) {
                    // Skipped during doDestroy, which is already releasing the tracks and audio
                    // control.
                    moveLocalVideoToPrimaryView()
                    audioControl?.configureAudio(false)
                }
                super.onDisconnected(room, exception)
            }

            override fun onConnectFailure(room: Room, exception: TwilioException) {
                // Undoes configureAudio(true) from connectToRoom and drops the room, since no
                // onDisconnected follows a failed connect.
                localRoom = null
                audioControl?.configureAudio(false)
                super.onConnectFailure(room, exception)
            }

            /**
             * Any participant joining after the first is ignored by addRemoteParticipant while
             * another is tracked.
             */
            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
                this@VideoServiceV2.addRemoteParticipant(remoteParticipant)
                super.onParticipantConnected(room, remoteParticipant)
            }

            override fun onParticipantDisconnected(room: Room,
                                                   remoteParticipant: RemoteParticipant) {
                // removeRemoteParticipant ignores everyone but the tracked participant.
                this@VideoServiceV2.removeRemoteParticipant(remoteParticipant)
                super.onParticipantDisconnected(room, remoteParticipant)
            }
        }
    }

    private fun remoteParticipantListener(listener: RemoteParticipant.Listener?): RemoteParticipant.Listener {
        return object : WrapperRemoteParticipantListener(listener) {
            override fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant,
                                                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                                                remoteVideoTrack: RemoteVideoTrack) {
                // Reached only for the tracked participant's tracks. A later track replaces
                // nothing; it is added as a further sink on the primary view.
                this@VideoServiceV2.addRemoteParticipantVideo(remoteVideoTrack)
                super.onVideoTrackSubscribed(remoteParticipant,
                        remoteVideoTrackPublication,
                        remoteVideoTrack)
            }

            override fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant,
                                                  remoteVideoTrackPublication: RemoteVideoTrackPublication,
                                                  remoteVideoTrack: RemoteVideoTrack) {
                // Detaches the track from the primary view only; local video stays in the
                // thumbnail.
                this@VideoServiceV2.removeParticipantVideo(remoteVideoTrack)
                super.onVideoTrackUnsubscribed(remoteParticipant,
                        remoteVideoTrackPublication,
                        remoteVideoTrack)
            }

            override fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant,
                                               remoteDataTrackPublication: RemoteDataTrackPublication,
                                               remoteDataTrack: RemoteDataTrack) {
                //处理webrtc模块的
                this@VideoServiceV2.setRemoteDataTrackListener(remoteDataTrack)
                // The listener is registered on the data thread before the wrapped callback runs.
                super.onDataTrackSubscribed(remoteParticipant,
                        remoteDataTrackPublication,
                        remoteDataTrack)
            }
        }
    }

    /**
     * Unpublishes before releasing so the room stops sending the track. Outside a room,
     * localParticipant is null and the track is only released.
     */
    fun doPause() {
        if (localVideoTrack == null) {
            return
        }
        // Release the local video track before going in the background.
        localParticipant?.unpublishTrack(localVideoTrack!!)
        localVideoTrack?.release()
        localVideoTrack = null
    }

    /**
     * Returns an empty string when no room exists.
     */
    fun getRoomName(): String {
        return localRoom?.name ?: ""
    }

    val isRoomReconnecting: Boolean
        get() = Room.State.RECONNECTING == localRoom?.state

    /**
     * Counts any non-null room, including one still connecting; the field is cleared only on
     * disconnect or connect failure.
     */
    private val isRoomConnected: Boolean
        get() = localRoom != null

    fun hasRemoteParticipant(): Boolean {
        return remoteParticipantIdentity != null
    }

    // Returns whether a room is connected
    fun doResumeAndCheckIfReconnected(context: Context?,
                                      permissionsOk: Boolean): Boolean {
        // Returns false without a context or capturer, even if a room exists.
        val cameraCapturerCompat = cameraCapturerCompat
        if (context == null || cameraCapturerCompat == null) {
            return false
        }
        // do this only if we haven't already re-added local video (after unpublishing it in doPause)
        if (localVideoTrack == null && permissionsOk) {
            // Recreated only when doPause released the track and permissions are granted, so
            // repeated resumes do not create duplicates.
            localVideoTrack = LocalVideoTrack.create(context,
                    true,
                    cameraCapturerCompat,
                    LOCAL_VIDEO_TRACK_NAME)
            // Attaches the new track to whichever view held local video before the pause.
            localVideoView?.let{
                localVideoTrack?.addSink(localVideoView!!)
            }
            // republish
            localVideoTrack?.let {
                // Republishes only while connected; outside a room the track is only shown
                // locally.
                localParticipant?.publishTrack(it)
            }
        }
        // True even while the room is still reconnecting; callers can check isRoomReconnecting for
        // that case.
        return isRoomConnected
    }

    fun doDestroy() {
        // The flag is set before disconnecting because onDisconnected reads it to skip the UI
        // reset.
        if (localRoom != null && localRoom?.state != Room.State.DISCONNECTED) {
            disconnectFromOnDestroy = true
            localRoom?.disconnect()
        }
        localAudioTrack?.release()
        localAudioTrack = null
        localVideoTrack?.release()
        localVideoTrack = null
        audioControl?.destroyAudio()
        audioControl = null

        // Quitting the looper drops any setListener calls still queued on the data thread.
        dataTrackMessageThread.quit()
    }

    /*
    ** Set listener for the remote track message and work on it in the dedicated thread
    */
    internal fun setRemoteDataTrackListener(remoteDataTrack: RemoteDataTrack?) {
        if (remoteDataTrack == null) {
            return
        }
        // The remote track's listener is set from the data thread's looper instead of the calling
        // thread.
        dataTrackMessageThreadHandler.post { remoteDataTrack.setListener(remoteDataTrackListener) }
    }

    companion object {
        /**
         * Names given to the local audio and video tracks when they are created.
         */
        private const val LOCAL_AUDIO_TRACK_NAME = "mic"
        private const val LOCAL_VIDEO_TRACK_NAME = "camera"
        private const val DATA_TRACK_MESSAGE_THREAD_NAME = "DataTrackMessages"
    }
}
