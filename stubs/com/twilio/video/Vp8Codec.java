// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

public class Vp8Codec extends VideoCodec {
  public Vp8Codec() {
    super("VP8");
  }
}
