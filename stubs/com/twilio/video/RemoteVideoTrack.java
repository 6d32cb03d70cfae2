// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A remote participant's video. */
public class RemoteVideoTrack extends VideoTrack {
}
