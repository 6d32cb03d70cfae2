/*
 * Encodes a collection as a SEQUENCE (tag 0x30) whose children are measured and written in
 * indefinite-length form, while the outer header still carries an explicit body length; the summed
 * child length is cached after first use.
 */
package com.qualevik.fido.client.sdk.util.asn1;

import java.io.IOException;
import java.util.Enumeration;

public class IndefiniteSequence extends Asn1Collection
{
    /**
     * -1 marks the length as not yet computed; once set it is reused for every later encode and
     * length query.
     */
    private int cachedLength;
    
    public IndefiniteSequence() {
        this.cachedLength = -1;
    }
    
    private int getBodyLength() throws IOException {
        if (this.cachedLength < 0) {
            int length = 0;
            final Enumeration objects = this.getObjects();
            while (objects.hasMoreElements()) {
                // Children are measured in indefinite form, matching getIndefiniteSubStream in
                // encode, so the written length covers exactly the bytes produced.
                length += ((Asn1Encodable) objects.nextElement()).toAsn1Object().toIndefiniteLength().encodedLength();
            }
            this.cachedLength = length;
        }
        return this.cachedLength;
    }
    
    @Override
    void encode(final Asn1OutputStream out) throws IOException {
        final Asn1OutputStream subStream = out.getIndefiniteSubStream();
        final int bodyLength = this.getBodyLength();
        // 0x30: constructed SEQUENCE tag
        out.write(48);
        out.writeLength(bodyLength);
        final Enumeration objects = this.getObjects();
        while (objects.hasMoreElements()) {
            subStream.writeObject((Asn1Encodable) objects.nextElement());
        }
    }
    
    @Override
    int encodedLength() throws IOException {
        final int bodyLength = this.getBodyLength();
        // One tag byte, the length field's size, then the body.
        return LengthEncoder.encodedLengthSize(bodyLength) + 1 + bodyLength;
    }
}
