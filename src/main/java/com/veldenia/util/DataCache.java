package com.veldenia.util;

import android.content.Intent;
import android.os.Parcel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-process registry for objects that cannot or should not be parceled: the parcel or intent
 * carries only an id, and reading it back gives the same object.
 */
public class DataCache {
    static final Map<Long, Object> _objects = new ConcurrentHashMap<>();
    static final AtomicLong _nextId = new AtomicLong(1);

    static long put(Object value) {
        if (value == null) {
            return 0;
        }
        long id = _nextId.getAndIncrement();
        _objects.put(id, value);
        return id;
    }

    public static void putParcelField(Parcel dest, Object value) {
        dest.writeLong(put(value));
    }

    public static Object getParcelField(Parcel in) {
        return _objects.get(in.readLong());
    }

    public static void putIntentExtra(Intent intent, String name, Object value) {
        intent.putExtra(name, put(value));
    }
}
