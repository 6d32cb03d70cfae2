/*
 * Stores an ordered list of ASN.1 elements in a Vector that the sequence subclasses read to
 * measure and encode their bodies. It offers indexed access, enumeration, iteration over a
 * snapshot array, order-sensitive hashing and element-by-element equality. The conversions to
 * definite or indefinite length build a new sequence object and hand it this same Vector rather
 * than a copy, so adding to either object's elements is visible through both.
 */
package com.qualevik.fido.client.sdk.util.asn1;

import com.qualevik.fido.client.sdk.util.ArrayUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public abstract class Asn1Collection extends Asn1Object implements Iterable
{
    /**
     * Declared without a type parameter, so reads in getObjectAt and nextObject cast each element
     * to Asn1Encodable.
     */
    protected Vector elements;
    
    protected Asn1Collection() {
        this.elements = new Vector();
    }
    
    public Enumeration getObjects() {
        return this.elements.elements();
    }
    
    protected Asn1Collection(final Asn1EncodableVector asn1EncodableVector) {
        this.elements = new Vector();
        // Copies in index order, so the collection keeps the vector's order; changes made to the
        // vector later are not reflected here.
        for (int i = 0; i != asn1EncodableVector.size(); ++i) {
            this.elements.addElement(asn1EncodableVector.get(i));
        }
    }
    
    public int size() {
        return this.elements.size();
    }
    
    public Asn1Encodable[] toArray() {
        // A fresh array on each call, sized from the current element count.
        final Asn1Encodable[] array = new Asn1Encodable[this.size()];
        for (int i = 0; i != this.size(); ++i) {
            array[i] = this.getObjectAt(i);
        }
        return array;
    }
    
    public Asn1Encodable getObjectAt(final int index) {
        return (Asn1Encodable) this.elements.elementAt(index);
    }
    
    @Override
    public int hashCode() {
        final Enumeration objects = this.getObjects();
        // Seeding with the size and folding in elements in order makes the hash order-sensitive:
        // size 2 with element hashes 3 then 5 gives 2*17^3=33, then 33*17^5=564, while 5 then 3
        // gives 39, then 660.
        int hash = this.size();
        while (objects.hasMoreElements()) {
            hash = (hash * 17 ^ this.nextObject(objects).hashCode());
        }
        return hash;
    }
    
    private Asn1Encodable nextObject(final Enumeration enumeration) {
        return (Asn1Encodable) enumeration.nextElement();
    }
    
    @Override
    public Iterator<Asn1Encodable> iterator() {
        // Iterates a copy made by toArray, so changing the Vector during iteration does not alter
        // the elements being walked.
        return new ArrayUtils.ArrayIterator<>(this.toArray());
    }
    
    @Override
    Asn1Object toDefiniteLength() {
        final DefiniteSequence definiteSequence = new DefiniteSequence();
        // The new sequence shares this Vector by reference instead of copying it.
        definiteSequence.elements = this.elements;
        return definiteSequence;
    }
    
    @Override
    Asn1Object toIndefiniteLength() {
        final IndefiniteSequence indefiniteSequence = new IndefiniteSequence();
        indefiniteSequence.elements = this.elements;
        return indefiniteSequence;
    }
    
    @Override
    public String toString() {
        return this.elements.toString();
    }
    
    @Override
    boolean asn1Equals(final Asn1Object other) {
        if (!(other instanceof Asn1Collection)) {
            return false;
        }
        final Asn1Collection otherCollection = (Asn1Collection)other;
        // Checking sizes first guarantees the paired enumeration below never runs out before the
        // first one.
        if (this.size() != otherCollection.size()) {
            return false;
        }
        final Enumeration objects = this.getObjects();
        final Enumeration otherObjects = otherCollection.getObjects();
        while (objects.hasMoreElements()) {
            final Asn1Encodable element = this.nextObject(objects);
            final Asn1Encodable otherElement = this.nextObject(otherObjects);
            final Asn1Object object = element.toAsn1Object();
            final Asn1Object otherObject = otherElement.toAsn1Object();
            // Each pair is compared after toAsn1Object; identical references pass at once,
            // otherwise equals recurses, so nested collections are compared element by element.
            if (object != otherObject && !object.equals(otherObject)) {
                return false;
            }
        }
        return true;
    }
}
