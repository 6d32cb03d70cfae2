package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Pseudo-random generator over sixteen 64-bit state slots.
 */
public class XorShiftRandom {
  public static long state4 = -4604489480581411180L;
  public static long state12 = -1960667503364247140L;
  /**
   * Set once warm-up has finished. It is read before and again inside the lock; volatile, so a
   * reader that sees it set also sees the warm-up's stored value.
   */
  public static volatile boolean warmedUp;
  public static long state0 = 3548829815486374472L;
  public static long state8 = 1414546362584789902L;
  /**
   * Index of the current state slot, kept in 0..15 by the & 0xf mask in next.
   */
  public static int stateIndex;
  public static long state2 = 621722399479185531L;
  public static long state10 = 7439848529500260206L;
  public static long state14 = -6701078866212922841L;
  public static long state6 = 5879404303905261557L;
  public static long state3 = -3305202155555076866L;
  public static long state11 = -7420509103838075877L;
  public static long state15 = 3894150382438613411L;
  public static long state7 = -128517311784530105L;
  /**
   * Holds the last warm-up output. It reads 16 until warm-up runs.
   */
  public static long lastOutput = 16L;
  public static long state1 = 7977299780247444787L;
  public static long state9 = -7612275191698779334L;
  public static long state13 = -6318042466574787434L;
  public static long state5 = 6299522874503890350L;
  /**
   * Lock that guards the one-time warm-up in warmUp.
   */
  public static Object warmUpLock = new Object();

  // Stores a value into the state slot with the given index
  public static void setState(int index, long value) {
    // Indices outside 0..15 are ignored, in line with getState returning 0 for them.
    switch (index) {
      case 0:
        state0 = value;
        return;
      case 1:
        state1 = value;
        return;
      case 2:
        state2 = value;
        return;
      case 3:
        state3 = value;
        return;
      case 4:
        state4 = value;
        return;
      case 5:
        state5 = value;
        return;
      case 6:
        state6 = value;
        return;
      case 7:
        state7 = value;
        return;
      case 8:
        state8 = value;
        return;
      case 9:
        state9 = value;
        return;
      case 10:
        state10 = value;
        return;
      case 11:
        state11 = value;
        return;
      case 12:
        state12 = value;
        return;
      case 13:
        state13 = value;
        return;
      case 14:
        state14 = value;
        return;
      case 15:
        state15 = value;
        return;
      default:
        return;
    }
  }

  // Warms the generator up once and returns the last generated value
  public static int warmUp() {
    // Only the first caller runs the ten warm-up steps. Later calls return the stored value
    // without advancing the state.
    if (!warmedUp) {
      synchronized (warmUpLock) {
        if (!warmedUp) {
          for (long i = 0L; i < 10L; i += 1L) {
            lastOutput = next();
          }
          warmedUp = true;
        }
      }
    }
    // Keeps only the low 32 bits of the last 64-bit output.
    return (int) lastOutput;
  }

  /**
   * One step: read the current slot, move the index to the next slot, mix both with shifts and
   * XOR, store the result in the new slot, and return it times a fixed odd constant. The product
   * wraps modulo 2^64.
   */
  public static long next() {
    long current = getState(stateIndex);
    // + binds tighter than &, so this is (index + 1) & 0xf. For example, 15 wraps to 0.
    long next = getState(stateIndex = stateIndex + 1 & 0xf);
    // << binds tighter than ^, so this is next ^ (next << 31).
    long mixed = next ^ next << 31;
    // These are signed >> shifts, so the sign bit is copied into the high bits.
    setState(stateIndex, current >> 30 ^ (mixed >> 11 ^ (mixed ^ current)));
    return getState(stateIndex) * 1181783497276652981L;
  }

  // Reads the state slot with the given index
  public static long getState(int index) {
    // An index outside 0..15 reads as 0.
    switch (index) {
      case 0:
        return state0;
      case 1:
        return state1;
      case 2:
        return state2;
      case 3:
        return state3;
      case 4:
        return state4;
      case 5:
        return state5;
      case 6:
        return state6;
      case 7:
        return state7;
      case 8:
        return state8;
      case 9:
        return state9;
      case 10:
        return state10;
      case 11:
        return state11;
      case 12:
        return state12;
      case 13:
        return state13;
      case 14:
        return state14;
      case 15:
        return state15;
      default:
        return 0L;
    }
  }
}
