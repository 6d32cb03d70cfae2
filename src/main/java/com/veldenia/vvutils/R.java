package com.veldenia.vvutils;

/**
 * The recognizer library's resources. Its code reads them both as R.layout.x and as R$layout.x
 * (imported as top-level classes), so the groups are top-level classes and R holds one of each.
 */
@SuppressWarnings("static-access")
public final class R {
    public static final R$id id = null;
    public static final R$layout layout = null;
    public static final R$string string = null;
    public static final R$style style = null;
}
