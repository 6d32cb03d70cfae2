package com.qualevik.sdk.face;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Frames for the face examples and tests: a drawn face (person 0 or 1) on a grey background, upright, with its eyes open or
 * shut, a little moved and grainy when live, or masked; and the camera frames that carry it.
 */
public final class FaceFrames {
    private static final Random noise = new Random(7);

    /** An upright face of the person in a width x height luma frame. */
    public static YUV face(int width, int height, int person, boolean eyesOpen, boolean live, boolean mask) {
        byte[] luma = new byte[width * height];
        double jx = live ? noise.nextGaussian() * 0.01 : 0, jy = live ? noise.nextGaussian() * 0.01 : 0;
        double rx = person == 0 ? 0.30 : 0.33, ry = person == 0 ? 0.40 : 0.37;
        double eyeX = person == 0 ? 0.14 : 0.2, eyeY = person == 0 ? -0.08 : -0.02, mouthY = person == 0 ? 0.14 : 0.19;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double u = (x - width / 2.0) / width - jx, v = (y - height / 2.0) / width - jy;
                int value = 90;
                if ((u * u) / (rx * rx) + (v * v) / (ry * ry) <= 1) {
                    value = person == 0 ? 200 : 185;
                    boolean eye = eyesOpen && Math.hypot(Math.abs(u) - eyeX, v - eyeY) < 0.03;
                    boolean mouth = Math.abs(v - mouthY) < 0.015 && Math.abs(u) < (person == 0 ? 0.08 : 0.16);
                    boolean brow = person == 1 && Math.abs(v - eyeY + 0.06) < 0.012 && Math.abs(Math.abs(u) - eyeX) < 0.07;
                    if (eye || mouth || brow) value = 40;
                    if (mask && v > 0.06) value = 250;
                }
                if (live) value += noise.nextInt(9) - 4;
                luma[y * width + x] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        return new YUV(width, height, luma);
    }

    public static Bitmap bitmap(YUV image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            int l = image.getLuma()[i] & 0xff;
            pixels[i] = 0xff000000 | l << 16 | l << 8 | l;
        }
        return Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** A 320x240 camera frame of the face as the front camera gives it: a quarter turned. */
    public static ImageProxy frame(int person, boolean eyesOpen, boolean live, long timestampNs) {
        return new Frame(face(240, 320, person, eyesOpen, live, false).rotate270(), timestampNs);
    }

    /** The analyzer of the capture engine a face capture controller's camera runs. */
    public static androidx.camera.core.ImageAnalysis.Analyzer analyzer(Object owner, String... path) throws Exception {
        return engine(owner, path).getAnalyzer();
    }

    /** The capture engine that a face capture controller's camera runs. */
    public static net.talriria.face.iad.capture.internal.CameraController2 engine(Object owner, String... path) throws Exception {
        Object object = owner;
        for (String name : path) {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            object = field.get(object);
        }
        return ((net.talriria.android.idlive.face.iad.camera.controller.IadCameraController) object).getEngine();
    }

    /** Feeds frames 250 ms apart until the check holds or count frames went by; eyesOpen tells by frame index. */
    public static void feed(androidx.camera.core.ImageAnalysis.Analyzer analyzer, int person, java.util.function.IntPredicate eyesOpen,
                            boolean live, int count, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < count && !done.getAsBoolean(); i++) {
            analyzer.analyze(frame(person, eyesOpen.test(i), live, (i + 1) * 250_000_000L));
            Thread.sleep(120);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the face controller's camera (a PreviewView on the context) and feeds it the person's
     * live face until auto-capture takes its photo, which it returns (null if none).
     */
    public static Bitmap capture(android.content.Context context, com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol controller,
                                 int person, com.qualevik.sdk.authenticator.controller.CaptureCompleteListener listener) throws Exception {
        controller.startCamera(context, () -> null, new androidx.camera.view.PreviewView(context), new android.os.Bundle(),
                result -> { }, photo -> { }, listener);
        controller.startFaceCapture();
        Field field = controller.getClass().getDeclaredField("helper");
        field.setAccessible(true);
        com.qualevik.sdk.faceauthenticator.controller.impl.FaceCameraHelper helper =
                (com.qualevik.sdk.faceauthenticator.controller.impl.FaceCameraHelper) field.get(controller);
        feed(analyzer(helper, "cameraController", "controller"), person, i -> true, true, 24, () -> helper.getPhoto() != null);
        return helper.getPhoto();
    }

    static final class Frame implements ImageProxy, ImageInfo {
        private final YUV image;
        private final long timestampNs;

        Frame(YUV image, long timestampNs) {
            this.image = image;
            this.timestampNs = timestampNs;
        }

        private PlaneProxy plane(byte[] bytes, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new PlaneProxy() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }

        public void close() { }
        public Rect getCropRect() { return new Rect(0, 0, getWidth(), getHeight()); }
        public void setCropRect(Rect rect) { }
        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getHeight() { return image.getHeight(); }
        public int getWidth() { return image.getWidth(); }
        public PlaneProxy[] getPlanes() {
            byte[] chroma = new byte[getWidth() * getHeight() / 4];
            java.util.Arrays.fill(chroma, (byte) 128);
            return new PlaneProxy[] {plane(image.getLuma().clone(), getWidth()), plane(chroma, getWidth() / 2), plane(chroma.clone(), getWidth() / 2)};
        }
        public ImageInfo getImageInfo() { return this; }
        public Image getImage() { return null; }
        public TagBundle getTagBundle() { return null; }
        public long getTimestamp() { return timestampNs; }
        public int getRotationDegrees() { return 270; }
        public void populateExifData(ExifData.Builder builder) { }
    }
}
