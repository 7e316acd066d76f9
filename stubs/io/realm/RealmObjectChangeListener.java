// Stand-in for Realm (native core can't load on a JVM): called after a commit that changed one object.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
