// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A remote participant's data track: its messages reach the listener on the looper that set it. */
public class RemoteDataTrack {
  public interface Listener {
    void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer messageBuffer);

    void onMessage(RemoteDataTrack remoteDataTrack, String message);
  }

  private volatile Listener listener;
  private volatile Handler handler;

  public void setListener(Listener listener) {
    Looper looper = Looper.myLooper();
    this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    this.listener = listener;
  }

  /**
   * Delivers {@code message}, waiting up to 5 s for a listener, and returns once the listener has
   * had it (false: no listener came, or it did not finish in time).
   */
  boolean deliver(String message) throws InterruptedException {
    for (int i = 0; i < 100 && listener == null; i++) Thread.sleep(50);
    Listener to = listener;
    Handler on = handler;
    if (to == null) return false;
    if (on.getLooper().isCurrentThread()) {
      to.onMessage(this, message);
      return true;
    }
    CountDownLatch done = new CountDownLatch(1);
    on.post(() -> {
      try {
        to.onMessage(this, message);
      } finally {
        done.countDown();
      }
    });
    return done.await(5, TimeUnit.SECONDS);
  }
}
