// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

/** Takes the frames a capturer produces. */
public interface CapturerObserver {
}
