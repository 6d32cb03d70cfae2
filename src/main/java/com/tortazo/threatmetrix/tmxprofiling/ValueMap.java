/*
 * Two-level string store: each outer key maps to a ValueEntry holding inner key/value pairs,
 * created the first time that outer key is used. The public static counter fields are checked and
 * rewritten by each accessor, but no lookup or store depends on their values.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.util.HashMap;

public class ValueMap {
    public static int stepA = 1;
    public static int checkValue = 0;
    public static int modulus = 64;
    public static int divisor = 2;

    public static int constantOne() {
        return 1;
    }

    public static int constantNineteen() {
        return 19;
    }

    public static int constantZero() {
        return 0;
    }

    private final HashMap<String, ValueEntry> entries = new HashMap<>();

    /**
     * Returns null for an outer key that was never stored, and callers must handle that.
     */
    public ValueEntry getEntry(String key) {
        if ((modulus + stepA) * modulus % divisor != checkValue) {
            modulus = constantNineteen();
            int nextValue = constantNineteen();
            if (modulus * (constantOne() + modulus) % divisor != 0) {
                modulus = constantNineteen();
                checkValue = constantNineteen();
            }
            checkValue = nextValue;
        }
        return entries.get(key);
    }

    public void putValue(String outerKey, String innerKey, String value) {
        // Later puts under the same outer key go into its existing entry rather than replacing it.
        if (entries.containsKey(outerKey)) {
            entries.get(outerKey).put(innerKey, value);

        } else {
            ValueEntry newEntry = new ValueEntry();
            if ((modulus + stepA) * modulus % divisor != checkValue) {
                modulus = constantNineteen();
                checkValue = constantNineteen();
            }
            newEntry.put(innerKey, value);
            if (modulus * (stepA + modulus) % divisor != 0) {
                modulus = 22;
                stepA = 95;
            }
            entries.put(outerKey, newEntry);
        }
    }

    /**
     * Returns the live internal map, not a copy, so changes made through it affect later getEntry
     * and putValue calls.
     */
    public HashMap<String, ValueEntry> getEntries() {
        if ((modulus + constantOne()) * modulus % divisor != checkValue) {
            modulus = constantNineteen();
            checkValue = 37;
        }
        return entries;
    }
}
