/*
 * Lists the events the video view sends to JS. toString gives the JS name, and the companion
 * builds React Native's bubbling-event registration map.
 */
package com.belnevio.react.RNTwilioVideo.implement

enum class EventType(private val value: String) {
    ROOM_DID_CONNECT("roomDidConnect"),
    ROOM_DID_DISCONNECT("roomDidDisconnect"),
    ROOM_FAIL_TO_CONNECT("roomFailToConnect"),
    ROOM_IS_RECONNECTING("roomIsReconnecting"),
    ROOM_DID_RECONNECT("roomDidReconnect"),
    PARTICIPANT_DID_CONNECT("participantDidConnect"),
    PARTICIPANT_DID_DISCONNECT("participantDidDisconnect"),
    REMOTE_DATA_TRACK_DID_RECEIVE_STRING("remoteDataTrackDidReceiveString"),
    VIDEO_SERVICE_DID_RECEIVE_ERROR("videoServiceDidReceiveError");

    override fun toString(): String {
        return this.value
    }

    /**
     * Produces, for example, {"phasedRegistrationNames": {"bubbled": "roomDidConnect"}}, the
     * per-event shape React Native expects.
     */
    private fun createKeyAndValue(): Map<String, Map<String, String>> {
        return mapOf("phasedRegistrationNames" to mapOf("bubbled" to this.value))
    }

    companion object {
        /**
         * Keyed by the JS event name, one entry for each constant.
         */
        var mapOfBubblingEvents: Map<String, Map<String, Map<String, String>>> = entries.associate {
            it.value to it.createKeyAndValue()
        }
    }
}
