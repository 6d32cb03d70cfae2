package com.qualevik.sdk.ados.faceauthenticator.model;

/** The face capture sent to the server (as JSON): its format ("jpeg", "png", "ifp") and the base64 data. */
public class FaceData {
    public String formatID;
    public String image;
}
