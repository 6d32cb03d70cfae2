package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * What the server answered: a message with its UAF status code when the call went through,
 * otherwise the error that stopped it.
 */
public class ServerCommResult {
    private final String response;
    private final short responseCode;
    private final String responseMessage;
    private final Error errorInfo;

    public ServerCommResult(String response, short responseCode, String responseMessage) {
        this.response = response;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.errorInfo = null;
    }

    public ServerCommResult(Error errorInfo) {
        this.response = null;
        this.responseCode = 0;
        this.responseMessage = null;
        this.errorInfo = errorInfo;
    }

    public boolean isSuccessful() {
        return errorInfo == null;
    }

    public String getResponse() {
        return response;
    }

    public short getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Error getErrorInfo() {
        return errorInfo;
    }
}
