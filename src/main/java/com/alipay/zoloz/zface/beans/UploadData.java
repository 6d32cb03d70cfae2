/*
 * Immutable pair of the parsed upload result and the raw response text; both are set once in the
 * constructor and exposed only through getters.
 */
package com.alipay.zoloz.zface.beans;

import com.alipay.mobile.security.bio.service.BioUploadResult;

/** The upload server's answer: parsed, and as it came. */
public class UploadData {
    private final BioUploadResult bioUploadResult;
    private final String originalData;

    public UploadData(BioUploadResult bioUploadResult, String originalData) {
        this.bioUploadResult = bioUploadResult;
        this.originalData = originalData;
    }

    public BioUploadResult getBioUploadResult() {
        return bioUploadResult;
    }

    public String getOriginalData() {
        return originalData;
    }
}
