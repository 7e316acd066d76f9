// Stand-in for Realm (native core can't load on a JVM): a query over the objects of one class (or of a
// list or result set), evaluated in memory against the model objects' fields.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final BaseRealm realm;
    final Class<E> clazz;
    private final ClassSchema schema;
    /** The objects queried when not the whole table: a list or a result set. */
    private final List<?> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private long limit = -1;

    /** Terms joined by AND inside a branch; branches joined by OR. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> branches = new ArrayList<>();
        final boolean negate;

        Group(boolean negate) {
            this.negate = negate;
            branches.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object o) {
            // A branch with no terms counts as a match here, so or() with nothing after it, or
            // with nothing before it, makes the whole group match every object; Realm rejects such
            // a query with a missing side of OR.
            boolean any = false;
            for (List<Predicate<Object>> branch : branches) {
                boolean all = true;
                for (Predicate<Object> p : branch) {
                    if (!p.test(o)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    any = true;
                    break;
                }
            }
            return negate != any;
        }
    }

    public RealmQuery(BaseRealm realm, Class<E> clazz) {
        this(realm, clazz, null);
    }

    RealmQuery(BaseRealm realm, Class<E> clazz, List<?> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.schema = ClassSchema.of(clazz);
        this.source = source;
        groups.push(new Group(false));
        if (source == null && realm instanceof Realm) {
            ((Realm) realm).checkSchema(schema.modelClass);
        }
    }

    private RealmQuery(RealmQuery<E> other) {
        this.realm = other.realm;
        this.clazz = other.clazz;
        this.schema = other.schema;
        this.source = other.source;
        this.groups.push(other.root());
        this.sortFields.addAll(other.sortFields);
        this.sortOrders.addAll(other.sortOrders);
        this.distinctFields.addAll(other.distinctFields);
        this.limit = other.limit;
    }

    private Group root() {
        return groups.peekLast();
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    // ---- conditions ----

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        checkField(fieldName);
        Predicate<Object> p = o -> {
            for (Object v : values(o, fieldName)) {
                if (valueTest.test(v)) {
                    return true;
                }
            }
            return false;
        };
        return addPredicate(p);
    }

    private RealmQuery<E> addPredicate(Predicate<Object> p) {
        if (negateNext) {
            p = p.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> branches = groups.peek().branches;
        branches.get(branches.size() - 1).add(p);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        // No field-name check runs when this condition is added, and the same holds for isNull,
        // isNotNull and distinct. An unknown name surfaces only when the query runs, while Realm
        // rejects it as soon as the condition is added.
        return addPredicate(o -> {
            for (Object v : values(o, fieldName)) {
                if (same(v, value, Case.SENSITIVE)) {
                    return false;
                }
            }
            return true;
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return addPredicate(o -> {
            for (Object v : values(o, fieldName)) {
                if (same(v, value, casing)) {
                    return false;
                }
            }
            return true;
        });
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value, Case.SENSITIVE)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        // Unlike the Object[] overload, a null or empty array is not rejected here. An empty one
        // matches nothing and a null one fails only when the query runs, while Realm throws an
        // IllegalArgumentException for either when the condition is added.
        return add(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value, casing)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        return add(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return addPredicate(o -> {
            List<Object> vs = values(o, fieldName);
            return vs.isEmpty() || vs.contains(null);
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return addPredicate(o -> {
            for (Object v : values(o, fieldName)) {
                if (v != null) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && fold((String) v, casing).startsWith(fold(value, casing)));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without a beginGroup()");
        }
        Group group = groups.pop();
        List<List<Predicate<Object>>> branches = groups.peek().branches;
        branches.get(branches.size() - 1).add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().branches.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    // ---- ordering ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (int i = 0; i < fieldNames.length; i++) {
            sort(fieldNames[i], sortOrders[i]);
        }
        return this;
    }

    public RealmQuery<E> distinct(String fieldName, String... remainingFieldNames) {
        distinctFields.add(fieldName);
        Collections.addAll(distinctFields, remainingFieldNames);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // ---- results ----

    /** The current matches, in order. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        if (groups.size() != 1) {
            throw new IllegalStateException("Missing endGroup()");
        }
        if (realm != null) {
            // A query made through an instance that another thread has closed since runs on an open one, as objects do.
            realm.store.live(realm).checkIfValid();
        }
        List<?> candidates = source != null ? new ArrayList<>(source) : realm.store.table(schema.modelClass);
        Group root = root();
        List<E> out = new ArrayList<>();
        for (Object o : candidates) {
            if (o instanceof RealmObject && !((RealmObject) o).realm$valid) {
                continue;
            }
            if (root.test(o)) {
                out.add((E) o);
            }
        }
        if (!sortFields.isEmpty()) {
            Comparator<Object> cmp = null;
            for (int i = 0; i < sortFields.size(); i++) {
                String f = sortFields.get(i);
                Comparator<Object> c = (a, b) -> compareNullsFirst(first(a, f), first(b, f));
                if (sortOrders.get(i) == Sort.DESCENDING) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            out.sort((Comparator<? super E>) cmp);
        }
        if (!distinctFields.isEmpty()) {
            Set<List<Object>> seen = new HashSet<>();
            List<E> unique = new ArrayList<>();
            for (E e : out) {
                List<Object> key = new ArrayList<>();
                for (String f : distinctFields) {
                    key.add(first(e, f));
                }
                if (seen.add(key)) {
                    unique.add(e);
                }
            }
            out = unique;
        }
        if (limit >= 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, (int) limit));
        }
        if (realm instanceof Realm) {
            for (E e : out) {
                if (e instanceof RealmObject) {
                    RealmStore.bind((RealmObject) e, realm);
                }
            }
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, new RealmQuery<>(this));
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    public Number max(String fieldName) {
        return Aggregates.max(this, evaluate(), fieldName);
    }

    public Number min(String fieldName) {
        return Aggregates.min(this, evaluate(), fieldName);
    }

    public Number sum(String fieldName) {
        return Aggregates.sum(this, evaluate(), fieldName);
    }

    public double average(String fieldName) {
        return Aggregates.average(this, evaluate(), fieldName);
    }

    public Realm getRealm() {
        return realm instanceof Realm ? (Realm) realm : null;
    }

    // ---- field access ----

    ClassSchema.Accessor fieldOf(String fieldName) {
        return schema.accessor(fieldName);
    }

    private void checkField(String fieldName) {
        if (schema != null) {
            // Only the first segment of a dotted path is checked here, for example "owner" in
            // "owner.name". Later segments are resolved only when the query runs, while Realm
            // validates the whole linked path when the condition is added.
            schema.accessor(fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf('.')) : fieldName);
        }
    }

    /** The values at a dotted path; a list on the way gives one value per item. */
    static List<Object> values(Object o, String path) {
        List<Object> out = new ArrayList<>();
        for (Object v : rawValues(o, path)) {
            if (v instanceof List) {
                out.addAll((List<?>) v);
            } else {
                out.add(v);
            }
        }
        return out;
    }

    static List<Object> rawValues(Object o, String path) {
        List<Object> current = new ArrayList<>();
        current.add(o);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) {
                    continue;
                }
                Object value = ClassSchema.of(c.getClass()).accessor(parts[i]).get(c);
                if (i < parts.length - 1) {
                    if (value instanceof List) {
                        next.addAll((List<?>) value);
                    } else if (value != null) {
                        next.add(value);
                    }
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    static Object first(Object o, String path) {
        List<Object> vs = values(o, path);
        return vs.isEmpty() ? null : vs.get(0);
    }


    private static String fold(String s, Case casing) {
        // The lower-casing here covers all Unicode letters, while Realm's Case.INSENSITIVE
        // matching covers only Latin-1 characters.
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    static boolean same(Object v, Object value, Case casing) {
        if (v == null || value == null) {
            return v == value;
        }
        if (v instanceof Number && value instanceof Number) {
            return compare(v, value) == 0;
        }
        if (v instanceof String && value instanceof String && casing == Case.INSENSITIVE) {
            return ((String) v).equalsIgnoreCase((String) value);
        }
        if (v instanceof byte[] && value instanceof byte[]) {
            return Arrays.equals((byte[]) v, (byte[]) value);
        }
        // A value whose type differs from the field's simply fails to match here, and numbers of
        // different types compare by value. Realm rejects a condition whose value type does not
        // fit the field with a type-mismatch IllegalArgumentException.
        return Objects.equals(v, value);
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a + " with " + b);
    }

    // Short names under which the app's code calls the same members.
    public RealmQuery<E> f(String fieldName, Object value) {
        return equalTo(fieldName, value);
    }

    public RealmQuery<E> c(String fieldName, Object value) {
        return equalTo(fieldName, value);
    }

    public RealmQuery<E> e(String fieldName, Object value) {
        return equalTo(fieldName, value);
    }

    public RealmQuery<E> k(String fieldName, Object value) {
        return greaterThanOrEqualTo(fieldName, value);
    }

    public RealmQuery<E> o(String fieldName, Object value) {
        return lessThanOrEqualTo(fieldName, value);
    }

    public RealmQuery<E> a(String fieldName, Object from, Object to) {
        return between(fieldName, from, to);
    }

    public RealmQuery<E> m(String fieldName) {
        return isNotNull(fieldName);
    }

    public RealmQuery<E> b(String fieldName) {
        return distinct(fieldName);
    }

    public RealmQuery<E> p() {
        return or();
    }

    public RealmQuery<E> c(long limit) {
        return limit(limit);
    }

    public RealmResults<E> g() {
        return findAll();
    }

    public E h() {
        return findFirst();
    }

    static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }
}
