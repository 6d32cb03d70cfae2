// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

/** Something local or remote video is shown on. */
public interface VideoSink {
}
