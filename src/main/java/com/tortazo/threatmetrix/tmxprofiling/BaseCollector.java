package com.tortazo.threatmetrix.tmxprofiling;

import java.util.Map;

/**
 * A collector of one part of the profile: collect reads the device, addTo writes what was read.
 */
public abstract class BaseCollector {
    /** How long one collect may take, in milliseconds. */
    protected final long timeout;

    public enum CollectorType {
        COLLECTOR_TYPE_DEVICEINFO,
        COLLECTOR_TYPE_FONT,
        COLLECTOR_TYPE_PHONE_CALL
    }

    protected BaseCollector(long timeout) {
        this.timeout = timeout;
    }

    public abstract CollectorType getType();

    public abstract void collect(ProfilingContext ctx, Map<String, String> profilingData) throws InterruptedException;

    public abstract void addTo(Map<String, String> result);
}
