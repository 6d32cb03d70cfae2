// Stand-in for React Native's host (com.facebook.react): see NativeModule. This is the bridge's
// part: it calls a module's @ReactMethod by name with the arguments that JS sent as JSON.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaModuleWrapper {
  private final NativeModule module;

  public JavaModuleWrapper(NativeModule module) {
    this.module = module;
  }

  /**
   * Calls the @ReactMethod named {@code methodName}. A Promise parameter, which comes last, gets
   * {@code promise}; the others take the JSON arguments in order.
   */
  public void invoke(String methodName, JSONArray args, Promise promise) throws Throwable {
    // Looks the method up by its name, taking the first public @ReactMethod found with that name,
    // whereas React Native's own wrapper dispatches by a method id.
    Method method = find(methodName);
    Class<?>[] types = method.getParameterTypes();
    // The Promise is passed in directly and counts as no JS argument here, whereas React Native
    // builds it from two JS arguments, the resolve and reject callbacks.
    int jsCount = types.length > 0 && types[types.length - 1] == Promise.class ? types.length - 1 : types.length;
    if (args.length() != jsCount) {
      throw new IllegalArgumentException(module.getName() + "." + methodName + " takes " + jsCount
          + " arguments, got " + args.length());
    }
    Object[] values = new Object[types.length];
    for (int i = 0; i < jsCount; i++) values[i] = convert(args.isNull(i) ? null : args.get(i), types[i]);
    if (jsCount < types.length) values[jsCount] = promise;
    try {
      method.invoke(module, values);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private Method find(String methodName) {
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) return method;
    }
    throw new IllegalArgumentException(module.getName() + " has no @ReactMethod " + methodName);
  }

  private static Object convert(Object json, Class<?> type) throws JSONException {
    if (json == null) {
      if (type.isPrimitive()) throw new IllegalArgumentException("null for a " + type + " argument");
      return null;
    }
    if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
    if (type == int.class || type == Integer.class) return ((Number) json).intValue();
    if (type == boolean.class || type == Boolean.class) return (Boolean) json;
    if (type == String.class) return (String) json;
    if (type == ReadableMap.class) return toMap((JSONObject) json);
    if (type == ReadableArray.class) return toArray((JSONArray) json);
    throw new IllegalArgumentException("unsupported argument type " + type);
  }

  private static Object toValue(Object json) throws JSONException {
    if (json == JSONObject.NULL) return null;
    if (json instanceof JSONObject) return toMap((JSONObject) json);
    if (json instanceof JSONArray) return toArray((JSONArray) json);
    if (json instanceof Number) return ((Number) json).doubleValue();
    return json;
  }

  private static JavaOnlyMap toMap(JSONObject json) throws JSONException {
    JavaOnlyMap map = new JavaOnlyMap();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.backing.put(key, toValue(json.get(key)));
    }
    return map;
  }

  private static JavaOnlyArray toArray(JSONArray json) throws JSONException {
    JavaOnlyArray array = new JavaOnlyArray();
    for (int i = 0; i < json.length(); i++) array.backing.add(toValue(json.get(i)));
    return array;
  }
}
