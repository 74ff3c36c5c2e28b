/*
 * Copies values between an object's own fields and a String-keyed map, keyed by field name, in
 * both directions. Both methods use reflection over getDeclaredFields of the runtime class only,
 * so fields inherited from a parent class are skipped. Each field is handled in its own try block.
 * A field that fails to convert prints a stack trace; fromJson leaves it unchanged and toJson
 * leaves it out of the map, and the remaining fields still go through. Nested objects recurse
 * through newBaseJson.
 */
package com.obtatec.m3sdk;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseJson extends BaseStruct {
    /**
     * Must return a fresh instance of the given subclass type; fromJson calls it for each nested
     * field and then fills that instance from the child map.
     */
    public abstract BaseJson newBaseJson(Class<?> type);

    public void fromJson(Map<String, Object> map) {
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Class<?> c = field.getType();
                if (c == byte.class) {
                    field.set(this, PluginUtils.getByte(map.get(field.getName())));
                } else if (c == byte[].class) {
                    field.set(this, (byte[]) map.get(field.getName()));
                } else if (c == int.class) {
                    // For int, double and boolean fields, a missing key yields null, and unboxing
                    // null throws; the catch then leaves the field at its current value.
                    field.set(this, (int) map.get(field.getName()));
                } else if (c == int[].class) {
                    field.set(this, (int[]) map.get(field.getName()));
                } else if (c == long.class) {
                    field.set(this, PluginUtils.getLong(map.get(field.getName())));
                } else if (c == long[].class) {
                    field.set(this, (long[]) map.get(field.getName()));
                } else if (c == double.class) {
                    field.set(this, (double) map.get(field.getName()));
                } else if (c == double[].class) {
                    field.set(this, (double[]) map.get(field.getName()));
                } else if (c == boolean.class) {
                    field.set(this, (boolean) map.get(field.getName()));
                } else if (c == List.class) {
                    field.set(this, (List) map.get(field.getName()));
                } else if (c == Map.class) {
                    field.set(this, (Map) map.get(field.getName()));
                } else if (c.getSuperclass() == BaseJson.class) {
                    // Only a field whose type directly extends BaseJson counts as nested. For
                    // example, a field info of type Info extends BaseJson reads map.get("info") as
                    // a map, gets a new Info from newBaseJson and fills it recursively. A deeper
                    // subclass falls through to the last branch.
                    Map<String, Object> mapChild = (Map<String, Object>) map.get(field.getName());
                    BaseJson baseChild = newBaseJson(c);
                    baseChild.fromJson(mapChild);
                    field.set(this, baseChild);
                } else {
                    // Every other type, including short, float and String, is read by casting the
                    // value to String.
                    field.set(this, (String) map.get(field.getName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Map<String, Object> toJson() {
        Map<String, Object> map = new HashMap<>();
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Class<?> c = field.getType();
                if (c == byte.class) {
                    // field.get boxes primitive values, so the map holds Byte, Integer, Long,
                    // Double or Boolean; arrays, lists and maps are stored as the field's own
                    // reference.
                    map.put(field.getName(), field.get(this));
                } else if (c == byte[].class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == int.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == int[].class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == long.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == long[].class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == double.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == double[].class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == boolean.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == List.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c == Map.class) {
                    map.put(field.getName(), field.get(this));
                } else if (c.getSuperclass() == BaseJson.class) {
                    BaseJson child = (BaseJson) field.get(this);
                    // A null nested field throws here, and its key is left out of the map.
                    map.put(field.getName(), child.toJson());
                } else {
                    // Other types are stored as their toString text; a null value throws, and the
                    // key is left out.
                    map.put(field.getName(), field.get(this).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
