package com.qualevik.face.detector;

/** The box of the face found, filled by the native detector in single-face mode. */
public class DetectorBox {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
}
