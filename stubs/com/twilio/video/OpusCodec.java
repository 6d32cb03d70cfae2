// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

public class OpusCodec extends AudioCodec {
  public OpusCodec() {
    super("opus");
  }
}
