// Stand-in for the device SDK (com.company.NetSDK): packs a config struct's public fields into the
// config text (JSON) and parses such text back into a struct, in place.
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class ConfigText {
    private ConfigText() {
    }

    static String pack(Object struct) throws Exception {
        return toJson(struct).toString();
    }

    static void parse(String text, Object struct) throws Exception {
        fill(struct, new JSONObject(text));
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        return list;
    }

    private static Object toJson(Object v) throws Exception {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof char[]) {
            return new String((char[]) v);
        }
        if (v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) {
                a.put(toJson(Array.get(v, i)));
            }
            return a;
        }
        JSONObject o = new JSONObject();
        for (Field f : fields(v.getClass())) {
            o.put(f.getName(), toJson(f.get(v)));
        }
        return o;
    }

    private static void fill(Object struct, JSONObject json) throws Exception {
        for (Field f : fields(struct.getClass())) {
            if (json.has(f.getName())) {
                f.set(struct, value(f.getType(), json.get(f.getName()), f.get(struct)));
            }
        }
    }

    private static Object value(Class<?> type, Object j, Object current) throws Exception {
        if (j == JSONObject.NULL) {
            return null;
        }
        if (type == boolean.class) {
            return (Boolean) j;
        }
        if (type.isPrimitive()) {
            Number n = (Number) j;
            if (type == int.class) {
                return n.intValue();
            } else if (type == byte.class) {
                return n.byteValue();
            } else if (type == short.class) {
                return n.shortValue();
            } else if (type == long.class) {
                return n.longValue();
            } else if (type == float.class) {
                return n.floatValue();
            }
            return n.doubleValue();
        }
        if (type == char[].class) {
            return ((String) j).toCharArray();
        }
        if (type.isArray()) {
            JSONArray a = (JSONArray) j;
            Class<?> item = type.getComponentType();
            Object array = current != null && Array.getLength(current) == a.length()
                    ? current : Array.newInstance(item, a.length());
            for (int i = 0; i < a.length(); i++) {
                Array.set(array, i, value(item, a.get(i), Array.get(array, i)));
            }
            return array;
        }
        Object struct = current != null ? current : type.newInstance();
        fill(struct, (JSONObject) j);
        return struct;
    }
}
