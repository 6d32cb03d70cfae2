package com.ap.drabelio.hummer.api;

/** How a face-scan run ended. */
public class ZLZResponse {
    public String retCode;

    public ZLZResponse(String retCode) {
        this.retCode = retCode;
    }
}
