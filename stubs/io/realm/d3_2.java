// Stand-in for Realm's generated proxy of app.data.model.Comment (stored as "ROTrainingSerie"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class d3_2 extends app.data.model.Comment implements RealmObjectProxy {
    public static final OsObjectSchemaInfo g = new OsObjectSchemaInfo("ROTrainingSerie", "uuid",
            "uuid", "text",
            "repeat", "votes",
            "segmentList", "replies");

    /** The columns of "ROTrainingSerie". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROTrainingSerie");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.Comment d7(Realm realm, a_2 columnInfo, app.data.model.Comment object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.Comment e7(app.data.model.Comment realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long f7(Realm realm, app.data.model.Comment object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
