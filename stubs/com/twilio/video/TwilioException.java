// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** Why a room failed; the code is Twilio's error code, part of the message. */
public class TwilioException extends Exception {
  public TwilioException(int code, String message) {
    super(code + ": " + message);
  }
}
