/*
 * Base type for ASN.1 values: subclasses supply encoding, encoded length, structural equality and
 * hashing, while equals accepts any Asn1Encodable by converting it to its object form first; the
 * length-form conversions default to returning the object unchanged.
 */
package com.qualevik.fido.client.sdk.util.asn1;

import java.io.IOException;

public abstract class Asn1Object extends Asn1Node {
    
    Asn1Object() {
    }
    
    abstract void encode(Asn1OutputStream out) throws IOException;
    
    abstract int encodedLength() throws IOException;
    
    abstract boolean asn1Equals(Asn1Object other);
    
    @Override
    public final boolean equals(Object o) {
        return this == o || (o instanceof Asn1Encodable && this.asn1Equals(((Asn1Encodable)o).toAsn1Object()));
    }
    
    @Override
    public abstract int hashCode();
    
    @Override
    public Asn1Object toAsn1Object() {
        return this;
    }
    
    Asn1Object toDefiniteLength() {
        return this;
    }
    
    Asn1Object toIndefiniteLength() {
        return this;
    }
}
