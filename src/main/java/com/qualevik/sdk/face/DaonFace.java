package com.qualevik.sdk.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Size;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The face engine: per-frame quality analysis and liveness events (blink when option 1 is set,
 * passive liveness or a spoof when option 0x40 or 0x200 is), face templates and their match, and
 * enrolment of one face for the app with 1:1 recognition against it.
 *
 * The engine works from the luma of the frames it is given: a face is the large region standing
 * out from the frame's border, its eyes the dark spots in its upper half. A template is the
 * normalised 16x16 inside of the face; two templates match by correlation. A licence, when one is
 * given, has to be verified, and this engine can verify none: it refuses every licence.
 */
public class DaonFace {

    public interface AnalysisListener {
        void onAnalysis(Result result, YUV image);
    }

    public interface EventDetectedListener {
        /** eventType: 1 blink, 4 spoof, 5 passive liveness. */
        void onEventDetected(Result result, int eventType, YUV image);
    }

    /** A normalised face template. */
    public static class Template {
        final float[] values;

        Template(float[] values) {
            this.values = values;
        }
    }

    public static class MatchResult {
        private final float score;

        MatchResult(float score) {
            this.score = score;
        }

        public float getScore() {
            return score;
        }
    }

    public static class EnrollResult {
        private final boolean enrolled;

        EnrollResult(boolean enrolled) {
            this.enrolled = enrolled;
        }

        public boolean isEnrolled() {
            return enrolled;
        }
    }

    /** One frame's analysis: its listeners are told when it is done, whichever comes first. */
    public class Analysis {
        private final List<AnalysisListener> analysisListeners = new ArrayList<>();
        private final List<EventDetectedListener> eventListeners = new ArrayList<>();
        private Result result;
        private YUV image;
        private final List<Integer> events = new ArrayList<>();

        public synchronized Analysis addAnalysisListener(AnalysisListener listener) {
            analysisListeners.add(listener);
            if (result != null) {
                listener.onAnalysis(result, image);
            }
            return this;
        }

        public synchronized Analysis addEventDetectedListener(EventDetectedListener listener) {
            eventListeners.add(listener);
            if (result != null) {
                for (int event : events) {
                    listener.onEventDetected(result, event, image);
                }
            }
            return this;
        }

        synchronized void done(Result result, YUV image, List<Integer> events) {
            this.result = result;
            this.image = image;
            this.events.addAll(events);
            for (AnalysisListener listener : analysisListeners) {
                listener.onAnalysis(result, image);
            }
            for (EventDetectedListener listener : eventListeners) {
                for (int event : events) {
                    listener.onEventDetected(result, event, image);
                }
            }
        }
    }

    private static final String PREFERENCES = "qualevik.face.engine";
    private static final String TEMPLATE_KEY = "template";

    private final Context context;
    private final int options;
    private Bundle configuration = new Bundle();
    private Size imageSize = new Size(0, 0);

    // Liveness state of the frames analysed since the last reset.
    private Face previous;
    private int tracked;
    private int livelyFrames;
    private int stillFrames;
    private boolean passiveDone;
    private boolean spoofDone;
    private int blinkStage;

    public DaonFace(Context context, int options) throws Exception {
        this.context = context;
        this.options = options;
    }

    public DaonFace(Context context, int options, InputStream licence) throws Exception {
        this(context, options);
        byte[] buffer = new byte[4096];
        while (licence.read(buffer) > 0) {
            // The licence is read whole before it is refused.
        }
        throw new Exception("Face licence check failed: this engine cannot verify a licence");
    }

    public Bundle getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Bundle configuration) {
        this.configuration = configuration;
    }

    public Size getImageSize() {
        return imageSize;
    }

    private boolean hasOption(int option) {
        return (options & option) == option;
    }

    /** Analyses the frame on the executor. */
    public Analysis analyze(final YUV image, ExecutorService executor) {
        final Analysis analysis = new Analysis();
        executor.execute(() -> {
            List<Integer> events = new ArrayList<>();
            Result result = analyzeFrame(image, events);
            analysis.done(result, image, events);
        });
        return analysis;
    }

    private synchronized Result analyzeFrame(YUV image, List<Integer> events) {
        imageSize = new Size(image.getWidth(), image.getHeight());
        Face face = Face.find(image);
        Result result = new Result();
        Result.QualityResult quality = result.qualityResult;
        quality.face = face != null;
        if (face == null) {
            previous = null;
            tracked = 0;
            return result;
        }
        float eyeDistanceThreshold = configuration.containsKey("quality.threshold.eye.distance")
                ? configuration.getInt("quality.threshold.eye.distance") : 0.1875f * image.getWidth();
        float centredThreshold = configuration.getFloat("quality.threshold.centered", 5.0f);
        quality.eyesOpen = face.eyes;
        quality.acceptableEyeDistance = face.eyes && face.eyeDistance() >= eyeDistanceThreshold;
        quality.acceptableQuality = face.sharpness >= 4 && face.brightness >= 50 && face.brightness <= 230;
        quality.faceCentered = Math.abs(face.centreX() - image.getWidth() / 2f) <= image.getWidth() * centredThreshold * 3 / 100
                && Math.abs(face.centreY() - image.getHeight() / 2f) <= image.getHeight() * centredThreshold * 3 / 100;
        quality.mask = face.mask;
        quality.faceImageScore = (float) Math.min(1.5, face.sharpness / 6) + (face.eyes ? 0.5f : 0f);
        result.deviceUpright = face.eyes && Math.abs(face.rightEyeY - face.leftEyeY) <= 0.3f * face.eyeDistance();
        result.trackingFace = previous != null;
        if (result.trackingFace) {
            tracked++;
            liveness(face, events);
        }
        previous = face;
        return result;
    }

    /** Blink: eyes open, closed, open again. Passive: the face moves a little from frame to frame; a face that never moves is a photo. */
    private void liveness(Face face, List<Integer> events) {
        if (hasOption(1)) {
            if (blinkStage == 0 && face.eyes) {
                blinkStage = 1;
            } else if (blinkStage == 1 && !face.eyes) {
                blinkStage = 2;
            } else if (blinkStage == 2 && face.eyes) {
                blinkStage = 3;
                events.add(1);
            }
        }
        if ((hasOption(0x40) || hasOption(0x200)) && !passiveDone && !spoofDone) {
            double motion = face.difference(previous);
            if (motion < 0.5) {
                stillFrames++;
            } else if (motion < 25) {
                livelyFrames++;
            }
            if (livelyFrames >= 3) {
                passiveDone = true;
                events.add(5);
            } else if (stillFrames >= 4) {
                spoofDone = true;
                events.add(4);
            }
        }
    }

    public synchronized void reset() {
        previous = null;
        tracked = 0;
        livelyFrames = 0;
        stillFrames = 0;
        passiveDone = false;
        spoofDone = false;
        blinkStage = 0;
    }

    public void stop() {
        reset();
    }

    /** The face with open eyes in the frame as given or turned a quarter either way (a camera photo is not upright), else any face found. */
    private static Face upright(YUV image) {
        Face any = null;
        for (YUV turned : new YUV[] {image, image.rotate90(), image.rotate270()}) {
            Face face = Face.find(turned);
            if (face != null && face.eyes) {
                return face;
            }
            any = any == null ? face : any;
        }
        return any;
    }

    /** The template of the frame's face, or null when it has none. */
    public Template template(YUV image) {
        Face face = upright(image);
        return face == null ? null : new Template(face.template());
    }

    public MatchResult match(Template first, Template second) {
        float dot = 0;
        for (int i = 0; i < first.values.length; i++) {
            dot += first.values[i] * second.values[i];
        }
        return new MatchResult(Math.max(0f, Math.min(1f, dot)));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Enrols the photo's face (one with open eyes) as the app's face. */
    public EnrollResult enroll(Bitmap photo) {
        Face face = upright(new YUV(photo));
        if (face == null || !face.eyes) {
            return new EnrollResult(false);
        }
        ByteBuffer bytes = ByteBuffer.allocate(4 * 256);
        bytes.asFloatBuffer().put(face.template());
        preferences().edit().putString(TEMPLATE_KEY, Base64.encodeToString(bytes.array(), Base64.NO_WRAP)).commit();
        return new EnrollResult(true);
    }

    public boolean isEnrolled() {
        return preferences().contains(TEMPLATE_KEY);
    }

    public void clear() {
        preferences().edit().remove(TEMPLATE_KEY).commit();
    }

    /** Matches the photo's face against the enrolled one. */
    public RecognitionResult recognize(Bitmap photo) {
        String stored = preferences().getString(TEMPLATE_KEY, null);
        if (stored == null) {
            return new RecognitionResult(0f, "No face is enrolled");
        }
        Template photoTemplate = template(new YUV(photo));
        if (photoTemplate == null) {
            return new RecognitionResult(0f, "No face found");
        }
        float[] enrolled = new float[256];
        ByteBuffer.wrap(Base64.decode(stored, Base64.NO_WRAP)).asFloatBuffer().get(enrolled);
        float score = match(new Template(enrolled), photoTemplate).getScore();
        return new RecognitionResult(score, "Match score " + score);
    }
}
