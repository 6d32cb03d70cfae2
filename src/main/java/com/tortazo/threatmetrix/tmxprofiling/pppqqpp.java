package com.tortazo.threatmetrix.tmxprofiling;

/**
 * A mapping of ints onto a range of codes and back.
 */
public abstract class pppqqpp {
    // The largest code
    public abstract int r007200720072r0072rr();

    // Whether the code lies in the range
    public abstract boolean r0072rr00720072rr(int code);

    // Maps a value to a code
    public abstract int rr00720072r0072rr(int value);

    // Maps a code back to an index
    public abstract int rrrr00720072rr(int code);
}
