// Part of the Firebase Realtime Database stand-in: turns app values into tree nodes and back,
// the way Firebase's class mapper does (beans through getters on write; setters or fields on read).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Inner nodes are maps in Firebase key order; leaves are String, Long, Double or Boolean.
 * Empty nodes and nulls are never stored.
 */
final class Mapper {

    /** Keys that are 32-bit integers come first, numerically; then the rest as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = index(a);
            Integer ib = index(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private Mapper() {
    }

    static Map<String, Object> newNode() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<String>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (key.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(key);
        }
        return keys;
    }

    private static Integer index(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? Integer.valueOf((int) value) : null;
    }

    // ---- writing ----

    @SuppressWarnings("unchecked")
    static Object toNode(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are turned into strings with String.valueOf. Firebase's mapper
                // throws on maps whose keys are not strings.
                putNode(node, String.valueOf(e.getKey()), toNode(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putNode(node, String.valueOf(i++), toNode(item));
            }
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    // Getters are taken without checking for @Exclude or @PropertyName. Firebase's
                    // mapper honours these to skip or rename a property.
                    String name = getterProperty(m);
                    if (name != null) putNode(node, name, toNode(m.invoke(value)));
                }
                for (Field f : value.getClass().getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                        putNode(node, f.getName(), toNode(f.get(value)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putNode(Map<String, Object> node, String key, Object child) {
        if (child != null) node.put(key, child);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class
                || m.isBridge() || m.isSynthetic()) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) return propertyName(name.substring(3));
        if (name.startsWith("is") && name.length() > 2) return propertyName(name.substring(2));
        return null;
    }

    /** "Name" gives "name", "URL" gives "url", "VideoURL" gives "videoURL". */
    private static String propertyName(String withoutPrefix) {
        char[] chars = withoutPrefix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        Map<String, Object> node = newNode();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                putNode(node, e.getKey(), fromJson(e.getValue()));
            }
        } else if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                putNode(node, String.valueOf(i), fromJson(json.getAsJsonArray().get(i)));
            }
        } else {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal number = p.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    // ---- reading ----

    /** Maps as HashMap, array-like nodes as ArrayList, numbers as Long or Double. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        List<Object> list = arrayLike((Map<String, Object>) node);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) list.set(i, toPlain(list.get(i)));
            return list;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    /** Like Firebase: a list when every key is an int >= 0 and the largest is below twice the count. */
    private static List<Object> arrayLike(Map<String, Object> node) {
        int max = -1;
        for (String key : node.keySet()) {
            Integer i = index(key);
            if (i == null || i < 0) return null;
            max = Math.max(max, i);
        }
        if (max >= 2 * node.size()) return null;
        List<Object> list = new ArrayList<Object>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : node.entrySet()) {
            list.set(index(e.getKey()), e.getValue());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (Map.Entry<String, Object> e : asNode(node, raw).entrySet()) {
                    map.put(e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = arrayLike(asNode(node, raw));
                if (list == null) {
                    throw new DatabaseException("Expected a List while deserializing, but got a class java.util.HashMap");
                }
                for (int i = 0; i < list.size(); i++) list.set(i, convert(list.get(i), args[0]));
                return list;
            }
            type = raw;
        }
        if (!(type instanceof Class)) return toPlain(node);
        Class<?> c = (Class<?>) type;
        if (c == Object.class || Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            return toPlain(node);
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw failed(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(node instanceof Number)) throw failed(node, c);
            Number n = (Number) node;
            // A Long outside the int range wraps silently here, so 4294967297 gives 1. Firebase's
            // mapper throws when a value is out of the 32-bit integer range.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            // Short and byte targets are filled by narrowing the number. Firebase's mapper refuses
            // to deserialize to short or byte.
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            throw failed(node, c);
        }
        if (c.isEnum()) {
            if (!(node instanceof String)) throw failed(node, c);
            return Enum.valueOf((Class<Enum>) c, (String) node);
        }
        return toBean(asNode(node, c), c);
    }

    private static DatabaseException failed(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + c.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNode(Object node, Class<?> c) {
        if (node instanceof Map) return (Map<String, Object>) node;
        throw new DatabaseException("Can't convert object of type " + node.getClass().getName()
                + " to type " + c.getName());
    }

    /** Each key goes to the public setter of that property, else to a field of that name. */
    private static Object toBean(Map<String, Object> node, Class<?> c) {
        try {
            Object bean;
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + c.getName()
                        + " does not define a no-argument constructor.");
            }
            Map<String, Method> setters = new HashMap<String, Method>();
            for (Method m : c.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3
                        && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(propertyName(m.getName().substring(3)), m);
                }
            }
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // A key with no setter and no field is dropped silently. Firebase's mapper logs a
                // warning that names the missing property.
                Field field = findField(c, e.getKey());
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + c.getName() + ": " + e);
        }
    }

    private static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                // Any non-static field matches, including private and transient ones, and access
                // is forced on it. Firebase's mapper fills only public, non-transient fields.
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
