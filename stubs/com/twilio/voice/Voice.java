// Stand-in for the Twilio Voice SDK (com.twilio.voice), a calling service that is not served
// here and whose media engine is native. Only the members the app calls. A call placed here
// reaches no one: it goes ringing, then connected, on the main thread.
package com.twilio.voice;

import android.content.Context;

public class Voice {
  /** Places a call with the token and params of {@code options}; progress goes to {@code listener}. */
  public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
    Call call = new Call(options, listener);
    call.start();
    return call;
  }
}
