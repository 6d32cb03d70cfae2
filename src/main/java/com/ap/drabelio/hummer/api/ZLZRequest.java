package com.ap.drabelio.hummer.api;

import java.util.Map;

/** What a face-scan run is started with: the caller's settings and the server's client config. */
public class ZLZRequest {
    /** zlzContext (the Activity to start from), zlzLocale, public_key, chameleon_config_path. */
    public Map<String, Object> bizConfig;
    /** The client config the app's server gave (JSON); its "coll", "faceTips", "ui" and "colors" shape the scan. */
    public String zlzConfig;
}
