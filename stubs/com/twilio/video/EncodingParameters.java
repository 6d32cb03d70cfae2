// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** Highest audio and video bitrates in bits per second; 0 leaves them to the room. */
public class EncodingParameters {
  public final int maxAudioBitrate;
  public final int maxVideoBitrate;

  public EncodingParameters(int maxAudioBitrate, int maxVideoBitrate) {
    this.maxAudioBitrate = maxAudioBitrate;
    this.maxVideoBitrate = maxVideoBitrate;
  }
}
