package com.qualevik.fido.client.sdk.util.asn1;

import java.util.ArrayList;
import java.util.List;

/** The elements a sequence is built from, in order. */
public class Asn1EncodableVector {
    private final List<Asn1Encodable> elements = new ArrayList<>();

    public void add(Asn1Encodable element) {
        elements.add(element);
    }

    public Asn1Encodable get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }
}
