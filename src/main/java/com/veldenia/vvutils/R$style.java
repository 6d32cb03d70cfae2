package com.veldenia.vvutils;

/** The recognizer library's style resources: the ids aapt gave the app's resources (see R). */
public final class R$style {
    public static final int VVDialogStyle = com.belnevio.R.style.VVDialogStyle;
}
