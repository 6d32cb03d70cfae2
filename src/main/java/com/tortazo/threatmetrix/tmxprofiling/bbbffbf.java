package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Pseudo-random generator over sixteen 64-bit state slots.
 */
public class bbbffbf {
  public static long n006E006E006E006Enn = -4604489480581411180L;
  public static long n006E006E006En006En = -1960667503364247140L;
  /**
   * Set once warm-up has finished. It is read before and again inside the lock; volatile, so a
   * reader that sees it set also sees the warm-up's stored value.
   */
  public static volatile boolean n006E006En006E006En;
  public static long n006E006En006Enn = 3548829815486374472L;
  public static long n006E006Enn006En = 1414546362584789902L;
  /**
   * Index of the current state slot, kept in 0..15 by the & 0xf mask in rr007200720072rrr.
   */
  public static int n006En006E006E006En;
  public static long n006En006E006Enn = 621722399479185531L;
  public static long n006En006En006En = 7439848529500260206L;
  public static long n006Enn006E006En = -6701078866212922841L;
  public static long n006Ennn006En = 5879404303905261557L;
  public static long nn006E006E006Enn = -3305202155555076866L;
  public static long nn006E006En006En = -7420509103838075877L;
  public static long nn006En006E006En = 3894150382438613411L;
  public static long nn006Enn006En = -128517311784530105L;
  /**
   * Holds the last warm-up output. It reads 16 until warm-up runs.
   */
  public static long nnn006E006E006En = 16L;
  public static long nnn006E006Enn = 7977299780247444787L;
  public static long nnn006En006En = -7612275191698779334L;
  public static long nnnn006E006En = -6318042466574787434L;
  public static long nnnnn006En = 6299522874503890350L;
  /**
   * Lock that guards the one-time warm-up in r0072r00720072rrr.
   */
  public static Object nn006E006E006E006En = new Object();

  // Stores a value into the state slot with the given index
  public static void r00720072r0072rrr(int index, long value) {
    // Indices outside 0..15 are ignored, in line with rrr00720072rrr returning 0 for them.
    switch (index) {
      case 0:
        n006E006En006Enn = value;
        return;
      case 1:
        nnn006E006Enn = value;
        return;
      case 2:
        n006En006E006Enn = value;
        return;
      case 3:
        nn006E006E006Enn = value;
        return;
      case 4:
        n006E006E006E006Enn = value;
        return;
      case 5:
        nnnnn006En = value;
        return;
      case 6:
        n006Ennn006En = value;
        return;
      case 7:
        nn006Enn006En = value;
        return;
      case 8:
        n006E006Enn006En = value;
        return;
      case 9:
        nnn006En006En = value;
        return;
      case 10:
        n006En006En006En = value;
        return;
      case 11:
        nn006E006En006En = value;
        return;
      case 12:
        n006E006E006En006En = value;
        return;
      case 13:
        nnnn006E006En = value;
        return;
      case 14:
        n006Enn006E006En = value;
        return;
      case 15:
        nn006En006E006En = value;
        return;
      default:
        return;
    }
  }

  // Warms the generator up once and returns the last generated value
  public static int r0072r00720072rrr() {
    // Only the first caller runs the ten warm-up steps. Later calls return the stored value
    // without advancing the state.
    if (!n006E006En006E006En) {
      synchronized (nn006E006E006E006En) {
        if (!n006E006En006E006En) {
          for (long i = 0L; i < 10L; i += 1L) {
            nnn006E006E006En = rr007200720072rrr();
          }
          n006E006En006E006En = true;
        }
      }
    }
    // Keeps only the low 32 bits of the last 64-bit output.
    return (int) nnn006E006E006En;
  }

  /**
   * One step: read the current slot, move the index to the next slot, mix both with shifts and
   * XOR, store the result in the new slot, and return it times a fixed odd constant. The product
   * wraps modulo 2^64.
   */
  public static long rr007200720072rrr() {
    long current = rrr00720072rrr(n006En006E006E006En);
    // + binds tighter than &, so this is (index + 1) & 0xf. For example, 15 wraps to 0.
    long next = rrr00720072rrr(n006En006E006E006En = n006En006E006E006En + 1 & 0xf);
    // << binds tighter than ^, so this is next ^ (next << 31).
    long mixed = next ^ next << 31;
    // These are signed >> shifts, so the sign bit is copied into the high bits.
    r00720072r0072rrr(n006En006E006E006En, current >> 30 ^ (mixed >> 11 ^ (mixed ^ current)));
    return rrr00720072rrr(n006En006E006E006En) * 1181783497276652981L;
  }

  // Reads the state slot with the given index
  public static long rrr00720072rrr(int index) {
    // An index outside 0..15 reads as 0.
    switch (index) {
      case 0:
        return n006E006En006Enn;
      case 1:
        return nnn006E006Enn;
      case 2:
        return n006En006E006Enn;
      case 3:
        return nn006E006E006Enn;
      case 4:
        return n006E006E006E006Enn;
      case 5:
        return nnnnn006En;
      case 6:
        return n006Ennn006En;
      case 7:
        return nn006Enn006En;
      case 8:
        return n006E006Enn006En;
      case 9:
        return nnn006En006En;
      case 10:
        return n006En006En006En;
      case 11:
        return nn006E006En006En;
      case 12:
        return n006E006E006En006En;
      case 13:
        return nnnn006E006En;
      case 14:
        return n006Enn006E006En;
      case 15:
        return nn006En006E006En;
      default:
        return 0L;
    }
  }
}
