package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;

/**
 * The context a profiling run reads the device through.
 */
public class ProfilingContext {
    public final Context context;

    public ProfilingContext(Context context) {
        this.context = context;
    }

    /** This context, or null when there is no Android context to read. */
    public ProfilingContext ifHasContext() {
        return context == null ? null : this;
    }
}
