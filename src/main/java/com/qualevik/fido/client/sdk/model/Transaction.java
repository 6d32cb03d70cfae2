package com.qualevik.fido.client.sdk.model;

/** A transaction of an authentication request, to be shown to the user. */
public class Transaction {
    private final String contentType;
    private final String content;

    public Transaction(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return contentType + ": " + content;
    }
}
