// Stand-in for the face SDK's GL preview renderer (device graphics): only the animation step the
// scan screen sets.
package com.alipay.zoloz.hardware.camera.preview;

public class CameraTextureRender {
    public static float ANIMRATION;
}
