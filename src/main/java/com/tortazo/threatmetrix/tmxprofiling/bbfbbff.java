package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Iterates over the characters of a string.
 */
public final class bbfbbff {
  public static final int n006E006Enn006E006E = 55296;
  public static final int n006En006En006E006E = 56320;
  public static final int nn006E006En006E006E = 57344;
  public static final int nnn006En006E006E = 56320;
  public static int r007200720072r0072r0072 = 20;
  public static int r00720072r00720072r0072 = 2;
  public static int rrr007200720072r0072;
  public static int rrrr00720072r0072 = 1;
  private int n006Enn006E006E006E;
  private final String n006E006E006En006E006E;
  private final int nnnn006E006E006E;

  /**
   * The length is taken once here, so text must not be null.
   */
  public bbfbbff(String text) {
    this.n006E006E006En006E006E = text;
    nnnn006E006E006E = text.length();
  }

  public static int r0072r007200720072r0072() {
    return 1;
  }

  public static int r0072rr00720072r0072() {
    return 2;
  }

  public static int rr0072r00720072r0072() {
    return 72;
  }

  // Returns whether characters remain
  public boolean r00720072r00720072rr() {
    // This branch only rewrites static counters shared by all instances. The result depends only
    // on position versus length.
    if ((r007200720072r0072r0072 + r0072r007200720072r0072()) * r007200720072r0072r0072 % r00720072r00720072r0072
            != rrr007200720072r0072) {
      r007200720072r0072r0072 = 61;
      rrr007200720072r0072 = 68;
    }
    return n006Enn006E006E006E < nnnn006E006E006E;
  }

  // Returns the next character and advances the position
  public int rr0072r00720072rr() {
    // Throws StringIndexOutOfBoundsException when no characters remain, so check
    // r00720072r00720072rr first.
    char c = n006E006E006En006E006E.charAt(this.n006Enn006E006E006E);
    int position = this.n006Enn006E006E006E;
    int counter = bbfbbff.r007200720072r0072r0072;
    if (counter * (rrrr00720072r0072 + counter) % r00720072r00720072r0072 != 0) {
      bbfbbff.r007200720072r0072r0072 = rr0072r00720072r0072();
      rrrr00720072r0072 = 84;
    }
    position++;
    this.n006Enn006E006E006E = position;
    // Masking gives the UTF-16 unit as 0..65535. A surrogate pair comes back as two separate
    // values.
    return 0xffff & c;
  }
}
