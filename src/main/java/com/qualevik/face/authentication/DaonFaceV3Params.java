package com.qualevik.face.authentication;

/** Options of a template's creation, read by the native library; none are set from Java. */
public class DaonFaceV3Params {
}
