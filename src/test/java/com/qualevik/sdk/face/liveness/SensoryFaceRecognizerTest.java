/*
 * Robolectric tests feed drawn NV21 frames to `SensoryFaceRecognizer` one at a time and read the
 * status `Bundle` each call returns. A moving face must be reported as live and a still one as a
 * spoof, and a frame whose shape the engine refuses ends the recognizer. `setUp` points
 * `Build.CPU_ABI` at the host's architecture before any recognizer is made.
 */
package com.qualevik.sdk.face.liveness;

import android.graphics.ImageFormat;
import android.os.Build;
import android.os.Bundle;

import com.qualevik.sdk.face.FaceFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Passive liveness per frame through the recognizer: a live face passes, a still photo is a spoof. */
@RunWith(RobolectricTestRunner.class)
public class SensoryFaceRecognizerTest {

    /**
     * The frame is a luma plane followed by a neutral chroma plane of half its size; for 640 by
     * 480 that is 307200 luma bytes in a 460800-byte frame, and the last 153600 bytes are set to
     * 128.
     */
    private static byte[] nv21(int width, int height, boolean live) {
        byte[] luma = FaceFrames.face(width, height, 0, true, live, false).getLuma();
        byte[] frame = Arrays.copyOf(luma, width * height * 3 / 2);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    @Before
    public void setUp() {
        // The recognizer runs on this machine's CPU, not on the ARM that Robolectric's Build names.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", System.getProperty("os.arch").contains("aarch64") ? "arm64-v8a" : "x86_64");
    }

    /**
     * The recognizer gets up to 40 frames spaced 20 ms apart and stops early once a status reports
     * at least 12 frames. The status is null until the first call returns, which is why the loop
     * checks for null.
     */
    private static Bundle run(boolean live) throws Exception {
        SensoryFaceRecognizer recognizer = new SensoryFaceRecognizer(RuntimeEnvironment.getApplication(), 0);
        Bundle status = null;
        for (int i = 0; i < 40 && (status == null || status.getInt(SensoryFaceRecognizer.STATUS_FRAMES) < 12); i++) {
            status = recognizer.analyze(nv21(640, 480, live), 640, 480, new Bundle());
            Thread.sleep(20);
        }
        // Stopping ends this recognizer, so the next `run` call starts with a new one.
        recognizer.stop();
        return status;
    }

    @Test
    public void tellsALiveFaceFromAStillPhoto() throws Exception {
        Bundle live = run(true);
        assertTrue(live.getBoolean(SensoryFaceRecognizer.STATUS_LIVENESS));
        // A live run also ends in state 5.
        assertEquals(5, live.getInt(SensoryFaceRecognizer.STATUS_STATE));
        Bundle still = run(false);
        assertFalse(still.getBoolean(SensoryFaceRecognizer.STATUS_LIVENESS));
        assertTrue(still.getBoolean(SensoryFaceRecognizer.STATUS_SPOOF));
    }

    @Test
    public void aFrameOfTheWrongShapeIsAnErrorAndLaterFramesGetNothing() throws Exception {
        // The 482-row frame is a shape the engine refuses, but the error may only show in a later
        // status, so up to 50 more frames are sent until `RESULT_ERROR` appears.
        SensoryFaceRecognizer recognizer = new SensoryFaceRecognizer(RuntimeEnvironment.getApplication(), ImageFormat.NV21);
        Bundle status = recognizer.analyze(nv21(640, 482, true), 640, 482, new Bundle());
        for (int i = 0; i < 50 && status != null && status.getString(SensoryFaceRecognizer.RESULT_ERROR) == null; i++) {
            Thread.sleep(20);
            status = recognizer.analyze(nv21(640, 482, true), 640, 482, new Bundle());
        }
        assertTrue(status.getString(SensoryFaceRecognizer.RESULT_ERROR).contains("Incorrect image format"));
        // Once the error has been reported, even a correctly shaped frame returns null.
        assertNull(recognizer.analyze(nv21(640, 480, true), 640, 480, new Bundle()));
    }
}
