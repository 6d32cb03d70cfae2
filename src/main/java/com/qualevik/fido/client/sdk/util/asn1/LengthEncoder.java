package com.qualevik.fido.client.sdk.util.asn1;

/** DER lengths: one byte below 128, otherwise 0x80 plus the count of the bytes that follow. */
final class LengthEncoder {
    private LengthEncoder() {
    }

    static int encodedLengthSize(int length) {
        int size = 1;
        if (length > 127) {
            for (int rest = length; rest != 0; rest >>>= 8) {
                size++;
            }
        }
        return size;
    }
}
