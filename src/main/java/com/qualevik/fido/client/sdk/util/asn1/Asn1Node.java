package com.qualevik.fido.client.sdk.util.asn1;

/** A structure with an ASN.1 form. */
public abstract class Asn1Node implements Asn1Encodable {
    @Override
    public abstract Asn1Object toAsn1Object();
}
