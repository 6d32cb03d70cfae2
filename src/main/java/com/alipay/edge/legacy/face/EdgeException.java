package com.alipay.edge.legacy.face;

/** An error from the security SDK's native side, with its error code. */
public class EdgeException extends Exception {
    private final int errorCode;

    public EdgeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
