package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Iterates over the characters of a string.
 */
public final class CodeUnitIterator {
  public static final int HIGH_SURROGATE_START = 55296;
  public static final int LOW_SURROGATE_START = 56320;
  public static final int LOW_SURROGATE_END = 57344;
  public static final int HIGH_SURROGATE_END = 56320;
  public static int seedB = 20;
  public static int modulus = 2;
  public static int checkValue;
  public static int seedA = 1;
  private int position;
  private final String text;
  private final int length;

  /**
   * The length is taken once here, so text must not be null.
   */
  public CodeUnitIterator(String text) {
    this.text = text;
    length = text.length();
  }

  public static int constantOne() {
    return 1;
  }

  public static int constantTwo() {
    return 2;
  }

  public static int nextSeed() {
    return 72;
  }

  // Returns whether characters remain
  public boolean hasNext() {
    // This branch only rewrites static counters shared by all instances. The result depends only
    // on position versus length.
    if ((seedB + constantOne()) * seedB % modulus != checkValue) {
      seedB = 61;
      checkValue = 68;
    }
    return position < length;
  }

  // Returns the next character and advances the position
  public int next() {
    // Throws StringIndexOutOfBoundsException when no characters remain, so check hasNext
    // first.
    char c = text.charAt(this.position);
    int position = this.position;
    int counter = CodeUnitIterator.seedB;
    if (counter * (seedA + counter) % modulus != 0) {
      CodeUnitIterator.seedB = nextSeed();
      seedA = 84;
    }
    position++;
    this.position = position;
    // Masking gives the UTF-16 unit as 0..65535. A surrogate pair comes back as two separate
    // values.
    return 0xffff & c;
  }
}
