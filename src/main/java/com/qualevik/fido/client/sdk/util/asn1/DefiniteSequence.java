package com.qualevik.fido.client.sdk.util.asn1;

import java.io.IOException;
import java.util.Enumeration;

public class DefiniteSequence extends Asn1Collection
{
    private int cachedLength;
    
    public DefiniteSequence() {
        this.cachedLength = -1;
    }
    
    private int getBodyLength() throws IOException {
        if (this.cachedLength < 0) {
            int cachedLength = 0;
            final Enumeration objects = this.getObjects();
            while (objects.hasMoreElements()) {
                cachedLength += ((Asn1Encodable) objects.nextElement()).toAsn1Object().toDefiniteLength().encodedLength();
            }
            this.cachedLength = cachedLength;
        }
        return this.cachedLength;
    }
    
    public DefiniteSequence(final Asn1EncodableVector asn1EncodableVector) {
        super(asn1EncodableVector);
        this.cachedLength = -1;
    }
    
    @Override
    void encode(final Asn1OutputStream asn1OutputStream) throws IOException {
        final Asn1OutputStream subStream = asn1OutputStream.getDefiniteSubStream();
        final int bodyLength = this.getBodyLength();
        // 0x30: constructed SEQUENCE tag
        asn1OutputStream.write(48);
        asn1OutputStream.writeLength(bodyLength);
        final Enumeration objects = this.getObjects();
        while (objects.hasMoreElements()) {
            subStream.writeObject((Asn1Encodable) objects.nextElement());
        }
    }
    
    @Override
    int encodedLength() throws IOException {
        final int bodyLength = this.getBodyLength();
        return LengthEncoder.encodedLengthSize(bodyLength) + 1 + bodyLength;
    }
}
