package com.qualevik.sdk.authenticator.controller;

/** What a capture controller is created for, and the keys of its initialisation parameters. */
public class ControllerConfiguration {

    public enum AuthenticationMode { ENROL, VERIFY }

    /** The AuthenticationMode's name. */
    public static final String AUTHENTICATION_MODE = "authenticationMode";
    /** A Bundle of the policy's extensions for the authenticator (string values). */
    public static final String EXTENSIONS = "extensions";
    /** The extension the server sets to "true" when it verifies the capture itself (ADoS). */
    public static final String SERVER_VERIFICATION = "ados";
}
