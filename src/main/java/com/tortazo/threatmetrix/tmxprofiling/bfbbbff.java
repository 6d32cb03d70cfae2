package com.tortazo.threatmetrix.tmxprofiling;

/**
 * Maps ints onto codes 1..127. Code 0 is never produced.
 */
public final class bfbbbff extends pppqqpp {
    private static final int n006Ennn006E006E = 128;
    private static final int nn006Enn006E006E = 127;
    private static final int nnnnn006E006E = 1;
    public static int r00720072rr0072r0072;
    public static int r0072r0072r0072r0072 = 2;
    public static int rr0072rr0072r0072 = 52;
    public static int rrr0072r0072r0072 = 1;

    public static int rr00720072r0072r0072() {
        return 60;
    }

    @Override
    public int r007200720072r0072rr() {
        return 127;
    }

    // Checks whether the code lies in 1..127
    @Override
    public boolean r0072rr00720072rr(int code) {
        // Zero and negatives are rejected. The inner branch only updates static fields and does
        // not change the result.
        if (code >= 1 && code < 128) {
            if ((rr00720072r0072r0072() + rrr0072r0072r0072) * rr00720072r0072r0072() % r0072r0072r0072r0072
                    != r00720072rr0072r0072) {
                rr0072rr0072r0072 = 38;
                r00720072rr0072r0072 = rr00720072r0072r0072();
            }
            return true;
        }
        return false;
    }

    // Maps any value to a code in 1..127
    @Override
    public int rr00720072r0072rr(int value) {
        int base = bfbbbff.rr0072rr0072r0072;
        int step = bfbbbff.rrr0072r0072r0072;
        int modulus = bfbbbff.r0072r0072r0072r0072;
        int remainder = (base + step) * base % modulus;
        int expected = bfbbbff.r00720072rr0072r0072;
        if (remainder != expected) {
            if ((step + base) * base % modulus != expected) {
                bfbbbff.rr0072rr0072r0072 = rr00720072r0072r0072();
                bfbbbff.r00720072rr0072r0072 = 38;
            }
            bfbbbff.rr0072rr0072r0072 = rr00720072r0072r0072();
            bfbbbff.r00720072rr0072r0072 = 31;
        }
        // Java % keeps the dividend's sign, so negatives are shifted up. For example, -1 gives -1,
        // then 126, then code 127. 0 gives code 1, and 127 also gives code 1. Values that differ
        // by 127 share a code.
        int cod = value % 127;
        if (cod < 0) {
            cod += 127;
        }
        cod++;
        return cod;
    }

    // Converts a code back to a zero-based index
    @Override
    public int rrrr00720072rr(int cod) {
        // Undoes only the +1: code 1 gives 0 and code 127 gives 126. There is no range check, so 0
        // gives -1.
        int index = cod - 1;
        int base = bfbbbff.rr0072rr0072r0072;
        if ((rrr0072r0072r0072 + base) * base % r0072r0072r0072r0072 != 0) {
            bfbbbff.rr0072rr0072r0072 = 15;
            r00720072rr0072r0072 = rr00720072r0072r0072();
        }
        if ((base + rrr0072r0072r0072) * bfbbbff.rr0072rr0072r0072 % r0072r0072r0072r0072
                != r00720072rr0072r0072) {
            bfbbbff.rr0072rr0072r0072 = rr00720072r0072r0072();
            r00720072rr0072r0072 = 90;
        }
        return index;
    }
}
