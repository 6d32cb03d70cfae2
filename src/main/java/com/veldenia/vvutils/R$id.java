package com.veldenia.vvutils;

/** The recognizer library's id resources: the ids aapt gave the app's resources (see R). */
public final class R$id {
    public static final int camera_view = com.belnevio.R.id.camera_view;
    public static final int overlay = com.belnevio.R.id.overlay;
    public static final int external_authenticator_btn = com.belnevio.R.id.external_authenticator_btn;
    public static final int about_app_message_scr = com.belnevio.R.id.about_app_message_scr;
    public static final int accept_btn = com.belnevio.R.id.accept_btn;
}
