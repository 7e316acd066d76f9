// Stand-in for Realm (native core can't load on a JVM): what every generated proxy class does, done once
// on the in-memory store.
package io.realm;

import java.util.IdentityHashMap;

final class ProxySupport {
    private ProxySupport() {
    }

    static <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update) {
        return realm.store.copy(realm, object, update, new IdentityHashMap<>());
    }

    static <E extends RealmModel> E createDetachedCopy(E object, int currentDepth, int maxDepth) {
        if (currentDepth > maxDepth || object == null) {
            return null;
        }
        return Detach.copy(object, maxDepth - currentDepth);
    }

    static long insert(Realm realm, RealmModel object) {
        RealmModel stored = copyOrUpdate(realm, object, false);
        return realm.store.table(ClassSchema.of(stored.getClass()).modelClass).indexOf(stored);
    }

    static void injectObjectContext(RealmObject proxy) {
        BaseRealm realm = BaseRealm.objectContext.get().getRealm();
        if (realm != null) {
            proxy.realm$realm = realm;
        }
    }
}
