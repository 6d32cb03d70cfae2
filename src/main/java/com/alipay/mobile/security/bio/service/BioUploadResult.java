package com.alipay.mobile.security.bio.service;

/** The upload server's answer to a face upload. */
public class BioUploadResult {
    public boolean accepted;
    public String subCode;
    public String subMsg;
}
