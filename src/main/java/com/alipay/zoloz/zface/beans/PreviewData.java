package com.alipay.zoloz.zface.beans;

/** One camera frame: its luminance (the Y plane of NV21), row by row. */
public class PreviewData {
    public final byte[] luminance;
    public final int width;
    public final int height;

    public PreviewData(byte[] luminance, int width, int height) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }
}
