/*
 * Pairs each collected profile value with its wire name, which key() returns, such as "cpu_cores"
 * for NUM_OF_CPU_CORES.
 */
package com.tortazo.threatmetrix.tmxprofiling;

/**
 * The names under which collected values are sent.
 */
public enum ProfileKey {
    NUM_OF_CPU_CORES("cpu_cores"),
    DEVICE_FINGERPRINT("device_fingerprint"),
    CPU_NAME("cpu_name"),
    CPU_SPEED("cpu_speed"),
    MEM_TOTAL("mem_total"),
    DEVICE_FONT_COUNT("font_count"),
    DEVICE_FONT_HASH("font_hash"),
    IN_CALL_STATUS("in_call"),
    IN_CALL_TYPE("in_call_type");

    private final String key;

    ProfileKey(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
