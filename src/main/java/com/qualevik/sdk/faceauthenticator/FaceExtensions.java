package com.qualevik.sdk.faceauthenticator;

/**
 * The Face extension definitions
 */
@SuppressWarnings("unused")
public class FaceExtensions {

    /**
     * Used to indicate to the SDK which active liveness algorithm to use. (Optional, Default: none)
     * <br>Value values:
     * <ul>
     * <li><code>blink</code> - Use active blink liveness detection.</li>
     * </ul>
     */
    public static final String FACE_LIVENESS_ACTIVE_TYPE = "liveness.active.type";
    /**
     * Used to indicate to the SDK to perform selected passive liveness algorithm. (Optional, Default: none)
     * <br>Value values:
     * <ul>
     * <li><code>client</code> - Use client-side passive liveness version 1 support.</li>
     * </ul>
     */
    public static final String FACE_LIVENESS_PASSIVE_TYPE = "liveness.passive.type";

    /**
     * When set to <code>true</code> the Injection Detection Payload is submitted instead of the captured image.
     * (Default: true)
     */
    public static final String FACE_LIVENESS_IFP = "liveness.ifp";
    /**
     * Specify the license to use.
     */
    public static final String FACE_LICENSE = "license";
    /**
     * Used to set the lower threshold value for 1:1 face matching.
     * (Default: 0.7670277)
     */
    public static final String FACE_RECOGNITION_THRESHOLD = "recognition.threshold";

    /**
     * The FRS score will be appended to the authentication response with this key.
     */
    public static final String INFO_FACE_RECOGNITION_SCORE = "info.recognition.score";

    /**
     * When set to <code>true</code> and the Injection Detection Payload is not submitted, the capture fails
     * with {@link FaceErrorCodes#FACE_IFP_REQUIRED}. (Default: false)
     */
    public static final String REQUIRE_INJECTION_DETECTION_PAYLOAD = "requireInjectionDetectionPayload";
}
