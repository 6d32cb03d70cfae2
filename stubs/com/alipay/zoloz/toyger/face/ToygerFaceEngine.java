// Stand-in for the face SDK's native face engine. It finds a face where a frame's centre stands
// out from its border: the pixels that differ from the border's mean grey by more than 40 make
// the face, found when they fill over a tenth of the centre half; its width against the frame's
// gives the distance, its contrast the quality.
package com.alipay.zoloz.toyger.face;

import com.alipay.zoloz.zface.beans.PreviewData;

public final class ToygerFaceEngine {
    private static final int CONTRAST = 40;

    public static ToygerFaceState detect(PreviewData frame) {
        int w = frame.width, h = frame.height;
        long border = 0;
        int borderCount = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    border += grey(frame, x, y);
                    borderCount++;
                }
            }
        }
        int mean = (int) (border / borderCount);
        int left = w, right = -1, centre = 0, contrast = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int d = Math.abs(grey(frame, x, y) - mean);
                if (d <= CONTRAST) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                contrast += d;
                if (x >= w / 4 && x < w - w / 4 && y >= h / 4 && y < h - h / 4) centre++;
            }
        }
        ToygerFaceState state = new ToygerFaceState();
        state.hasFace = centre * 10 > (w / 2) * (h / 2);
        if (!state.hasFace) {
            state.iodUi = -1;
            return state;
        }
        float size = (right - left + 1) / (float) w;
        state.iodUi = size < 0.35f ? 1 : size > 0.8f ? 2 : 0;
        int count = 0;
        for (int i = 0; i < frame.luminance.length; i++) {
            if (Math.abs((frame.luminance[i] & 0xff) - mean) > CONTRAST) count++;
        }
        state.quality = Math.min(1f, contrast / (float) count / 255f * 2);
        return state;
    }

    private static int grey(PreviewData frame, int x, int y) {
        return frame.luminance[y * frame.width + x] & 0xff;
    }
}
