// Part of the Cloud Firestore stand-in (not served): turns app objects into stored values and back.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {

    private Values() {
    }

    // Stored values are null, Boolean, Long, Double, String, Timestamp, GeoPoint, Blob,
    // DocumentReference, List and Map<String, Object>; FieldValue sentinels pass through.
    static Object encode(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof GeoPoint
                || value instanceof Blob || value instanceof DocumentReference || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            return encodeMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return encodeList((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return encodeList(list);
        }
        return encodeBean(value);
    }

    static Map<String, Object> encodeMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Maps with non-string keys are not supported");
            }
            result.put((String) entry.getKey(), encode(entry.getValue()));
        }
        return result;
    }

    static List<Object> encodeList(Collection<?> list) {
        List<Object> result = new ArrayList<>();
        for (Object item : list) {
            result.add(encode(item));
        }
        return result;
    }

    // A plain Java object is stored as a map of its public getters and public fields.
    static Map<String, Object> encodeBean(Object bean) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Method method : bean.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
                continue;
            }
            String name = propertyName(method.getName(), method.getReturnType());
            if (name == null) {
                continue;
            }
            try {
                result.put(name, encode(method.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize property " + name, e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || result.containsKey(field.getName())) {
                continue;
            }
            try {
                result.put(field.getName(), encode(field.get(bean)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    private static String propertyName(String methodName, Class<?> type) {
        String rest;
        if (methodName.startsWith("get") && methodName.length() > 3) {
            rest = methodName.substring(3);
        } else if (methodName.startsWith("is") && methodName.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            rest = methodName.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            return copyList((List<?>) value);
        }
        return value;
    }

    static List<Object> copyList(List<?> list) {
        List<Object> result = new ArrayList<>();
        for (Object item : list) {
            result.add(copy(item));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object getField(Map<String, Object> data, FieldPath path) {
        Object current = data;
        for (String segment : path.segments) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static boolean hasField(Map<String, Object> data, FieldPath path) {
        Object current = data;
        for (String segment : path.segments) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return false;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return true;
    }

    // Writes one encoded value at the path, resolving FieldValue sentinels against the old value.
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> data, FieldPath path, Object value) {
        Map<String, Object> current = data;
        List<String> segments = path.segments;
        for (int i = 0; i < segments.size() - 1; i++) {
            Object child = current.get(segments.get(i));
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                current.put(segments.get(i), child);
            }
            current = (Map<String, Object>) child;
        }
        String last = segments.get(segments.size() - 1);
        Object resolved = resolve(current.get(last), value);
        if (resolved == FieldValue.DELETE) {
            current.remove(last);
        } else {
            current.put(last, resolved);
        }
    }

    // Sentinels nested in maps are resolved too; a plain map value replaces the old one.
    @SuppressWarnings("unchecked")
    static Object resolve(Object current, Object value) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(current);
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object resolved = resolve(null, entry.getValue());
                if (resolved != FieldValue.DELETE) {
                    result.put(entry.getKey(), resolved);
                }
            }
            return result;
        }
        return copy(value);
    }

    // Merging writes each leaf of the new map into the old data, keeping untouched fields.
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object value = entry.getValue();
            Object old = target.get(entry.getKey());
            if (value instanceof Map && old instanceof Map) {
                Map<String, Object> child = new LinkedHashMap<>((Map<String, Object>) old);
                merge(child, (Map<String, Object>) value);
                target.put(entry.getKey(), child);
            } else {
                Object resolved = resolve(old, value);
                if (resolved == FieldValue.DELETE) {
                    target.remove(entry.getKey());
                } else {
                    target.put(entry.getKey(), resolved);
                }
            }
        }
    }

    // Firestore's value order: null, booleans, numbers, timestamps, strings, blobs, references,
    // geo points, arrays, maps.
    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof Blob) return 5;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof GeoPoint) return 7;
        if (v instanceof List) return 8;
        return 9;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        switch (ta) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((Blob) a).compareTo((Blob) b);
            case 6:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 7:
                return ((GeoPoint) a).compareTo((GeoPoint) b);
            case 8: {
                List<Object> la = (List<Object>) a;
                List<Object> lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            }
            default:
                return a.toString().compareTo(b.toString());
        }
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    // Reads a stored value as the requested class, mapping maps onto plain Java objects.
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T decode(Object value, Class<T> cls) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(cls);
        if (boxed == Long.class || boxed == Integer.class || boxed == Double.class || boxed == Float.class
                || boxed == Short.class) {
            if (!(value instanceof Number)) {
                throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + cls.getSimpleName());
            }
            Number n = (Number) value;
            Object result = boxed == Long.class ? (Object) n.longValue()
                    : boxed == Integer.class ? (Object) n.intValue()
                    : boxed == Double.class ? (Object) n.doubleValue()
                    : boxed == Float.class ? (Object) n.floatValue() : (Object) n.shortValue();
            return (T) result;
        }
        if (boxed == String.class) {
            if (!(value instanceof String)) {
                throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to String");
            }
            return (T) value;
        }
        if (boxed == Date.class && value instanceof Timestamp) {
            return (T) ((Timestamp) value).toDate();
        }
        if (boxed.isEnum() && value instanceof String) {
            return (T) Enum.valueOf((Class<Enum>) boxed, (String) value);
        }
        if (boxed.isInstance(value)) {
            return (T) copy(value);
        }
        if (value instanceof Map) {
            return decodeBean((Map<String, Object>) value, cls);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + cls.getName());
    }

    private static Class<?> box(Class<?> cls) {
        if (!cls.isPrimitive()) return cls;
        if (cls == long.class) return Long.class;
        if (cls == int.class) return Integer.class;
        if (cls == double.class) return Double.class;
        if (cls == float.class) return Float.class;
        if (cls == short.class) return Short.class;
        if (cls == boolean.class) return Boolean.class;
        return cls;
    }

    static <T> T decodeBean(Map<String, Object> data, Class<T> cls) {
        T bean;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + cls.getName() + " does not define a no-argument constructor.", e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            if (name.isEmpty()) {
                continue;
            }
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            boolean done = false;
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())) {
                    try {
                        method.invoke(bean, decode(entry.getValue(), method.getParameterTypes()[0]));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Could not set property " + name, e);
                    }
                    done = true;
                    break;
                }
            }
            if (done) {
                continue;
            }
            try {
                Field field = cls.getField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(bean, decode(entry.getValue(), field.getType()));
                }
            } catch (NoSuchFieldException e) {
                // Unknown properties are ignored, as Firestore does (it only logs a warning).
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }
}
