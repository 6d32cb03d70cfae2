// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A video codec the room may prefer, by name. */
public abstract class VideoCodec {
  public final String name;

  protected VideoCodec(String name) {
    this.name = name;
  }
}
