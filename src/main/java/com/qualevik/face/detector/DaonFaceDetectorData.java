package com.qualevik.face.detector;

/** A face found by the native detector: its crop, confidence and five landmarks. */
public class DaonFaceDetectorData {
    public byte[] image;
    public int width;
    public int height;
    public float rightEyeX;
    public float rightEyeY;
    public float leftEyeX;
    public float leftEyeY;
    public float leftMouthX;
    public float leftMouthY;
    public float rightMouthX;
    public float rightMouthY;
    public float noseX;
    public float noseY;

    public double faceConfidence;
}
