package com.qualevik.face.authentication;

/** An error of the native DaonFaceV3: its code (73605 when the object is closed) and message. */
public class DaonFaceV3Exception extends Exception {
    private final int code;

    public DaonFaceV3Exception(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
