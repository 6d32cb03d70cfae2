/*
 * Robolectric tests build a `CameraController` with photo and face-detection listeners, start
 * capture, and feed it drawn face frames through `FaceFrames`. They check that passive liveness
 * and blink detection each hold back the photo until their condition is met. Both controllers in a
 * test write to the same `photos` list, so the second half of each test counts on the first half
 * having taken no photo.
 */
package com.qualevik.sdk.face.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualevik.sdk.face.FaceFrames;
import com.qualevik.sdk.face.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Auto-capture through the camera controller the builder makes, with the detector's quality and liveness checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Bitmap> photos = new CopyOnWriteArrayList<>();
    private final List<Result> results = new CopyOnWriteArrayList<>();

    /**
     * Every controller in these tests also has medical-mask and device-upright detection turned
     * on, so a captured photo has passed those checks too.
     */
    private CameraController start(CameraController.Builder builder) throws Exception {
        CameraController controller = builder.setPhotoListener(photos::add).setFaceDetectionListener(results::add)
                .setMedicalMaskDetection(true).setDeviceUprightDetection(true).build();
        controller.startCapture();
        return controller;
    }

    /**
     * `eyesOpen` receives the frame index, `live` chooses a moving face over a still one, and
     * `count` bounds the number of frames; feeding is given a condition that becomes true once a
     * photo exists.
     */
    private void feed(CameraController controller, java.util.function.IntPredicate eyesOpen, boolean live, int count) throws Exception {
        FaceFrames.feed(FaceFrames.analyzer(controller, "controller"), 0, eyesOpen, live, count, () -> !photos.isEmpty());
    }

    @Test
    public void passiveLivenessCapturesAMovingFaceButNotAStillPhoto() throws Exception {
        CameraController still = start(new CameraController.Builder(context, () -> null).setPassiveLiveness(Liveness.V1));
        feed(still, i -> true, false, 14);
        // At least one result must report a tracked face, so a missing photo means liveness
        // refused it, not that no face was found.
        assertTrue("frames were analysed and the face tracked", results.stream().anyMatch(Result::isTrackingFace));
        assertTrue("a still face is a spoof: no capture", photos.isEmpty());
        still.close();

        CameraController live = start(new CameraController.Builder(context, () -> null).setPassiveLiveness(Liveness.V1));
        feed(live, i -> true, true, 24);
        // Exactly one photo here also confirms that the still run before it added none.
        assertEquals(1, photos.size());
        // The captured photo is 320 pixels wide.
        assertEquals(320, photos.get(0).getWidth());
        live.close();
    }

    @Test
    public void blinkDetectionCapturesOnlyAfterABlink() throws Exception {
        CameraController staring = start(new CameraController.Builder(context, () -> null).setBlinkDetection(true));
        feed(staring, i -> true, true, 14);
        assertTrue("no blink, no capture", photos.isEmpty());
        staring.close();

        CameraController blinking = start(new CameraController.Builder(context, () -> null).setBlinkDetection(true));
        // The eyes are open for frames 0 to 2, closed for frames 3 and 4, and open again from
        // frame 5 on: one blink, early enough in the 24 frames.
        feed(blinking, i -> i < 3 || i > 4, true, 24);
        assertEquals(1, photos.size());
        blinking.close();
    }
}
