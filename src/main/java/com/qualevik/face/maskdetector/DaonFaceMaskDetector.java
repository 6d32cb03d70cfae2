/*
 * Wraps a native face-and-mask detector behind a long handle, following the same count-driven flow
 * as the plain detector but with no detector box and no skip-rows switch. detectFacesJNI returns a
 * list and writes the face count into a one-element array; the count chooses the Result, with 0 as
 * no_face, 1 as single_face and anything else as multiple_faces. Faces carry a mask confidence and
 * x1, y1, x2, y2 values alongside the landmarks. close zeroes the handle, after which detection
 * throws with code 73605.
 */
package com.qualevik.face.maskdetector;

public class DaonFaceMaskDetector implements java.io.Closeable {
    public static native String version();
    private native long createJNI(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceMaskDetectorException;
    private native java.util.ArrayList<DaonFaceMaskDetectorData> detectFacesJNI(long obj_ptr, byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, boolean singleFace, int[] returnFaceCount, DetectorParams params) throws DaonFaceMaskDetectorException;
    private native void releaseJNI(long obj_ptr);

    public enum Result {no_face, single_face, multiple_faces}
    /**
     * Native handle set by createJNI and reset to 0 by close.
     */
    private long obj_ptr = 0L;

    static {
        System.loadLibrary("DaonFaceMaskDetector");
    }

    public DaonFaceMaskDetector(android.content.res.AssetManager mgr) throws DaonFaceMaskDetectorException {
        // Uses "models" as the model directory with the given asset manager.
        this.obj_ptr = createJNI(mgr, "models");
    }

    public DaonFaceMaskDetector(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceMaskDetectorException {
        this.obj_ptr = createJNI(mgr, modelDir);
    }

    public DaonFaceMaskDetector(String modelDir) throws DaonFaceMaskDetectorException {
        // Passes a null asset manager, so createJNI gets only modelDir.
        this.obj_ptr = createJNI(null, modelDir);
    }

    public void close() {
        // Returning early makes close idempotent and never passes a 0 handle to releaseJNI.
        if (this.obj_ptr == 0L) return;
        releaseJNI(obj_ptr);
        this.obj_ptr = 0L;
    }

    public Result detectAllFaces(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, java.util.Collection<DaonFaceMaskDetectorData> allFaces, DetectorParams params) throws DaonFaceMaskDetectorException {

        if (this.obj_ptr == 0L) throw new DaonFaceMaskDetectorException(73605, "close has been called on object");

        Result detectorResult = Result.no_face;
        // Native code fills element 0 with the number of faces found.
        int[] returnFaceCount = new int[]{0};

        java.util.ArrayList<DaonFaceMaskDetectorData> detectedFaces = detectFacesJNI(this.obj_ptr, rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, false, returnFaceCount, params);

        // On zero faces allFaces is not touched.
        if (returnFaceCount[0] == 0)
            return detectorResult;

        // Adds to whatever allFaces already holds, so a reused collection keeps earlier results.
        allFaces.addAll(detectedFaces);

        if (returnFaceCount[0] == 1)
            detectorResult = Result.single_face;
        else
            detectorResult = Result.multiple_faces;

        return detectorResult;
    }

    /**
     * Only a count of exactly 1 overwrites single_face. On no_face or multiple_faces it keeps its
     * earlier contents, so it is valid only when the Result is single_face.
     */
    public Result detectSingleFace(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, DaonFaceMaskDetectorData single_face, DetectorParams params) throws DaonFaceMaskDetectorException {

        if (this.obj_ptr == 0L) throw new DaonFaceMaskDetectorException(73605, "close has been called on object");

        Result detectorResult = Result.no_face;
        int[] returnFaceCount = new int[]{0};

        java.util.ArrayList<DaonFaceMaskDetectorData> detectedFaces = detectFacesJNI(this.obj_ptr, rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, true, returnFaceCount, params);

        // Copied field by field into the caller's object; the image array is the same one held by
        // the native result, not a copy.
        if (returnFaceCount[0] == 1) {
            single_face.image = detectedFaces.get(0).image;
            single_face.faceConfidence = detectedFaces.get(0).faceConfidence;
            single_face.maskConfidence = detectedFaces.get(0).maskConfidence;
            single_face.width = detectedFaces.get(0).width;
            single_face.height = detectedFaces.get(0).height;
            single_face.leftEyeX = detectedFaces.get(0).leftEyeX;
            single_face.leftEyeY = detectedFaces.get(0).leftEyeY;
            single_face.rightEyeX = detectedFaces.get(0).rightEyeX;
            single_face.rightEyeY = detectedFaces.get(0).rightEyeY;
            single_face.noseX = detectedFaces.get(0).noseX;
            single_face.noseY = detectedFaces.get(0).noseY;
            single_face.leftMouthX = detectedFaces.get(0).leftMouthX;
            single_face.leftMouthY = detectedFaces.get(0).leftMouthY;
            single_face.rightMouthX = detectedFaces.get(0).rightMouthX;
            single_face.rightMouthY = detectedFaces.get(0).rightMouthY;
            single_face.x1 = detectedFaces.get(0).x1;
            single_face.y1 = detectedFaces.get(0).y1;
            single_face.x2 = detectedFaces.get(0).x2;
            single_face.y2 = detectedFaces.get(0).y2;
            detectorResult = Result.single_face;
        } else if (returnFaceCount[0] != 0)
            detectorResult = Result.multiple_faces;

        return detectorResult;
    }
}
