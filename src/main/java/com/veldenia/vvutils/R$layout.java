package com.veldenia.vvutils;

/** The recognizer library's layout resources: the ids aapt gave the app's resources (see R). */
public final class R$layout {
    public static final int fragment_auth = com.belnevio.R.layout.fragment_auth;
    public static final int fragment_enroll = com.belnevio.R.layout.fragment_enroll;
    public static final int fragment_camera = com.belnevio.R.layout.fragment_camera;
    public static final int eula = com.belnevio.R.layout.eula;
    public static final int fragment_list = com.belnevio.R.layout.fragment_list;
    public static final int simple_list_item = com.belnevio.R.layout.simple_list_item;
}
