package com.qualevik.fido.client.sdk.util.asn1;

import com.qualevik.fido.client.sdk.util.ArrayUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public abstract class Asn1Collection extends Asn1Object implements Iterable
{
    protected Vector elements;
    
    protected Asn1Collection() {
        this.elements = new Vector();
    }
    
    public Enumeration getObjects() {
        return this.elements.elements();
    }
    
    protected Asn1Collection(final Asn1EncodableVector asn1EncodableVector) {
        this.elements = new Vector();
        for (int i = 0; i != asn1EncodableVector.size(); ++i) {
            this.elements.addElement(asn1EncodableVector.get(i));
        }
    }
    
    public int size() {
        return this.elements.size();
    }
    
    public Asn1Encodable[] toArray() {
        final Asn1Encodable[] array = new Asn1Encodable[this.size()];
        for (int i = 0; i != this.size(); ++i) {
            array[i] = this.getObjectAt(i);
        }
        return array;
    }
    
    public Asn1Encodable getObjectAt(final int n) {
        return (Asn1Encodable) this.elements.elementAt(n);
    }
    
    @Override
    public int hashCode() {
        final Enumeration objects = this.getObjects();
        int n = this.size();
        while (objects.hasMoreElements()) {
            n = (n * 17 ^ this.nextObject(objects).hashCode());
        }
        return n;
    }
    
    private Asn1Encodable nextObject(final Enumeration enumeration) {
        return (Asn1Encodable) enumeration.nextElement();
    }
    
    @Override
    public Iterator<Asn1Encodable> iterator() {
        return new ArrayUtils.ArrayIterator<>(this.toArray());
    }
    
    @Override
    Asn1Object toDefiniteLength() {
        final DefiniteSequence definiteSequence = new DefiniteSequence();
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
    boolean asn1Equals(final Asn1Object asn1Object) {
        if (!(asn1Object instanceof Asn1Collection)) {
            return false;
        }
        final Asn1Collection asn1Collection = (Asn1Collection)asn1Object;
        if (this.size() != asn1Collection.size()) {
            return false;
        }
        final Enumeration objects = this.getObjects();
        final Enumeration objects2 = asn1Collection.getObjects();
        while (objects.hasMoreElements()) {
            final Asn1Encodable nextObject = this.nextObject(objects);
            final Asn1Encodable nextObject2 = this.nextObject(objects2);
            final Asn1Object asn1Object2 = nextObject.toAsn1Object();
            final Asn1Object asn1Object3 = nextObject2.toAsn1Object();
            if (asn1Object2 != asn1Object3 && !asn1Object2.equals(asn1Object3)) {
                return false;
            }
        }
        return true;
    }
}
