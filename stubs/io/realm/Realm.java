// Stand-in for Realm (native core can't load on a JVM): a handle on an in-memory store shared by every
// Realm opened with the same configuration in this process.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm extends BaseRealm {
    private final RealmSchema schema;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        this.schema = new RealmSchema(this);
    }

    public static synchronized void init(Context context) {
        // Each new Application (a new test) brings its own files folder, so the latest context wins.
        BaseRealm.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Realm realm = new Realm(configuration);
        RealmStore store = realm.store;
        synchronized (store) {
            // Here a schema version lower than the one already in use is accepted silently, and a
            // higher one with no migration simply replaces it; Realm throws in both cases, the
            // latter as a RealmMigrationNeededException.
            if (store.schemaVersion < 0) {
                store.schemaVersion = configuration.getSchemaVersion();
            } else if (store.schemaVersion < configuration.getSchemaVersion()) {
                if (configuration.getMigration() != null) {
                    configuration.getMigration().migrate(new DynamicRealm(configuration), store.schemaVersion, configuration.getSchemaVersion());
                }
                store.schemaVersion = configuration.getSchemaVersion();
            }
        }
        return realm;
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration.getPath());
    }

    public RealmSchema getSchema() {
        return schema;
    }

    void checkSchema(Class<?> modelClass) {
        if (!configuration.getRealmObjectClasses().contains(modelClass)) {
            throw new RealmException(modelClass + " is not part of the schema for this Realm.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The import flags are ignored here; in Realm, CHECK_SAME_VALUES_BEFORE_SET leaves fields
     * whose value is unchanged untouched, so they raise no change notification.
     */
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkNotNull(object);
        checkIfValid();
        store.checkInTransaction();
        return store.copy(this, object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        List<E> result = new ArrayList<>();
        IdentityHashMap<Object, Object> cache = new IdentityHashMap<>();
        checkIfValid();
        store.checkInTransaction();
        for (E object : objects) {
            checkNotNull(object);
            result.add(store.copy(this, object, false, cache));
        }
        return result;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkNotNull(object);
        checkIfValid();
        store.checkInTransaction();
        return store.copy(this, object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        List<E> result = new ArrayList<>();
        IdentityHashMap<Object, Object> cache = new IdentityHashMap<>();
        checkIfValid();
        store.checkInTransaction();
        for (E object : objects) {
            checkNotNull(object);
            result.add(store.copy(this, object, true, cache));
        }
        return result;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealm(object);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealmOrUpdate(object);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    /**
     * A negative maxDepth is not rejected here, while Realm throws an IllegalArgumentException for
     * it.
     */
    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        checkIfValid();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return Detach.copy(object, maxDepth);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        return copyFromRealm(objects, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects, int maxDepth) {
        checkIfValid();
        List<E> result = new ArrayList<>();
        IdentityHashMap<Object, Object> cache = new IdentityHashMap<>();
        // Items are copied here without the managed and valid check of the single-object overload,
        // while Realm applies that check to every item.
        for (E object : objects) {
            result.add(Detach.copy(object, maxDepth, cache));
        }
        return result;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        checkSchema(clazz);
        store.clear(clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        checkIfValid();
        store.realmListeners.add(new RealmStore.Listener(this, listener, this));
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        store.realmListeners.removeIf(l -> l.owner == this && l.listener == listener);
    }

    public void removeAllChangeListeners() {
        store.realmListeners.removeIf(l -> l.owner == this);
    }

    // Short names under which the app's code calls the same members.
    public <E extends RealmModel> E I(E object) {
        return copyFromRealm(object);
    }

    public <E extends RealmModel> List<E> Q(Iterable<E> objects) {
        return copyFromRealm(objects);
    }

    public <E extends RealmModel> E W(E object) {
        return copyToRealm(object);
    }

    public <E extends RealmModel> E a0(E object) {
        return copyToRealmOrUpdate(object);
    }

    public void w0(RealmModel object) {
        insertOrUpdate(object);
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    // Short names under which the app's code calls the same members.
    public RealmSchema y() {
        return getSchema();
    }
}
