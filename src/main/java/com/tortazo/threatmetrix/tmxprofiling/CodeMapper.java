package com.tortazo.threatmetrix.tmxprofiling;

/**
 * A mapping of ints onto a range of codes and back.
 */
public abstract class CodeMapper {
    // The largest code
    public abstract int maxCode();

    // Whether the code lies in the range
    public abstract boolean isCode(int code);

    // Maps a value to a code
    public abstract int toCode(int value);

    // Maps a code back to an index
    public abstract int toIndex(int code);
}
