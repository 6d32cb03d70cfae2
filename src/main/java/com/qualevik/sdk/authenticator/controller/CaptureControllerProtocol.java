package com.qualevik.sdk.authenticator.controller;

/** A capture controller: the policy's extensions it reads, and the start of a capture. */
public interface CaptureControllerProtocol {

    String getExtension(String name, String defaultValue);

    boolean getBooleanExtension(String name, boolean defaultValue);

    void startCapture();
}
