// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A remote participant's audio. Nothing here plays it. */
public class RemoteAudioTrack {
}
