/*
 * Pairs two YUV layouts with their android.graphics.ImageFormat codes, which getCode() returns.
 */
package com.qualevik.sdk.renderscript;

import android.graphics.ImageFormat;

public enum YuvFormat {
    NV21(ImageFormat.NV21),
    YV12(ImageFormat.YV12);

    private final int code;

    YuvFormat(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
