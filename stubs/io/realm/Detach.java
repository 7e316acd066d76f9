// Stand-in for Realm (native core can't load on a JVM): unmanaged deep copies of stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.List;

final class Detach {
    private Detach() {
    }

    static <E extends RealmModel> E copy(E object, int maxDepth) {
        return copy(object, maxDepth, new IdentityHashMap<>());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E extends RealmModel> E copy(E object, int maxDepth, IdentityHashMap<Object, Object> cache) {
        if (object == null) {
            return null;
        }
        Object cached = cache.get(object);
        if (cached != null) {
            return (E) cached;
        }
        ClassSchema schema = ClassSchema.of(object.getClass());
        E copy = schema.newInstance(null, false);
        cache.put(object, copy);
        for (Field f : schema.fields) {
            Object value = ClassSchema.get(f, object);
            if (value instanceof RealmModel) {
                value = maxDepth > 0 ? copy((RealmModel) value, maxDepth - 1, cache) : null;
            } else if (value instanceof List) {
                RealmList list = new RealmList();
                for (Object item : (List) value) {
                    if (item instanceof RealmModel) {
                        // At depth zero a list of model objects comes out as an empty list here,
                        // while Realm's own detached copy sets such a list field to null.
                        if (maxDepth > 0) {
                            list.add(copy((RealmModel) item, maxDepth - 1, cache));
                        }
                    } else {
                        list.add(item);
                    }
                }
                value = list;
            }
            ClassSchema.set(f, copy, value);
        }
        return copy;
    }
}
