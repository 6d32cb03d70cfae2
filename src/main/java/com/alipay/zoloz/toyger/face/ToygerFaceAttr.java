package com.alipay.zoloz.toyger.face;

/** A qualified face's attributes. */
public class ToygerFaceAttr {
    public float quality;
}
