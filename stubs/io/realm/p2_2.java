// Stand-in for Realm's generated proxy of app.data.model.WorkoutSession (stored as "RORunActivitySegment"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class p2_2 extends app.data.model.WorkoutSession implements RealmObjectProxy {
    public static final OsObjectSchemaInfo q = new OsObjectSchemaInfo("RORunActivitySegment", null);

    /** The columns of "RORunActivitySegment". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "RORunActivitySegment");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.WorkoutSession e7(Realm realm, a_2 columnInfo, app.data.model.WorkoutSession object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.WorkoutSession f7(app.data.model.WorkoutSession realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long g7(Realm realm, app.data.model.WorkoutSession object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
