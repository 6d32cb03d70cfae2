// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A audio codec the room may prefer, by name. */
public abstract class AudioCodec {
  public final String name;

  protected AudioCodec(String name) {
    this.name = name;
  }
}
