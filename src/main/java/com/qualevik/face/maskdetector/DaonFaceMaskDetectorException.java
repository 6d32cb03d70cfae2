package com.qualevik.face.maskdetector;

/** An error of the native DaonFaceMaskDetector: its code (73605 when the object is closed) and message. */
public class DaonFaceMaskDetectorException extends Exception {
    private final int code;

    public DaonFaceMaskDetectorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
