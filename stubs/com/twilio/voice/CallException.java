// Stand-in for the Twilio Voice SDK (com.twilio.voice): see Voice.
package com.twilio.voice;

/** Why a call failed or dropped. */
public class CallException extends Exception {
  public CallException(String message) {
    super(message);
  }
}
