/*
 * Exposes the video view to React Native as the native component TwilioVideoView and turns JS
 * commands into calls on it. Each created view keeps the window's screen on and gets its own
 * lifecycle listener. Dropping a view clears that flag and destroys the view. Commands arrive
 * either as ordinal ids from getCommandsMap or as their string names, and both paths meet in
 * processCommand. Bubbling event names come from EventType.
 */
package com.belnevio.react.RNTwilioVideo.implement

import android.view.WindowManager
import com.belnevio.react.RNTwilioVideo.implement.listener.ImplementLifecycleEventListener
import com.belnevio.react.RNTwilioVideo.implement.service.VideoPreferencesV2
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class TwilioVideoManager(context: ReactApplicationContext) : SimpleViewManager<TwilioVideoView>() {

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(reactContext: ThemedReactContext): TwilioVideoView {
        val videoView = TwilioVideoView(reactContext)
        // Skipped silently when there is no current activity or window.
        reactContext.currentActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        reactContext.addLifecycleEventListener(ImplementLifecycleEventListener(videoView))

        return videoView
    }

    override fun onDropViewInstance(view: TwilioVideoView) {
        // Clears the flag on the whole activity window, then tears the view down.
        view.getReactContext().currentActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        view.doDestroy()
    }

    private fun startVideoCall(videoView: TwilioVideoView, accessToken: String) {
        // JS supplies only the access token. The other two arguments are fixed here.
        videoView.startVideoCall(accessToken, "", VideoPreferencesV2.default)
    }

    private fun endVideoCall(videoView: TwilioVideoView) =
        videoView.endVideoCall()

    private fun muteVideoCall(videoView: TwilioVideoView, isMuted: Boolean) =
        videoView.muteVideoCall(isMuted)

    private fun flipCameraVideoCall(videoView: TwilioVideoView) =
        videoView.flipCameraVideoCall()

    private fun setSpeakerVideoCall(videoView: TwilioVideoView, isActive: Boolean) =
        videoView.setSpeakerVideoCall(isActive)

    override fun getCommandsMap(): Map<String, Int> {
        return CommandType.mapOfStringsToOrdinals
    }

    override fun receiveCommand(root: TwilioVideoView, commandId: Int, args: ReadableArray?) {
        // Matches by ordinal, so id 2 is MUTE_VIDEO_CALL. An out-of-range id is ignored.
        val commandType = CommandType.entries.getOrNull(commandId)
        if (commandType != null) {
            processCommand(commandType, root, args)
        }
    }

    override fun receiveCommand(root: TwilioVideoView, commandId: String, args: ReadableArray?) {
        // Matches the command's JS string. Unknown names are ignored.
        val commandType = CommandType.entries.find { it.value == commandId }
        if (commandType != null) {
            processCommand(commandType, root, args)
        }
    }

    private fun processCommand(command: CommandType, videoView: TwilioVideoView, args: ReadableArray?) {
        when (command) {
            // When args is null the command is skipped. Start reads the token at index 0, while
            // mute and speaker read a boolean at index 0.
            CommandType.START_VIDEO_CALL -> args?.getString(0)?.let { startVideoCall(videoView, it) }
            CommandType.END_VIDEO_CALL -> endVideoCall(videoView)
            CommandType.MUTE_VIDEO_CALL -> args?.getBoolean(0)?.let { muteVideoCall(videoView, it) }
            CommandType.FLIP_CAMERA_VIDEO_CALL -> flipCameraVideoCall(videoView)
            CommandType.SET_SPEAKER_VIDEO_CALL -> args?.getBoolean(0)?.let { setSpeakerVideoCall(videoView, it) }
        }
    }

    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        return EventType.mapOfBubblingEvents
    }

    companion object {
        const val REACT_CLASS = "TwilioVideoView"
    }
}
