/*
 * Routes DaonFaceMaskDetector's native calls to NativeFaceEngines: detectFacesJNI turns the one
 * face that detect finds, if any, into a DaonFaceMaskDetectorData carrying its box and mask
 * confidence, and sets count[0] to 0 or 1; the handle, singleFace and params are ignored.
 */
package com.qualevik.sdk.face;

import android.content.res.AssetManager;

import com.qualevik.face.maskdetector.DaonFaceMaskDetector;
import com.qualevik.face.maskdetector.DaonFaceMaskDetectorData;
import com.qualevik.face.maskdetector.DetectorParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in host side of the native face engines (a Robolectric shadow, registered in robolectric.properties): DaonFaceMaskDetector's library and natives. */
@Implements(DaonFaceMaskDetector.class)
public class ShadowDaonFaceMaskDetector {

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
    protected ArrayList<DaonFaceMaskDetectorData> detectFacesJNI(long ptr, byte[] rgb, int left, int top, int width, int height,
                                                                boolean singleFace, int[] count, DetectorParams params) {
        ArrayList<DaonFaceMaskDetectorData> faces = new ArrayList<>();
        NativeFaceEngines.Found found = NativeFaceEngines.detect(rgb, left, top, width, height);
        if (found != null) {
            DaonFaceMaskDetectorData data = new DaonFaceMaskDetectorData();
            data.image = found.image;
            data.width = found.width;
            data.height = found.height;
            data.faceConfidence = found.faceConfidence;
            data.maskConfidence = found.maskConfidence;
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
            data.x1 = found.x1;
            data.y1 = found.y1;
            data.x2 = found.x2;
            data.y2 = found.y2;
            faces.add(data);
        }
        count[0] = faces.size();
        return faces;
    }

    @Implementation
    protected void releaseJNI(long ptr) {
    }
}
