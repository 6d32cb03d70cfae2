/*
 * Encodes a BigInteger as an ASN.1 INTEGER: tag 2, the DER length, then the bytes from
 * toByteArray. encodedLength predicts the same size, and equality and hashing compare those bytes.
 */
package com.qualevik.fido.client.sdk.util.asn1;

import java.io.IOException;
import java.math.BigInteger;

/** An INTEGER (tag 2) with its two's-complement bytes. */
public class Asn1Integer extends Asn1Object {
    private final byte[] bytes;

    public Asn1Integer(BigInteger value) {
        // toByteArray gives minimal two's complement: 127 is 7F, 128 is 00 80 and -1 is FF.
        this.bytes = value.toByteArray();
    }

    @Override
    void encode(Asn1OutputStream out) throws IOException {
        out.write(2);
        out.writeLength(bytes.length);
        out.write(bytes);
    }

    @Override
    int encodedLength() {
        return 1 + LengthEncoder.encodedLengthSize(bytes.length) + bytes.length;
    }

    @Override
    boolean asn1Equals(Asn1Object other) {
        return other instanceof Asn1Integer && java.util.Arrays.equals(bytes, ((Asn1Integer) other).bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }
}
