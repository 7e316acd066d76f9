// Stand-in for Realm (native core can't load on a JVM): marks a managed (stored) copy of a model.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends ok.j_2 {
    void realm$injectObjectContext();

    /** One entry of the cache used while making a detached copy. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
