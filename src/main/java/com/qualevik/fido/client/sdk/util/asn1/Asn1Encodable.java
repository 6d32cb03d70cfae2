package com.qualevik.fido.client.sdk.util.asn1;

/** Anything that has a DER form. */
public interface Asn1Encodable {
    Asn1Object toAsn1Object();
}
