// Stand-in for the native face engines (libDaonFaceV3, libDaonFaceDetector, libDaonFaceMaskDetector),
// which cannot be had: what their JNI functions compute, done from the RGB pixels they are given
// with the face engine's own face finder. One face at most is found. The host (the Robolectric
// shadows beside this file) routes the wrappers' native methods here.
package com.qualevik.sdk.face;

import com.qualevik.face.authentication.DaonFaceV3Exception;

import java.util.ArrayList;
import java.util.List;

public final class NativeFaceEngines {

    /** A face found in an RGB image: the values the detectors' data classes carry. */
    public static final class Found {
        public byte[] image;
        public int width, height;
        public float leftEyeX, leftEyeY, rightEyeX, rightEyeY, noseX, noseY, leftMouthX, leftMouthY, rightMouthX, rightMouthY;
        public float x1, y1, x2, y2;
        public double faceConfidence, maskConfidence;
    }

    private static final List<float[]> templates = new ArrayList<>();

    private NativeFaceEngines() {
    }

    public static String version() {
        return "stand-in";
    }

    /** The luma of a packed RGB image of width x height. */
    private static YUV luma(byte[] rgb, int width, int height) {
        byte[] luma = new byte[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = (byte) ((299 * (rgb[3 * i] & 0xff) + 587 * (rgb[3 * i + 1] & 0xff) + 114 * (rgb[3 * i + 2] & 0xff)) / 1000);
        }
        return new YUV(width, height, luma);
    }

    /**
     * The face in the packed RGB image (rgbWidth x rgbHeight, placed at rgbLeft, rgbTop in the
     * caller's frame), or null. Landmarks: the eyes found; the nose and the mouth's corners where
     * the face's proportions put them.
     */
    public static Found detect(byte[] rgb, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight) {
        Face face = Face.find(luma(rgb, rgbWidth, rgbHeight));
        if (face == null) {
            return null;
        }
        Found found = new Found();
        found.width = face.right - face.left + 1;
        found.height = face.bottom - face.top + 1;
        found.image = new byte[found.width * found.height * 3];
        for (int y = 0; y < found.height; y++) {
            System.arraycopy(rgb, ((face.top + y) * rgbWidth + face.left) * 3, found.image, y * found.width * 3, found.width * 3);
        }
        found.x1 = rgbLeft + face.left;
        found.y1 = rgbTop + face.top;
        found.x2 = rgbLeft + face.right;
        found.y2 = rgbTop + face.bottom;
        float eyeLeftX = face.eyes ? face.leftEyeX : face.left + found.width * 0.3f;
        float eyeRightX = face.eyes ? face.rightEyeX : face.left + found.width * 0.7f;
        float eyeY = face.eyes ? (face.leftEyeY + face.rightEyeY) / 2 : face.top + found.height * 0.4f;
        found.leftEyeX = rgbLeft + eyeLeftX;
        found.rightEyeX = rgbLeft + eyeRightX;
        found.leftEyeY = rgbTop + (face.eyes ? face.leftEyeY : eyeY);
        found.rightEyeY = rgbTop + (face.eyes ? face.rightEyeY : eyeY);
        found.noseX = rgbLeft + (eyeLeftX + eyeRightX) / 2;
        found.noseY = rgbTop + eyeY + found.height * 0.2f;
        found.leftMouthX = found.leftEyeX;
        found.rightMouthX = found.rightEyeX;
        found.leftMouthY = found.rightMouthY = rgbTop + eyeY + found.height * 0.4f;
        found.faceConfidence = face.eyes ? 0.99 : 0.6;
        found.maskConfidence = face.mask ? 0.95 : 0.05;
        return found;
    }

    /** A handle (from 1) to the template of the image's face. */
    public static long createTemplate(byte[] rgb, int rgbLeft, int rgbTop, int rgbWidth, int rgbHeight) throws DaonFaceV3Exception {
        Face face = Face.find(luma(rgb, rgbWidth, rgbHeight));
        if (face == null) {
            throw new DaonFaceV3Exception(1, "No face found");
        }
        synchronized (templates) {
            templates.add(face.template());
            return templates.size();
        }
    }
}
