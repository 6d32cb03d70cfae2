package com.tortazo.threatmetrix;

import android.location.Location;

/**
 * Options of one profiling run: a location to send and the session id to use.
 */
public class TMXProfilingOptions {
    Location location;
    String sessionID;

    public TMXProfilingOptions setLocation(Location location) {
        this.location = location;
        return this;
    }

    public TMXProfilingOptions setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }
}
