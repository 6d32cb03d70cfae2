/*
 * Wraps a native face-template engine behind a long handle. A constructor creates the native
 * object, createTemplate and skipRowsAfterFail pass the handle to native code, and close releases
 * it. A handle of 0 marks the object as closed, after which each of those methods throws with code
 * 73605 instead of passing the handle on.
 */
package com.qualevik.face.authentication;

public class DaonFaceV3 implements java.io.Closeable {
    public static native String version();
    private native long createJNI(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceV3Exception;
    private native long createTemplateJNI(long obj_ptr, byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, DaonFaceV3Params params) throws DaonFaceV3Exception;
    private native void skipRowsAfterFailJNI(long obj_ptr, boolean skipRows);
    private native void releaseJNI(long obj_ptr);

    /**
     * Native handle set by createJNI and reset to 0 by close.
     */
    private long obj_ptr = 0L;

    static {
        System.loadLibrary("DaonFaceV3");
    }

    public DaonFaceV3(android.content.res.AssetManager mgr) throws DaonFaceV3Exception {
        // Uses "models" as the model directory with the given asset manager.
        this.obj_ptr = createJNI(mgr, "models");
    }

    public DaonFaceV3(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceV3Exception {
        this.obj_ptr = createJNI(mgr, modelDir);
    }

    public DaonFaceV3(String modelDir) throws DaonFaceV3Exception {
        // Passes a null asset manager, so createJNI gets only modelDir.
        this.obj_ptr = createJNI(null, modelDir);
    }

    public void close() {
        // Returning early makes repeated close calls harmless and keeps releaseJNI from getting a
        // 0 handle.
        if (this.obj_ptr == 0L) return;
        releaseJNI(obj_ptr);
        this.obj_ptr = 0L;
    }

    public DaonFaceV3Template createTemplate(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight) throws DaonFaceV3Exception {
        return createTemplate(rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, new DaonFaceV3Params());
    }

    public DaonFaceV3Template createTemplate(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, DaonFaceV3Params params) throws DaonFaceV3Exception {
        if (this.obj_ptr == 0L) throw new DaonFaceV3Exception(73605, "close has been called on object");

        long template_ptr = createTemplateJNI(this.obj_ptr, rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, params);
        // The returned template wraps the native template handle.
        return new DaonFaceV3Template(template_ptr);
    }

    public void skipRowsAfterFail(boolean skipRows) throws DaonFaceV3Exception {
        if (this.obj_ptr == 0L) throw new DaonFaceV3Exception(73605, "close has been called on object");
        skipRowsAfterFailJNI(this.obj_ptr, skipRows);
    }
}
