/*
 * Routes DaonFaceDetector's native calls to NativeFaceEngines: detectFacesJNI copies the one face
 * that detect finds, if any, into a DaonFaceDetectorData and the caller's DetectorBox, and sets
 * count[0] to 0 or 1; the handle, singleFace, params and skipRows are ignored.
 */
package com.qualevik.sdk.face;

import android.content.res.AssetManager;

import com.qualevik.face.detector.DaonFaceDetector;
import com.qualevik.face.detector.DaonFaceDetectorData;
import com.qualevik.face.detector.DetectorBox;
import com.qualevik.face.detector.DetectorParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in host side of the native face engines (a Robolectric shadow, registered in robolectric.properties): DaonFaceDetector's library and natives. */
@Implements(DaonFaceDetector.class)
public class ShadowDaonFaceDetector {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String version() {
        return NativeFaceEngines.version();
    }

    @Implementation
    protected long createJNI(AssetManager mgr, String modelDir) {
        return 1;
    }

    @Implementation
    protected ArrayList<DaonFaceDetectorData> detectFacesJNI(long ptr, byte[] rgb, int left, int top, int width, int height,
                                                            boolean singleFace, int[] count, DetectorParams params, DetectorBox box) {
        ArrayList<DaonFaceDetectorData> faces = new ArrayList<>();
        NativeFaceEngines.Found found = NativeFaceEngines.detect(rgb, left, top, width, height);
        if (found != null) {
            DaonFaceDetectorData data = new DaonFaceDetectorData();
            data.image = found.image;
            data.width = found.width;
            data.height = found.height;
            data.faceConfidence = found.faceConfidence;
            data.leftEyeX = found.leftEyeX;
            data.leftEyeY = found.leftEyeY;
            data.rightEyeX = found.rightEyeX;
            data.rightEyeY = found.rightEyeY;
            data.noseX = found.noseX;
            data.noseY = found.noseY;
            data.leftMouthX = found.leftMouthX;
            data.leftMouthY = found.leftMouthY;
            data.rightMouthX = found.rightMouthX;
            data.rightMouthY = found.rightMouthY;
            faces.add(data);
            box.x1 = found.x1;
            box.y1 = found.y1;
            box.x2 = found.x2;
            box.y2 = found.y2;
        }
        count[0] = faces.size();
        return faces;
    }

    @Implementation
    protected void skipRowsAfterFailJNI(long ptr, boolean skipRows) {
    }

    @Implementation
    protected void releaseJNI(long ptr) {
    }
}
