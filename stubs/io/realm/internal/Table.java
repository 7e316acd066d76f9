// Stand-in for Realm (native core can't load on a JVM): one class's table in the in-memory store.
package io.realm.internal;

public interface Table {
    String getClassName();

    long size();

    /** Deletes every object of the class; only inside a write transaction. */
    void clear();

    // Short name under which the app's code calls the same member.
    default void d() {
        clear();
    }
}
