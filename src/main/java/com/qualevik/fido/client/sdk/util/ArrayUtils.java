/*
 * Holds an Iterator over a plain array that walks it from index 0 with a single cursor.
 */
package com.qualevik.fido.client.sdk.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Iterates over an array's elements in order. */
    public static class ArrayIterator<T> implements Iterator<T> {
        private final T[] array;
        /**
         * Next index to return; it starts at 0 and equals array.length once exhausted.
         */
        private int position;

        public ArrayIterator(T[] array) {
            this.array = array;
        }

        @Override
        public boolean hasNext() {
            return position < array.length;
        }

        @Override
        public T next() {
            // Past the end, next throws NoSuchElementException as Iterator requires, rather than
            // an ArrayIndexOutOfBoundsException.
            if (position == array.length) {
                throw new NoSuchElementException();
            }
            return array[position++];
        }
    }
}
