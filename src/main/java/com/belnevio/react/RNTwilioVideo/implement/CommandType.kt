/*
 * Names the commands the video view manager accepts, each paired with the string JS uses for it.
 */
package com.belnevio.react.RNTwilioVideo.implement

enum class CommandType(val value: String) {
    START_VIDEO_CALL("startVideoCall"),
    END_VIDEO_CALL("endVideoCall"),
    MUTE_VIDEO_CALL("muteVideoCall"),
    FLIP_CAMERA_VIDEO_CALL("flipCameraVideoCall"),
    SET_SPEAKER_VIDEO_CALL("setSpeakerVideoCall");

    companion object {
        /**
         * Ids are declaration-order ordinals, so "endVideoCall" maps to 1. Reordering entries
         * changes every id.
         */
        val mapOfStringsToOrdinals: Map<String, Int> = entries.associate {
            it.value to it.ordinal
        }
    }
}
