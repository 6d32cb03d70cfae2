package com.qualevik.face.maskdetector;

/** Options of a detection, read by the native library; none are set from Java. */
public class DetectorParams {
}
