// Stand-in for the face SDK's camera preview (a GL view over the device's front camera), which
// the JVM cannot have. Its frames are the grey images (plain PGM, "P2") listed, comma-separated,
// in the system property "camera.frames": what the camera sees, one frame every 100 ms while a
// preview runs, the last one repeated; without that property the device has no camera and no frame
// comes.
package com.alipay.zoloz.hardware.camera.widget.gl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.zoloz.zface.beans.PreviewData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraGLSurfaceView extends View {
    public static final long FRAME_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int cornerSize;
    /** The next frame the camera sees. */
    private int next;
    private Runnable preview;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    public void startPreview(final FrameListener listener) {
        stopPreview();
        final List<PreviewData> frames = frames();
        if (frames.isEmpty()) return;
        preview = new Runnable() {
            @Override
            public void run() {
                listener.onPreviewFrame(frames.get(Math.min(next++, frames.size() - 1)));
                if (preview == this) handler.postDelayed(this, FRAME_MS);
            }
        };
        handler.postDelayed(preview, FRAME_MS);
    }

    public void stopPreview() {
        preview = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static List<PreviewData> frames() {
        List<PreviewData> frames = new ArrayList<>();
        for (String path : System.getProperty("camera.frames", "").split(",")) {
            if (path.isBlank()) continue;
            try {
                frames.add(readPgm(new String(Files.readAllBytes(Paths.get(path.trim())), StandardCharsets.US_ASCII)));
            } catch (IOException e) {
                throw new IllegalStateException("camera frame " + path, e);
            }
        }
        return frames;
    }

    /** A plain PGM: "P2", width, height, max grey, then the greys row by row (# starts a comment). */
    static PreviewData readPgm(String text) {
        String[] t = text.replaceAll("#[^\n]*", " ").trim().split("\\s+");
        int width = Integer.parseInt(t[1]), height = Integer.parseInt(t[2]), max = Integer.parseInt(t[3]);
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < luminance.length; i++) luminance[i] = (byte) (Integer.parseInt(t[4 + i]) * 255 / max);
        return new PreviewData(luminance, width, height);
    }

    public interface FrameListener {
        void onPreviewFrame(PreviewData frame);
    }
}
