// Stand-in for Realm (native core can't load on a JVM): called after a commit that changed the watched data.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
