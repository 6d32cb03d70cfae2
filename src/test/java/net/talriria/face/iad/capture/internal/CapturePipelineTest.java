/*
 * Drives the face-capture pipeline under Robolectric by feeding fake 320x240 YUV frames straight
 * into the engine's analyzer. It then checks what reaches each controller callback: JPEGs in the
 * detector, raw frames in the frame processor, and a photo plus an encryption error once the
 * detector reports a suitable image. Other tests exercise parts the engine uses on their own: the
 * rotation tracker fed by shadow sensors, the timestamp window and the gated worker pool. Work
 * runs on background threads, so the tests wait with sleeps and latches, and native graphics mode
 * lets BitmapFactory decode the produced bytes.
 */
package net.talriria.face.iad.capture.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Image;
import android.util.Size;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import net.talriria.android.idlive.face.camera.images.Jpeg;
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector;
import net.talriria.android.idlive.face.iad.camera.controller.IadCameraController;
import net.talriria.android.idlive.face.iad.camera.controller.IadOptions;
import net.talriria.android.idlive.face.iad.encryption.EncryptionKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturePipelineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Frames from the camera: 320x240 YUV_420_888 with a sensor timestamp in boot nanoseconds. */
    static class Frame implements ImageProxy, ImageInfo {
        final long timestampNs;
        /**
         * Set by close; the first test checks that the pipeline closes the frame it is given.
         */
        boolean closed;

        Frame(long timestampNs) { this.timestampNs = timestampNs; }

        /**
         * Builds a fresh buffer on each call, filled with value + i % 50, so luma cycles through
         * 60..109 and chroma through 128..177 instead of being flat.
         */
        private PlaneProxy plane(int size, int rowStride, int pixelStride, int value) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) bytes[i] = (byte) (value + i % 50);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new PlaneProxy() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return pixelStride; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }

        public void close() { closed = true; }
        public Rect getCropRect() { return new Rect(0, 0, 320, 240); }
        public void setCropRect(Rect rect) { }
        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getHeight() { return 240; }
        public int getWidth() { return 320; }
        public PlaneProxy[] getPlanes() {
            // A planar 4:2:0 layout: one full 320x240 luma plane and two 160x120 chroma planes,
            // each with pixel stride 1 and a row stride equal to its width.
            return new PlaneProxy[] {plane(320 * 240, 320, 1, 60), plane(160 * 120, 160, 1, 128), plane(160 * 120, 160, 1, 128)};
        }
        public ImageInfo getImageInfo() { return this; }
        public Image getImage() { return null; }
        public TagBundle getTagBundle() { return null; }
        public long getTimestamp() { return timestampNs; }
        public int getRotationDegrees() { return 270; }
        public void populateExifData(ExifData.Builder builder) { }
    }

    /** Finds the frame suitable from the given count of frames on. */
    static class Detector implements AutocaptureFaceDetector<Jpeg, Void> {
        final List<Jpeg> seen = new ArrayList<>();
        final int suitableFrom;

        Detector(int suitableFrom) { this.suitableFrom = suitableFrom; }

        public synchronized Void detect(Jpeg image) { seen.add(image); return null; }
        public synchronized boolean isLastImageSuitableForCapturing() { return seen.size() > suitableFrom; }
    }

    private IadCameraController controller(Detector detector) {
        // Every test gets a controller with Small payload options and a supplier that returns
        // null.
        return new IadCameraController(detector, context, () -> null, IadOptions.createIadOptions(IadOptions.PayloadSize.Small));
    }

    @Test
    public void framesBecomeJpegSelfiesForwardedToTheFrameProcessor() throws Exception {
        Detector detector = new Detector(100);
        IadCameraController controller = controller(detector);
        List<ImageProxy> forwarded = new ArrayList<>();
        controller.setFrameProcessor(forwarded::add);
        controller.startDetection();
        Frame frame = new Frame(5_000_000_000L);
        controller.getEngine().getAnalyzer().analyze(frame);
        // Analysis finishes on another thread; the sleep gives it time before the lists are read.
        Thread.sleep(300);

        assertEquals(1, forwarded.size());
        assertTrue(frame.closed);
        Jpeg jpeg = detector.seen.get(0);
        // The frame reports rotation 270, yet the JPEG keeps the unswapped 320x240 size.
        assertEquals(new Size(320, 240), jpeg.getSize());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg.getContent(), 0, jpeg.getContent().length));
        controller.close();
    }

    @Test
    public void autocaptureHandsThePhotoOnAndEncryptsThePayloadOnly() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Sets a fresh RSA public key on the shared EncryptionKey singleton so the payload step
        // has a key; it is cleared at the end so later tests do not inherit it.
        EncryptionKey.INSTANCE.setDerPublicKey(generator.generateKeyPair().getPublic().getEncoded());
        Detector detector = new Detector(5);
        IadCameraController controller = controller(detector);
        List<Jpeg> photos = new ArrayList<>();
        List<byte[]> payloads = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        // Released by the error listener, which marks the end of the capture attempt.
        CountDownLatch done = new CountDownLatch(1);
        controller.setPhotoProcessor((image, size, format, rotation) -> photos.add(new Jpeg(image, size, new Frame(0), 0)));
        controller.setBundleProcessor(payloads::add);
        controller.setOnDetectionErrorListener(e -> { errors.add(e); done.countDown(); return kotlin.Unit.INSTANCE; });
        controller.startDetection();
        // Feeds up to ten frames, timestamped 0.25 s apart with a real 250 ms pause between them,
        // and stops as soon as an error arrives.
        for (int i = 0; i < 10 && done.getCount() > 0; i++) {
            controller.getEngine().getAnalyzer().analyze(new Frame(i * 250_000_000L));
            Thread.sleep(250);
        }
        assertTrue(done.await(2, TimeUnit.SECONDS));

        assertEquals(1, photos.size());
        assertNotNull(BitmapFactory.decodeByteArray(photos.get(0).getContent(), 0, photos.get(0).getContent().length));
        // The cipher names are hidden strings that decode to nothing: the payload stops at
        // encryption and no plain payload is handed on.
        assertTrue(errors.get(0) instanceof NoSuchAlgorithmException);
        assertTrue(payloads.isEmpty());
        controller.close();
        EncryptionKey.INSTANCE.setDerPublicKey(null);
    }

    @Test
    public void rotationTrackerGivesTheRotationAtCaptureTime() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensors are registered before startDetection so the rotation tracker finds
        // them and subscribes, which the assertion below checks.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        IadCameraController controller = controller(new Detector(100));
        controller.startDetection();
        RotationTracker tracker = controller.getEngine().getRotationTracker();
        assertTrue(shadowOf(sensors).hasListener(tracker, accelerometer));

        // Sensor times are boot nanoseconds: 7 s for the accelerometer, with the magnetometer
        // reading 20 ms earlier. The equal -6.9 and 6.9 on the x and z axes are expected to give
        // 45.
        long now = 7_000_000_000L;
        tracker.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
            .setTimestamp(now - 20_000_000L).setValues(new float[] {0f, 30f, -30f}).build());
        tracker.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setTimestamp(now).setValues(new float[] {-6.9f, 0f, 6.9f}).build());
        // The capture frame is stamped 30 ms after the accelerometer reading.
        CapturedJpeg capture = new CapturedJpeg(new byte[0], new Size(320, 240), new Frame(now + 30_000_000L), 0);

        // The reading is found at the capture time but not one second after it, so
        // findRotationNear only matches readings within a window shorter than that.
        assertEquals(Integer.valueOf(45), RotationTracker.findRotationNear(tracker, capture.getCaptureTimeMillis()));
        assertNull(RotationTracker.findRotationNear(tracker, capture.getCaptureTimeMillis() + 1_000));
        controller.close();
    }

    static class Sample implements TimedSample, Comparable<TimedSample> {
        final long time;
        Sample(long time) { this.time = time; }
        public long getTimestamp() { return time; }
        public int compareTo(TimedSample other) { return Long.compare(time, other.getTimestamp()); }
    }

    private static List<Long> times(TimestampWindow window) {
        List<Long> out = new ArrayList<>();
        for (TimedSample sample : window.getSamples()) out.add(sample.getTimestamp());
        return out;
    }

    @Test
    public void timestampWindowKeepsTheLatestFramesWithinItsPeriod() {
        TimestampWindow atLeast = new TimestampWindow(KeepStrategy.NoLessThenPeriod);
        // Given 0, 1000, 2500 and 3100, the window drops 0 but keeps 1000, which leaves a span of
        // 2100.
        for (long t : new long[] {0, 1000, 2500, 3100}) atLeast.addSample(new Sample(t));
        assertEquals(List.of(1000L, 2500L, 3100L), times(atLeast));
        // For 3100 the answer is 1000, not the nearer 2500 (600 earlier), and 2000 finds nothing
        // although 1000 lies 1000 earlier. So the lookup needs a gap above 1000 and at most 2100.
        // findSampleBeforeLatest gives the same answer as asking from 3100.
        assertEquals(1000L, atLeast.findSampleBefore(3100).getTimestamp());
        assertEquals(1000L, atLeast.findSampleBeforeLatest().getTimestamp());
        assertNull(atLeast.findSampleBefore(2000));

        TimestampWindow atMost = new TimestampWindow(KeepStrategy.NoMoreThenPeriod);
        for (long t : new long[] {0, 1500, 2600}) atMost.addSample(new Sample(t));
        // NoMoreThenPeriod drops 0 as well, leaving 1500 and 2600, a span of 1100 instead of 2600.
        assertEquals(List.of(1500L, 2600L), times(atMost));
    }

    @Test
    public void gatedExecutorDropsWorkWhileBusy() throws Exception {
        GatedExecutor pool = ThreadPools.INSTANCE.newWorkerPool();
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        // The first task blocks on the latch, which keeps the pool busy.
        pool.execute(() -> { try { release.await(); } catch (InterruptedException ignored) { } ran.incrementAndGet(); });
        // The sleep lets a worker start the first task, so the second task arrives while it runs
        // and is dropped. After the release and another sleep, the third task is accepted, which
        // gives a count of 2.
        Thread.sleep(100);
        pool.execute(ran::incrementAndGet);
        release.countDown();
        Thread.sleep(100);
        pool.execute(ran::incrementAndGet);
        pool.shutdown();
        // awaitTermination lets the accepted third task finish before the count is read.
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS));
        assertEquals(2, ran.get());
    }
}
