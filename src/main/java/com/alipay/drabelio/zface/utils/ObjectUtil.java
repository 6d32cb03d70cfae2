/*
 * Turns an object's fields into a name-to-string map by reflection, reads a loosely typed value as
 * a double, and parses a color string with a fallback. objectToStringMap builds on the private
 * objectToObjectMap and catches every failure, so callers never see an exception.
 */
package com.alipay.drabelio.zface.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.alipay.mobile.security.bio.utils.BioLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ObjectUtil {
    private ObjectUtil () {
    }

    /**
     * Never returns null: a null object or any reflection failure gives an empty map.
     */
    public static HashMap<String, String> objectToStringMap(Object object) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Map<String, Object> objMap = objectToObjectMap(object);
            if (objMap != null && !objMap.isEmpty()) {
                Set<Map.Entry<String, Object>> set = objMap.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    // Concatenation instead of toString keeps null values from throwing; a null
                    // field becomes the text "null".
                    map.put(entry.getKey(), entry.getValue() + "");
                }
            }
        } catch (Throwable throwable) {
            BioLog.w(throwable);
        }
        return map;
    }

    private static Map<String, Object> objectToObjectMap(Object obj) throws Exception {
        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // Declared fields include the private and static ones of this class only. Inherited fields
        // are read only when the class declares none, through getFields, which returns public
        // ones.
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        if (declaredFields == null || declaredFields.length == 0) {
            declaredFields = obj.getClass().getFields();
        }
        for (Field declaredField : declaredFields) {
            declaredField.setAccessible(true);
            map.put(declaredField.getName(), declaredField.get(obj));
        }
        return map;
    }

    /**
     * Only a Double or a String is read. Null, any other type or an unparsable string gives 0.0,
     * so Integer 5 yields 0.0 and "2.5" yields 2.5.
     */
    public static double parseObjectToDouble(Object obj) {
        double result = 0d;
        try {
            if (obj == null) {
                return result;
            }
            if (obj instanceof Double) {
                result = (Double)obj;
            } else if (obj instanceof String) {
                try {
                    result = Double.parseDouble((String)obj);
                } catch (Throwable throwable) {
                }
            }
        } catch (Throwable throwable) {
        }
        return result;
    }

    /**
     * Returns the parsed ARGB int, such as 0xFFFF0000 for "#FF0000". A null or empty string, or
     * one Color.parseColor rejects, gives defaultColor.
     */
    public static int getColor(String colorStr, int defaultColor) {
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                return Color.parseColor(colorStr);
            } catch (Throwable e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }
}
