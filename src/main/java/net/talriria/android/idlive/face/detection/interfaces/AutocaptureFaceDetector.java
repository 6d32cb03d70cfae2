package net.talriria.android.idlive.face.detection.interfaces;

/**
 * A face detector the capture pipeline feeds frames to; it says whether the last one is fit to capture.
 */
public interface AutocaptureFaceDetector<I, R> {
    R detect(I image);

    boolean isLastImageSuitableForCapturing();
}
