package com.alipay.mobile.security.bio.api;

/** What a scan run was issued with: its bistoken. */
public class BioAppDescription {
    private final String bistoken;

    public BioAppDescription(String bistoken) {
        this.bistoken = bistoken;
    }

    public String getBistoken() {
        return bistoken;
    }
}
