// Stand-in for Cloud Firestore's FieldValue (not served): sentinels applied when a write commits.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {

    FieldValue() {
    }

    // Returns the new stored value given the current one; DELETE removes the field.
    abstract Object apply(Object current);

    static final Object DELETE = new Object();

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                return DELETE;
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                // Resolves to the device's clock at the moment the write commits, whereas
                // Firestore fills in the server's time.
                return com.google.firebase.Timestamp.now();
            }
        };
    }

    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                if (current instanceof Double) {
                    return (Double) current + l;
                }
                long base = current instanceof Long ? (Long) current : 0L;
                return base + l;
            }
        };
    }

    public static FieldValue increment(double l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                double base = current instanceof Number ? ((Number) current).doubleValue() : 0D;
                return base + l;
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        final List<Object> values = Values.encodeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = current instanceof List ? Values.copyList((List<?>) current) : new java.util.ArrayList<>();
                for (Object value : values) {
                    if (!result.contains(value)) {
                        result.add(value);
                    }
                }
                return result;
            }
        };
    }

    public static FieldValue arrayRemove(Object... elements) {
        final List<Object> values = Values.encodeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = current instanceof List ? Values.copyList((List<?>) current) : new java.util.ArrayList<>();
                result.removeAll(values);
                return result;
            }
        };
    }
}
