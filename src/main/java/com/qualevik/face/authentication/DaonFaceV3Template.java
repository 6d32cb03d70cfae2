package com.qualevik.face.authentication;

/** A face template made by the native DaonFaceV3, held by its native handle. */
public class DaonFaceV3Template {
    private final long obj_ptr;

    public DaonFaceV3Template(long obj_ptr) {
        this.obj_ptr = obj_ptr;
    }

    public long getHandle() {
        return obj_ptr;
    }
}
