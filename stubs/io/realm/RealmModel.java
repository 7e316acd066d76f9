// Stand-in for Realm (native core can't load on a JVM): marker for stored model classes.
package io.realm;

public interface RealmModel {
}
