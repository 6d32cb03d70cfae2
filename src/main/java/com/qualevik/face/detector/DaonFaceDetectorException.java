package com.qualevik.face.detector;

/** An error of the native DaonFaceDetector: its code (73605 when the object is closed) and message. */
public class DaonFaceDetectorException extends Exception {
    private final int code;

    public DaonFaceDetectorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
