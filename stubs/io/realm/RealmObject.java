// Stand-in for Realm (native core can't load on a JVM): base of the model classes; a stored (managed)
// object belongs to an in-memory store, an unmanaged one is a plain Java object.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    transient boolean realm$valid = true;
    transient BaseRealm realm$realm;

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final boolean isValid() {
        return realm$valid;
    }

    /** Objects of the in-memory store are always loaded; true while the object is valid. */
    public final boolean load() {
        return realm$valid;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!realm$valid) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.delete(Collections.singletonList(this));
    }

    public Realm getRealm() {
        // An unmanaged object returns whatever Realm was set in realm$realm here, while Realm
        // returns null for any unmanaged object.
        BaseRealm realm = realm$store == null ? realm$realm : realm$store.live(realm$realm);
        return realm instanceof Realm ? (Realm) realm : null;
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        addListener(this, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addListener(this, listener);
    }

    public final void removeChangeListener(RealmObjectChangeListener<?> listener) {
        removeListener(this, listener);
    }

    public final void removeChangeListener(RealmChangeListener<?> listener) {
        removeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        removeAllChangeListeners(this);
    }

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static boolean isValid(RealmModel object) {
        return object != null && (!(object instanceof RealmObject) || ((RealmObject) object).isValid());
    }

    public static void deleteFromRealm(RealmModel object) {
        ((RealmObject) object).deleteFromRealm();
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static void removeAllChangeListeners(RealmModel object) {
        RealmObject o = managed(object);
        o.realm$store.objectListeners.removeIf(l -> l.target == o);
    }

    private static void addListener(RealmModel object, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmObject o = managed(object);
        o.realm$store.objectListeners.add(new RealmStore.Listener(o, listener, o.realm$realm));
    }

    private static void removeListener(RealmModel object, Object listener) {
        // A null listener is not rejected here, while Realm's removeChangeListener throws an
        // IllegalArgumentException for it.
        RealmObject o = managed(object);
        o.realm$store.objectListeners.removeIf(l -> l.target == o && l.listener == listener);
    }

    private static RealmObject managed(RealmModel object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).realm$store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm support change listeners.");
        }
        return (RealmObject) object;
    }

    // Short names under which the app's code calls the same members.
    public void Z6() {
        deleteFromRealm();
    }

    public static void Z6(RealmModel object) {
        deleteFromRealm(object);
    }
}
