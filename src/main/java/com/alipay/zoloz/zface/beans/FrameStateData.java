package com.alipay.zoloz.zface.beans;

import com.alipay.zoloz.toyger.face.ToygerFaceState;

/** What the face engine saw in one frame. */
public class FrameStateData {
    public ToygerFaceState tgFaceState;
    /** 1 when the prompt stays as it is; 0 when it follows this frame. */
    public int uiDesState;

    public FrameStateData(ToygerFaceState tgFaceState, int uiDesState) {
        this.tgFaceState = tgFaceState;
        this.uiDesState = uiDesState;
    }
}
