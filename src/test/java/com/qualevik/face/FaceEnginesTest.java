/*
 * Runs the face detector, the mask detector and the template engine on synthetic grey frames from
 * FaceFrames, widened to RGB by rgb(), and checks what each one reports. The detector test places
 * a 240x320 frame at origin (10,20) and checks the eye positions, the crop size and the box
 * bounds, then a blank image, then a call after close. The mask test compares the mask confidence
 * of a bare frame with that of a masked one. The template test needs different handles for two
 * frames and a refusal for a blank image, and FaceAuthenticator reports support once Robolectric
 * has a front camera.
 */
package com.qualevik.face;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;

import com.qualevik.face.authentication.DaonFaceV3;
import com.qualevik.face.authentication.DaonFaceV3Exception;
import com.qualevik.face.detector.DaonFaceDetector;
import com.qualevik.face.detector.DaonFaceDetectorData;
import com.qualevik.face.detector.DetectorBox;
import com.qualevik.face.detector.DetectorParams;
import com.qualevik.face.maskdetector.DaonFaceMaskDetector;
import com.qualevik.face.maskdetector.DaonFaceMaskDetectorData;
import com.qualevik.sdk.face.FaceFrames;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.authenticator.FaceAuthenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The native face wrappers on images, over the native engines' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceEnginesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Copies each luma byte into all three channels of its pixel and ignores chroma, so a 240x320
     * frame of 76800 luma bytes becomes 230400 RGB bytes.
     */
    private static byte[] rgb(YUV image) {
        byte[] rgb = new byte[image.getLuma().length * 3];
        for (int i = 0; i < image.getLuma().length; i++) rgb[3 * i] = rgb[3 * i + 1] = rgb[3 * i + 2] = image.getLuma()[i];
        return rgb;
    }

    @Test
    public void detectorFindsTheFaceWithItsEyesAndNothingInAnEmptyImage() throws Exception {
        DaonFaceDetector detector = new DaonFaceDetector(context.getAssets());
        DaonFaceDetectorData face = new DaonFaceDetectorData();
        DetectorBox box = new DetectorBox();
        // The region starts at x=10, y=20, so every reported coordinate is shifted by that origin.
        assertEquals(DaonFaceDetector.Result.single_face,
                detector.detectSingleFace(rgb(FaceFrames.face(240, 320, 0, true, false, false)), 10, 20, 240, 320, face, new DetectorParams(), box));
        // The drawn eyes are 0.14 of the width either side of the centre, 0.08 above it.
        assertEquals(10 + 120 - 33.6, face.leftEyeX, 2);
        assertEquals(10 + 120 + 33.6, face.rightEyeX, 2);
        // Worked value: centre 160, minus 0.08*240 = 19.2, plus the origin 20; each eye check
        // allows 2 pixels either way.
        assertEquals(20 + 160 - 19.2, face.leftEyeY, 2);
        // The face crop is packed RGB, three bytes for each pixel of the reported width and
        // height.
        assertEquals(face.width * face.height * 3, face.image.length);
        // The box must lie strictly inside the region, that is x between 10 and 250 and y between
        // 20 and 340.
        assertTrue(box.x1 > 10 && box.x2 < 250 && box.y1 > 20 && box.y2 < 340);

        List<DaonFaceDetectorData> all = new ArrayList<>();
        // A blank frame gives no_face and adds nothing to the list.
        assertEquals(DaonFaceDetector.Result.no_face,
                detector.detectAllFaces(new byte[240 * 320 * 3], 0, 0, 240, 320, all, new DetectorParams()));
        assertTrue(all.isEmpty());
        detector.close();
        // After close, the detector refuses further calls with an exception that carries code
        // 73605.
        try {
            detector.detectAllFaces(new byte[240 * 320 * 3], 0, 0, 240, 320, all, new DetectorParams());
            fail();
        } catch (com.qualevik.face.detector.DaonFaceDetectorException e) {
            assertEquals(73605, e.getCode());
        }
    }

    @Test
    public void maskDetectorTellsAMaskedFace() throws Exception {
        DaonFaceMaskDetector detector = new DaonFaceMaskDetector(context.getAssets());
        DaonFaceMaskDetectorData bare = new DaonFaceMaskDetectorData();
        DaonFaceMaskDetectorData masked = new DaonFaceMaskDetectorData();
        // The result for the bare frame is not asserted; only its confidence is used, as the
        // baseline below.
        detector.detectSingleFace(rgb(FaceFrames.face(240, 320, 0, true, false, false)), 0, 0, 240, 320, bare, new com.qualevik.face.maskdetector.DetectorParams());
        assertEquals(DaonFaceMaskDetector.Result.single_face,
                detector.detectSingleFace(rgb(FaceFrames.face(240, 320, 0, true, false, true)), 0, 0, 240, 320, masked, new com.qualevik.face.maskdetector.DetectorParams()));
        // 0.5 separates the two frames: the masked one must score above it and the bare one below
        // it.
        assertTrue(bare.maskConfidence < 0.5 && masked.maskConfidence > 0.5);
    }

    @Test
    public void templatesAreMadeFromFacesOnlyAndTheAuthenticatorIsSupported() throws Exception {
        DaonFaceV3 engine = new DaonFaceV3(context.getAssets());
        // Frames built with 0 and 1 as the third FaceFrames argument must give templates with
        // distinct handles.
        long first = engine.createTemplate(rgb(FaceFrames.face(240, 320, 0, true, false, false)), 0, 0, 240, 320).getHandle();
        assertNotEquals(first, engine.createTemplate(rgb(FaceFrames.face(240, 320, 1, true, false, false)), 0, 0, 240, 320).getHandle());
        try {
            // With no face in the image, createTemplate throws instead of returning a template.
            engine.createTemplate(new byte[240 * 320 * 3], 0, 0, 240, 320);
            fail();
        } catch (DaonFaceV3Exception e) {
            assertEquals("No face found", e.getMessage());
        }

        FaceAuthenticator face = new FaceAuthenticator();
        face.initialize(context, new Bundle(), null);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing through Robolectric's camera shadow, which the
        // support check needs, as its message says.
        ShadowCamera.addCameraInfo(0, front);
        assertTrue("front camera and the face library", face.isSupported());
    }
}
