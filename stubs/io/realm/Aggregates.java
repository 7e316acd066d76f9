// Stand-in for Realm (native core can't load on a JVM): max/min/sum/average over query results.
package io.realm;

import java.util.Collection;
import java.util.Date;

final class Aggregates {
    private Aggregates() {
    }

    private static boolean integral(ClassSchema.Accessor f) {
        Class<?> t = f.type();
        return t == long.class || t == int.class || t == short.class || t == byte.class
                || t == Long.class || t == Integer.class || t == Short.class || t == Byte.class;
    }

    static Object extreme(RealmQuery<?> q, Collection<?> objects, String fieldName, boolean max) {
        q.fieldOf(fieldName);
        Object best = null;
        for (Object o : objects) {
            Object v = q.fieldOf(fieldName).get(o);
            if (v != null && (best == null || (max ? RealmQuery.compare(v, best) > 0 : RealmQuery.compare(v, best) < 0))) {
                best = v;
            }
        }
        return best;
    }

    static Number max(RealmQuery<?> q, Collection<?> objects, String fieldName) {
        return number(q.fieldOf(fieldName), extreme(q, objects, fieldName, true));
    }

    static Number min(RealmQuery<?> q, Collection<?> objects, String fieldName) {
        return number(q.fieldOf(fieldName), extreme(q, objects, fieldName, false));
    }

    private static Number number(ClassSchema.Accessor f, Object v) {
        if (v == null) {
            return null;
        }
        // A Date field yields its epoch milliseconds here, unlike Realm, whose max and min throw
        // IllegalArgumentException for a field that is not a number type and leave dates to
        // maximumDate and minimumDate.
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        Number n = (Number) v;
        return integral(f) ? (Number) n.longValue() : (Number) n.doubleValue();
    }

    static Number sum(RealmQuery<?> q, Collection<?> objects, String fieldName) {
        ClassSchema.Accessor f = q.fieldOf(fieldName);
        long longSum = 0;
        double doubleSum = 0;
        for (Object o : objects) {
            Object v = f.get(o);
            if (v instanceof Number) {
                longSum += ((Number) v).longValue();
                doubleSum += ((Number) v).doubleValue();
            }
        }
        return integral(f) ? (Number) longSum : (Number) doubleSum;
    }

    static double average(RealmQuery<?> q, Collection<?> objects, String fieldName) {
        ClassSchema.Accessor f = q.fieldOf(fieldName);
        double total = 0;
        int count = 0;
        for (Object o : objects) {
            Object v = f.get(o);
            if (v instanceof Number) {
                total += ((Number) v).doubleValue();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }
}
