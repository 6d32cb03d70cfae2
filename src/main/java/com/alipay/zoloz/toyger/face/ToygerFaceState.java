package com.alipay.zoloz.toyger.face;

/** The face in a frame: found or not, and its distance (iodUi: 0 right, 1 too far, 2 too near, -1 none). */
public class ToygerFaceState {
    public boolean hasFace;
    public int iodUi;
    /** Contrast of the face against the background, 0 to 1. */
    public float quality;
}
