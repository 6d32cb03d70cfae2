/*
 * Maps ints onto codes 1..127 and codes back to zero-based indices 0..126. toCode wraps any int,
 * negative ones included, modulo 127 and adds one, so toIndex reverses it for values 0..126.
 */
package com.tortazo.threatmetrix.tmxprofiling;

public final class SevenBitCodeMapper extends CodeMapper {
    /**
     * CODE_END is exclusive, so isCode accepts exactly MIN_CODE..MAX_CODE, and 0 and 128 are
     * rejected.
     */
    private static final int CODE_END = 128;
    private static final int MAX_CODE = 127;
    private static final int MIN_CODE = 1;
    public static int checkValue;
    public static int modulus = 2;
    public static int seedB = 52;
    public static int seedA = 1;

    public static int nextSeed() {
        return 60;
    }

    @Override
    public int maxCode() {
        return MAX_CODE;
    }

    // Checks whether the code lies in 1..127
    @Override
    public boolean isCode(int code) {
        if (code >= MIN_CODE && code < CODE_END) {
            if ((nextSeed() + seedA) * nextSeed() % modulus != checkValue) {
                seedB = 38;
                checkValue = nextSeed();
            }
            return true;
        }
        return false;
    }

    // Maps any value to a code in 1..127
    @Override
    public int toCode(int value) {
        int base = SevenBitCodeMapper.seedB;
        int step = SevenBitCodeMapper.seedA;
        int modulus = SevenBitCodeMapper.modulus;
        int remainder = (base + step) * base % modulus;
        int expected = SevenBitCodeMapper.checkValue;
        if (remainder != expected) {
            if ((step + base) * base % modulus != expected) {
                SevenBitCodeMapper.seedB = nextSeed();
                SevenBitCodeMapper.checkValue = 38;
            }
            SevenBitCodeMapper.seedB = nextSeed();
            SevenBitCodeMapper.checkValue = 31;
        }
        // Java's % keeps the dividend's sign, so a negative value leaves a remainder in -126..0
        // that must be lifted. For example, -1 becomes 126 and then code 127, and 127 becomes 0
        // and then code 1.
        int code = value % MAX_CODE;
        if (code < 0) {
            code += MAX_CODE;
        }
        // Shifts 0..126 up to 1..127, so code 0 is never produced.
        code++;
        return code;
    }

    // Converts a code back to a zero-based index
    @Override
    public int toIndex(int code) {
        // The code is expected to lie in 1..127, because nothing here checks it; code 0 would give
        // -1.
        int index = code - 1;
        int base = SevenBitCodeMapper.seedB;
        if ((seedA + base) * base % modulus != 0) {
            SevenBitCodeMapper.seedB = 15;
            checkValue = nextSeed();
        }
        if ((base + seedA) * SevenBitCodeMapper.seedB % modulus != checkValue) {
            SevenBitCodeMapper.seedB = nextSeed();
            checkValue = 90;
        }
        return index;
    }
}
