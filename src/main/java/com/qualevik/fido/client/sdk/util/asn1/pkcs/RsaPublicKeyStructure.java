/*
 * Holds an RSA modulus and public exponent and converts them to an ASN.1 SEQUENCE of two INTEGERs,
 * modulus first and exponent second, encoded in definite-length form.
 */
package com.qualevik.fido.client.sdk.util.asn1.pkcs;

import com.qualevik.fido.client.sdk.util.asn1.Asn1EncodableVector;
import com.qualevik.fido.client.sdk.util.asn1.Asn1Integer;
import com.qualevik.fido.client.sdk.util.asn1.Asn1Node;
import com.qualevik.fido.client.sdk.util.asn1.Asn1Object;
import com.qualevik.fido.client.sdk.util.asn1.DefiniteSequence;

import java.math.BigInteger;

public class RsaPublicKeyStructure extends Asn1Node
{
    private BigInteger modulus;
    private BigInteger publicExponent;
    
    public RsaPublicKeyStructure(final BigInteger modulus, final BigInteger publicExponent) {
        // Values are stored as given; no range or null check is made here.
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }
    
    public BigInteger getModulus() {
        return this.modulus;
    }
    
    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }
    
    @Override
    public Asn1Object toAsn1Object() {
        final Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector();
        // Order is fixed: the modulus is added before the exponent, and decoders read the two
        // INTEGERs positionally.
        asn1EncodableVector.add(new Asn1Integer(this.getModulus()));
        asn1EncodableVector.add(new Asn1Integer(this.getPublicExponent()));
        // A new sequence is built on each call from the current field values.
        return new DefiniteSequence(asn1EncodableVector);
    }
}
