// Stand-in for Realm's generated proxy of app.data.model.RunActivity (stored as "ROPicture"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

/**
 * In this stub, l7, m7 and n7 hand each call to ProxySupport and ignore the column info, the cache
 * and the flags. Realm's generated proxies use the cache so an object reached twice maps to a
 * single copy.
 */
public class t1_2 extends app.data.model.RunActivity implements RealmObjectProxy {
    public static final OsObjectSchemaInfo m = new OsObjectSchemaInfo("ROPicture", "uuid",
            "uuid", "id",
            "isSync", "dirty",
            "isDeleted", "favorite",
            "latitude", "trackDistance",
            "longitude", "averageSpeed",
            "ts", "startTime",
            "type", "duration",
            "activityUUID", "sport",
            "cloudPath", "title",
            "localPath", "notes");

    /** The columns of "ROPicture". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROPicture");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.RunActivity l7(Realm realm, a_2 columnInfo, app.data.model.RunActivity object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.RunActivity m7(app.data.model.RunActivity realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long n7(Realm realm, app.data.model.RunActivity object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
