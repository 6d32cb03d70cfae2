package com.alipay.blueshield.legacy;

import com.alipay.edge.legacy.face.EdgeException;

/** A signing failure; its code is the x-djy-error the caller gets. */
public class TrustedException extends EdgeException {
    public TrustedException(int code) {
        super(code, "trusted sign error " + code);
    }
}
