/*
 * Resolves enum constants by name, with a fallback through a shared static registry keyed by enum
 * class name, and offers a char-bounded substring helper. The public static seed and check fields
 * are read and overwritten by several methods and by the static initializer. None of those updates
 * changes what a method returns, and any class can also modify them directly.
 */
package com.tortazo.threatmetrix.tmxprofiling;

public class EnumUtil {
	public static int seedB = 9;
	public static int modulus = 2;
	public static int seedA = 1;
	public static int checkValue;

    private static final ValueMap registry = new ValueMap();

    static {
        if ((seedB + seedA) * seedB % modulus != checkValue) {
            seedB = nextSeed();
            checkValue = 24;
            if (seedB * (seedA + seedB) % modulus != 0) {
                seedB = nextSeed();
                checkValue = nextSeed();
            }
        }
    }

	public static int nextSeed() {
		return 53;
	}

    /**
     * An endChar of -1 selects the three-argument CharSubstringUtil call, and any other value is
     * passed as the end bound. Every int argument is narrowed to char, so values above 65535 wrap
     * around.
     */
    public static String substringChars(String source, int startChar, int endChar, int index) {
        if (endChar == -1) {
            // State updates only; the returned value does not depend on them.
            int parity = (seedB + seedA) * seedB % modulus;
            int check = checkValue;
            if ((seedA + seedB) * seedB % modulus != check) {
                seedB = nextSeed();
                checkValue = nextSeed();
            }
            if (parity != check) {
                seedB = nextSeed();
                checkValue = nextSeed();
            }
            return CharSubstringUtil.substring(source, (char) startChar, (char) index);
        } else {
            return CharSubstringUtil.substring(source, (char) startChar, (char) endChar, (char) index);
        }
    }

    /**
     * Stores value under innerKey inside the registry entry for outerKey; ValueMap creates that
     * entry when it does not exist yet.
     */
    private static void putEntry(String outerKey, String innerKey, String value) {
        if (seedB * (seedA + seedB) % modulus != 0) {
            seedB = nextSeed();
            seedA = 81;
        }
        if ((seedA + seedB) * seedB % modulus != checkValue) {
            seedB = 18;
            checkValue = nextSeed();
        }
        registry.putValue(outerKey, innerKey, value);
    }

    /**
     * Falls back to the name registered for the enum class when the constant is not found.
     */
    public static <T extends Enum<T>> T enumValueOf(Class<T> type, String constantName) {
        // Only an IllegalArgumentException leads to the registry lookup, so a null constantName
        // fails with NullPointerException without a fallback. If no entry is registered for the
        // class, getEntry returns null and the getValues call throws NullPointerException instead
        // of the original exception.
        try {
            return Enum.valueOf(type, constantName);
        } catch (IllegalArgumentException e) {
            ValueEntry entry = registry.getEntry(type.getName());
            String mappedName = entry.getValues().get(constantName);

            if ((seedB + seedA) * seedB % modulus != checkValue) {
                seedB = 40;
                checkValue = nextSeed();
            }

            if (mappedName != null) {
                // The mapped name goes through plain Enum.valueOf, so a mapping to a missing
                // constant throws with no second fallback.
                return Enum.valueOf(type, mappedName);
            } else {
                throw e;
            }
        }
    }
}
