/*
 * Writes ASN.1 objects to the wrapped stream, converting each to definite or indefinite form
 * according to the flag the stream was made with. Sub-streams wrap the same underlying stream, so
 * everything written through them lands there in call order.
 */
package com.qualevik.fido.client.sdk.util.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes ASN.1 objects; its sub-streams write the elements of a sequence in definite or indefinite form. */
public class Asn1OutputStream extends FilterOutputStream {
    private final boolean definite;

    private Asn1OutputStream(OutputStream out, boolean definite) {
        super(out);
        this.definite = definite;
    }

    Asn1OutputStream getDefiniteSubStream() {
        return new Asn1OutputStream(out, true);
    }

    Asn1OutputStream getIndefiniteSubStream() {
        return new Asn1OutputStream(out, false);
    }

    /**
     * For 200 the size is 2, written as 0x81 then 0xC8. For 300 the size is 3, written as 0x82,
     * 0x01, 0x2C; each write keeps only the low byte of the shifted value.
     */
    void writeLength(int length) throws IOException {
        int size = LengthEncoder.encodedLengthSize(length);
        if (size > 1) {
            write(0x80 | (size - 1));
            for (int shift = (size - 2) * 8; shift >= 0; shift -= 8) {
                write(length >>> shift);
            }
        } else {
            write(length);
        }
    }

    public void writeObject(Asn1Encodable encodable) throws IOException {
        Asn1Object object = encodable.toAsn1Object();
        (definite ? object.toDefiniteLength() : object.toIndefiniteLength()).encode(this);
    }
}
