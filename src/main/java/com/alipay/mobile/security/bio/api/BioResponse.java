/*
 * Mutable result holder. subCode and subMsg are public fields set directly, the other fields go
 * through setters, and only success can be read back here.
 */
package com.alipay.mobile.security.bio.api;

import java.util.Map;

/** The result a scan screen sends back to the run's caller. */
public class BioResponse {
    /**
     * Public, so callers can copy the upload server's sub-code and message in without setters.
     */
    public String subCode;
    public String subMsg;
    private boolean success;
    private String token;
    private String resultMessage;
    private int result;
    private String tag;
    private Map<String, String> ext;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stores a reference to the caller's map, so later changes to that map show through here.
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }
}
