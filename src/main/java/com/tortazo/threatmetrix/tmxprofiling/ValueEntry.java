package com.tortazo.threatmetrix.tmxprofiling;

import java.util.HashMap;
import java.util.Map;

/**
 * The inner key/value pairs that ValueMap holds under one outer key.
 */
public class ValueEntry {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
