// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A remote participant's published audio. */
public class RemoteAudioTrackPublication {
}
