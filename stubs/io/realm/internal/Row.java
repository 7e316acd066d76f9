// Stand-in for Realm (native core can't load on a JVM): a stored row; the in-memory store keeps the
// model objects themselves, so a row only names its object.
package io.realm.internal;

public interface Row {
    Object getObject();
}
