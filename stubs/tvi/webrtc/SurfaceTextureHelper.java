// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

/** The texture a capturer draws its frames into. */
public class SurfaceTextureHelper {
}
