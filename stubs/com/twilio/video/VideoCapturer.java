// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

/** A capturer that local video tracks take. */
public interface VideoCapturer extends tvi.webrtc.VideoCapturer {
}
