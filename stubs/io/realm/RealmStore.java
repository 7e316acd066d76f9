// Stand-in for Realm (native core can't load on a JVM): the in-memory data of one Realm file - tables of
// model objects, the write lock, transaction snapshots (for rollback and change sets) and listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final String path;
    long schemaVersion;
    private final Map<Class<?>, ArrayList<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> pkIndex = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile long version;
    private IdentityHashMap<RealmObject, Object[]> snapshot;
    private IdentityHashMap<RealmObject, Object[]> getterSnapshot;
    private Map<Class<?>, ArrayList<RealmObject>> snapshotTables;

    final List<Listener> realmListeners = new CopyOnWriteArrayList<>();
    final List<Listener> objectListeners = new CopyOnWriteArrayList<>();
    final List<Listener> resultsListeners = new CopyOnWriteArrayList<>();
    /** The instances open on this store, oldest first. */
    final List<BaseRealm> openRealms = new CopyOnWriteArrayList<>();

    /** A registered listener and the looper it is called on (called in place where there is none). */
    static final class Listener {
        final Object target;
        final Object listener;
        final Handler handler;
        final BaseRealm owner;
        List<RealmObject> lastResults;

        Listener(Object target, Object listener, BaseRealm owner) {
            this.target = target;
            this.listener = listener;
            this.owner = owner;
            Looper looper = Looper.myLooper();
            this.handler = looper != null ? new Handler(looper) : null;
        }

        void post(Runnable r) {
            if (handler != null) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    }

    private RealmStore(String path) {
        this.path = path;
    }

    static RealmStore open(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(path);
                store.schemaVersion = -1;
                STORES.put(path, store);
            }
            return store;
        }
    }

    static boolean delete(String path) {
        synchronized (STORES) {
            return STORES.remove(path) != null;
        }
    }

    long version() {
        return version;
    }

    /** The instance that serves an object or list bound to {@code bound}: that one while open, else the newest open one. */
    BaseRealm live(BaseRealm bound) {
        if ((bound == null || bound.isClosed()) && !openRealms.isEmpty()) {
            return openRealms.get(openRealms.size() - 1);
        }
        return bound;
    }

    /** An object read through an open instance belongs to that instance, and so do its lists. */
    @SuppressWarnings("rawtypes")
    static void bind(RealmObject o, BaseRealm realm) {
        o.realm$realm = realm;
        for (Field f : ClassSchema.of(o.getClass()).fields) {
            Object value = ClassSchema.get(f, o);
            if (value instanceof RealmList && ((RealmList) value).store != null) {
                ((RealmList) value).realm = realm;
            }
        }
    }

    // ---- reading ----

    synchronized List<RealmObject> table(Class<?> modelClass) {
        ArrayList<RealmObject> t = tables.get(modelClass);
        return t == null ? new ArrayList<>() : new ArrayList<>(t);
    }

    synchronized Set<Class<?>> classes() {
        return new java.util.LinkedHashSet<>(tables.keySet());
    }

    synchronized RealmObject findByPrimaryKey(ClassSchema schema, Object key) {
        // A null key never matches here and is never indexed, so copy stores any number of objects
        // whose primary key is null. Realm instead keeps a null primary key unique too and throws
        // RealmPrimaryKeyConstraintException for a second one.
        if (schema.primaryKey == null || key == null) {
            return null;
        }
        Map<Object, RealmObject> index = pkIndex.get(schema.modelClass);
        RealmObject hit = index == null ? null : index.get(key);
        if (hit != null && hit.realm$valid && Objects.equals(schema.primaryKeyOf(hit), key)) {
            return hit;
        }
        ArrayList<RealmObject> t = tables.get(schema.modelClass);
        if (t != null) {
            for (RealmObject o : t) {
                if (Objects.equals(schema.primaryKeyOf(o), key)) {
                    pkIndex.computeIfAbsent(schema.modelClass, k -> new HashMap<>()).put(key, o);
                    return o;
                }
            }
        }
        return null;
    }

    // ---- transactions ----

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        writeLock.lock();
        if (writeLock.getHoldCount() == 1) {
            synchronized (this) {
                snapshot = new IdentityHashMap<>();
                snapshotTables = new LinkedHashMap<>();
                for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : tables.entrySet()) {
                    snapshotTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                    for (RealmObject o : e.getValue()) {
                        snapshot.put(o, values(o));
                    }
                }
                getterSnapshot = new IdentityHashMap<>();
                for (Listener l : objectListeners) {
                    RealmObject o = (RealmObject) l.target;
                    if (!getterSnapshot.containsKey(o)) {
                        getterSnapshot.put(o, getterValues(o));
                    }
                }
            }
        }
    }

    void commit(Realm realm) {
        checkInTransaction();
        if (writeLock.getHoldCount() > 1) {
            writeLock.unlock();
            return;
        }
        Map<RealmObject, List<String>> changed = new IdentityHashMap<>();
        Set<RealmObject> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            synchronized (this) {
                List<RealmObject> current = new ArrayList<>();
                for (ArrayList<RealmObject> t : tables.values()) {
                    current.addAll(t);
                }
                for (RealmObject o : current) {
                    Object[] before = snapshot.get(o);
                    ClassSchema schema = ClassSchema.of(o.getClass());
                    Object[] now = values(o);
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < schema.fields.length; i++) {
                        if (before == null || !sameValue(before[i], now[i])) {
                            names.add(schema.propertyNames[i]);
                            adopt(realm, o, schema.fields[i]);
                        }
                    }
                    Object[] gettersBefore = getterSnapshot.get(o);
                    if (gettersBefore != null && !names.isEmpty()) {
                        Object[] gettersNow = getterValues(o);
                        List<java.lang.reflect.Method> getters = schema.simpleGetters();
                        for (int i = 0; i < gettersNow.length; i++) {
                            if (!sameItem(gettersBefore[i], gettersNow[i])) {
                                for (String n : ClassSchema.getterPropertyNames(getters.get(i))) {
                                    if (!names.contains(n)) {
                                        names.add(n);
                                    }
                                }
                            }
                        }
                    }
                    if (before != null && !names.isEmpty()) {
                        changed.put(o, names);
                    } else if (before == null) {
                        changed.put(o, Collections.emptyList());
                    }
                }
                for (ArrayList<RealmObject> t : snapshotTables.values()) {
                    for (RealmObject o : t) {
                        if (!o.realm$valid) {
                            deleted.add(o);
                        }
                    }
                }
                snapshot = null;
                getterSnapshot = null;
                snapshotTables = null;
                version++;
            }
        } finally {
            writeLock.unlock();
        }
        if (!changed.isEmpty() || !deleted.isEmpty()) {
            notifyListeners(changed, deleted);
        }
    }

    void cancel() {
        checkInTransaction();
        if (writeLock.getHoldCount() > 1) {
            writeLock.unlock();
            return;
        }
        try {
            synchronized (this) {
                for (ArrayList<RealmObject> t : tables.values()) {
                    for (RealmObject o : t) {
                        if (!snapshot.containsKey(o)) {
                            o.realm$valid = false;
                        }
                    }
                }
                tables.clear();
                pkIndex.clear();
                for (Map.Entry<Class<?>, ArrayList<RealmObject>> e : snapshotTables.entrySet()) {
                    tables.put(e.getKey(), e.getValue());
                }
                for (Map.Entry<RealmObject, Object[]> e : snapshot.entrySet()) {
                    RealmObject o = e.getKey();
                    ClassSchema schema = ClassSchema.of(o.getClass());
                    Object[] v = e.getValue();
                    for (int i = 0; i < schema.fields.length; i++) {
                        Object value = v[i];
                        if (value instanceof ListSnapshot) {
                            ListSnapshot ls = (ListSnapshot) value;
                            ls.list.clear();
                            ls.list.addAll(ls.items);
                            value = ls.list;
                        }
                        ClassSchema.set(schema.fields[i], o, value);
                    }
                    o.realm$valid = true;
                }
                snapshot = null;
                getterSnapshot = null;
                snapshotTables = null;
                version++;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /** A list field's value at the start of a transaction: the list itself and its items then. */
    private static final class ListSnapshot {
        final List<Object> list;
        final List<Object> items;

        @SuppressWarnings("unchecked")
        ListSnapshot(List<?> list) {
            this.list = (List<Object>) list;
            this.items = new ArrayList<>(list);
        }
    }

    private static Object[] values(RealmObject o) {
        ClassSchema schema = ClassSchema.of(o.getClass());
        Object[] v = new Object[schema.fields.length];
        for (int i = 0; i < v.length; i++) {
            Object value = ClassSchema.get(schema.fields[i], o);
            v[i] = value instanceof List ? new ListSnapshot((List<?>) value) : value;
        }
        return v;
    }

    private static Object[] getterValues(RealmObject o) {
        List<java.lang.reflect.Method> getters = ClassSchema.of(o.getClass()).simpleGetters();
        Object[] v = new Object[getters.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ClassSchema.invokeQuietly(getters.get(i), o);
        }
        return v;
    }

    private static boolean sameValue(Object before, Object now) {
        if (before instanceof ListSnapshot) {
            ListSnapshot ls = (ListSnapshot) before;
            if (ls.list != now) {
                return false;
            }
            List<?> list = (List<?>) now;
            if (list.size() != ls.items.size()) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                if (!sameItem(ls.items.get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return sameItem(before, now);
    }

    private static boolean sameItem(Object a, Object b) {
        if (a instanceof RealmModel || b instanceof RealmModel) {
            return a == b;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return Objects.equals(a, b);
    }

    /** Objects set on a stored object's field during a transaction are stored too, as a proxy setter would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void adopt(Realm realm, RealmObject owner, Field field) {
        Object value = ClassSchema.get(field, owner);
        if (value instanceof RealmObject && !((RealmObject) value).isManaged()) {
            ClassSchema.set(field, owner, copy(realm, (RealmModel) value, true, new IdentityHashMap<>()));
        } else if (value instanceof List) {
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (item instanceof RealmObject && !((RealmObject) item).isManaged()) {
                    list.set(i, copy(realm, (RealmModel) item, true, new IdentityHashMap<>()));
                }
            }
            if (list instanceof RealmList) {
                ((RealmList) list).store = this;
                ((RealmList) list).realm = realm;
                ((RealmList) list).elementClass = elementClass(field);
            }
        } else if (value == null && RealmList.class.isAssignableFrom(field.getType())) {
            // As in Realm, a stored object's list set to null is emptied; it never reads as null.
            RealmList list = new RealmList();
            list.store = this;
            list.realm = realm;
            list.elementClass = elementClass(field);
            ClassSchema.set(field, owner, list);
        }
    }

    // ---- writing ----

    /** Stores an object (and every object it links to) and returns the stored copy. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    <E extends RealmModel> E copy(Realm realm, E object, boolean update, IdentityHashMap<Object, Object> cache) {
        checkInTransaction();
        if (object instanceof RealmObject && ((RealmObject) object).realm$store == this) {
            return object;
        }
        Object cached = cache.get(object);
        if (cached != null) {
            return (E) cached;
        }
        ClassSchema schema = ClassSchema.of(object.getClass());
        if (realm != null) {
            realm.checkSchema(schema.modelClass);
        }
        RealmObject target = null;
        Object key = schema.primaryKeyOf(object);
        if (schema.primaryKey != null) {
            target = findByPrimaryKey(schema, key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        }
        boolean created = false;
        if (target == null) {
            target = (RealmObject) schema.newInstance(realm, true);
            target.realm$realm = realm;
            created = true;
        }
        cache.put(object, target);
        for (Field f : schema.fields) {
            Object value = ClassSchema.get(f, object);
            if (value instanceof RealmModel) {
                value = copy(realm, (RealmModel) value, update, cache);
            } else if (value instanceof List) {
                RealmList list = new RealmList();
                for (Object item : (List) value) {
                    list.add(item instanceof RealmModel ? copy(realm, (RealmModel) item, update, cache) : item);
                }
                list.store = this;
                list.realm = realm;
                list.elementClass = elementClass(f);
                value = list;
            }
            ClassSchema.set(f, target, value);
        }
        if (created) {
            add(schema, target);
        }
        return (E) target;
    }

    static Class<?> elementClass(Field f) {
        java.lang.reflect.Type t = f.getGenericType();
        if (t instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type[] args = ((java.lang.reflect.ParameterizedType) t).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    synchronized void add(ClassSchema schema, RealmObject target) {
        target.realm$store = this;
        target.realm$valid = true;
        tables.computeIfAbsent(schema.modelClass, k -> new ArrayList<>()).add(target);
        Object key = schema.primaryKeyOf(target);
        if (key != null) {
            pkIndex.computeIfAbsent(schema.modelClass, k -> new HashMap<>()).put(key, target);
        }
        version++;
    }

    /** Deletes the objects and removes every link to them. */
    @SuppressWarnings("rawtypes")
    synchronized void delete(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmModel m : objects) {
            if (m instanceof RealmObject && ((RealmObject) m).realm$store == this && ((RealmObject) m).realm$valid) {
                gone.add(m);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (Object o : gone) {
            RealmObject ro = (RealmObject) o;
            ClassSchema schema = ClassSchema.of(ro.getClass());
            ArrayList<RealmObject> t = tables.get(schema.modelClass);
            if (t != null) {
                t.removeIf(x -> x == ro);
            }
            Map<Object, RealmObject> index = pkIndex.get(schema.modelClass);
            if (index != null) {
                index.values().removeIf(x -> x == ro);
            }
            ro.realm$valid = false;
        }
        for (ArrayList<RealmObject> t : tables.values()) {
            for (RealmObject o : t) {
                ClassSchema schema = ClassSchema.of(o.getClass());
                for (Field f : schema.fields) {
                    Object value = ClassSchema.get(f, o);
                    if (value != null && gone.contains(value)) {
                        ClassSchema.set(f, o, null);
                    } else if (value instanceof List) {
                        ((List) value).removeIf(gone::contains);
                    }
                }
            }
        }
        version++;
    }

    synchronized void clear(Class<?> modelClass) {
        delete(table(modelClass));
    }

    // ---- listeners ----

    private void notifyListeners(Map<RealmObject, List<String>> changed, Set<RealmObject> deleted) {
        for (Listener l : objectListeners) {
            RealmObject target = (RealmObject) l.target;
            boolean isDeleted = deleted.contains(target);
            List<String> names = changed.get(target);
            if (isDeleted || (names != null && !names.isEmpty())) {
                ChangeSet set = new ChangeSet(isDeleted, isDeleted ? new String[0] : names.toArray(new String[0]));
                l.post(() -> deliverObject(l, target, set));
            }
        }
        for (Listener l : resultsListeners) {
            RealmResults<?> results = (RealmResults<?>) l.target;
            l.post(() -> {
                if (l.owner != null && l.owner.isClosed()) {
                    return;
                }
                List<RealmObject> now = results.currentObjects();
                boolean differs = l.lastResults == null || now.size() != l.lastResults.size();
                for (int i = 0; !differs && i < now.size(); i++) {
                    differs = now.get(i) != l.lastResults.get(i) || changed.containsKey(now.get(i));
                }
                if (differs) {
                    l.lastResults = now;
                    results.deliver(l.listener);
                }
            });
        }
        for (Listener l : realmListeners) {
            l.post(() -> {
                if (!l.owner.isClosed() && realmListeners.contains(l)) {
                    ((RealmChangeListener<BaseRealm>) l.listener).onChange(l.owner);
                }
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverObject(Listener l, RealmObject target, ChangeSet set) {
        if (!objectListeners.contains(l)) {
            return;
        }
        if (l.listener instanceof RealmObjectChangeListener) {
            ((RealmObjectChangeListener) l.listener).onChange(target, set);
        } else {
            ((RealmChangeListener) l.listener).onChange(target);
        }
    }

    /** The fields that one commit changed on one object. */
    static final class ChangeSet implements ObjectChangeSet {
        private final boolean deleted;
        private final String[] fields;

        ChangeSet(boolean deleted, String[] fields) {
            this.deleted = deleted;
            this.fields = fields;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public String[] getChangedFields() {
            return fields.clone();
        }

        @Override
        public boolean isFieldChanged(String fieldName) {
            return Arrays.asList(fields).contains(fieldName);
        }
    }
}
