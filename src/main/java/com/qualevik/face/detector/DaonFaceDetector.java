/*
 * Wraps a native face detector behind a long handle and reports how many faces an RGB region
 * holds. Both detection paths call detectFacesJNI, which returns a list and writes the face count
 * into a one-element array; the count, not the list size, chooses the Result. detectAllFaces
 * appends every face to a caller collection, while detectSingleFace asks native code for one face
 * and copies it into a caller-owned object. close sets the handle to 0, after which detection and
 * skipRowsAfterFail throw with code 73605.
 */
package com.qualevik.face.detector;

public class DaonFaceDetector implements java.io.Closeable {
    public static native String version();
    private native long createJNI(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceDetectorException;
    private native java.util.ArrayList<DaonFaceDetectorData> detectFacesJNI(long obj_ptr, byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, boolean singleFace, int[] returnFaceCount, DetectorParams params, DetectorBox detectorBox) throws DaonFaceDetectorException;
    private native void skipRowsAfterFailJNI(long obj_ptr, boolean skipRows);
    private native void releaseJNI(long obj_ptr);

    /**
     * Derived from the native face count: 0 is no_face, 1 is single_face, any other value is
     * multiple_faces.
     */
    public enum Result {no_face, single_face, multiple_faces}
    private long obj_ptr = 0L;

    static {
        System.loadLibrary("DaonFaceDetector");
    }

    public DaonFaceDetector(android.content.res.AssetManager mgr) throws DaonFaceDetectorException {
        // Uses "models" as the model directory with the given asset manager.
        this.obj_ptr = createJNI(mgr, "models");
    }

    public DaonFaceDetector(android.content.res.AssetManager mgr, String modelDir) throws DaonFaceDetectorException {
        this.obj_ptr = createJNI(mgr, modelDir);
    }

    public DaonFaceDetector(String modelDir) throws DaonFaceDetectorException {
        this.obj_ptr = createJNI(null, modelDir);
    }

    public void close() {
        // Guards repeated close calls so releaseJNI never gets a 0 handle.
        if (this.obj_ptr == 0L) return;
        releaseJNI(obj_ptr);
        this.obj_ptr = 0L;
    }

    public Result detectAllFaces(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, java.util.Collection<DaonFaceDetectorData> allFaces, DetectorParams params) throws DaonFaceDetectorException {
        if (this.obj_ptr == 0L) throw new DaonFaceDetectorException(73605, "close has been called on object");

        Result detectorResult = Result.no_face;
        // Out-parameter: native code writes the face count into element 0, since the JNI call
        // returns only the list.
        int[] returnFaceCount = new int[]{0};

        // A fresh box is passed in and then dropped, so callers of this method never see what
        // native code writes into it.
        DetectorBox detectorBox = new DetectorBox();
        java.util.ArrayList<DaonFaceDetectorData> detectedFaces = detectFacesJNI(this.obj_ptr, rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, false, returnFaceCount, params, detectorBox);

        // With no faces the collection is left untouched.
        if (returnFaceCount[0] == 0)
            return detectorResult;

        // Appends without clearing, so faces from earlier calls stay in a reused collection.
        allFaces.addAll(detectedFaces);

        if (returnFaceCount[0] == 1)
            detectorResult = Result.single_face;
        else
            detectorResult = Result.multiple_faces;

        return detectorResult;
    }

    public Result detectSingleFace(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, DaonFaceDetectorData single_face, DetectorParams params) throws DaonFaceDetectorException {
        return detectSingleFace(rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, single_face, params, new DetectorBox());
    }

    /**
     * single_face must be non-null. It is written only when exactly one face is found, so on
     * no_face or multiple_faces it keeps its previous values. detectorBox is passed to
     * detectFacesJNI as given.
     */
    public Result detectSingleFace(byte[] rgbBuffer, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight, DaonFaceDetectorData single_face, DetectorParams params, DetectorBox detectorBox) throws DaonFaceDetectorException {
        if (this.obj_ptr == 0L) throw new DaonFaceDetectorException(73605, "close has been called on object");

        Result detectorResult = Result.no_face;
        int[] returnFaceCount = new int[]{0};

        java.util.ArrayList<DaonFaceDetectorData> detectedFaces = detectFacesJNI(this.obj_ptr, rgbBuffer, rgbLeft, rgbTop, rgbWidth, rgbHeight, true, returnFaceCount, params, detectorBox);

        // Fields are copied one by one because the caller's reference cannot be replaced; image
        // ends up as the same array as in the native result.
        if (returnFaceCount[0] == 1) {
            single_face.image = detectedFaces.get(0).image;
            single_face.faceConfidence = detectedFaces.get(0).faceConfidence;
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
            detectorResult = Result.single_face;
        } else if (returnFaceCount[0] != 0)
            detectorResult = Result.multiple_faces;

        return detectorResult;
    }

    public void skipRowsAfterFail(boolean skipRows) throws DaonFaceDetectorException {
        if (this.obj_ptr == 0L) throw new DaonFaceDetectorException(73605, "close has been called on object");
        skipRowsAfterFailJNI(this.obj_ptr, skipRows);
    }
}
