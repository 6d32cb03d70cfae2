package com.alipay.zoloz.zface.ui.utils;

/** Told when an animation has ended. */
public interface AnimationCallback {
    void onCallback();
}
