// Stand-in for Realm's generated proxy of app.data.model.UserProfile (stored as "ROUser"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

/**
 * In this stub, e7, f7 and g7 pass straight to ProxySupport and ignore the column info, the cache
 * and the import flags. Realm's generated proxies use that cache so an object reached twice maps
 * to one copy.
 */
public class j3_2 extends app.data.model.UserProfile implements RealmObjectProxy {
    public static final OsObjectSchemaInfo i0 = new OsObjectSchemaInfo("ROUser", "id",
            "id", "uuid",
            "syncId", "authToken",
            "isSync", "synced",
            "isEmailVerified", "verified",
            "isAdmin", "admin",
            "isLogEnabled", "logEnabled",
            "isFirstInstallSyncDone", "firstInstallSyncDone",
            "height", "heightCm");

    /** The columns of "ROUser". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROUser");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.UserProfile e7(Realm realm, a_2 columnInfo, app.data.model.UserProfile object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.UserProfile f7(app.data.model.UserProfile realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long g7(Realm realm, app.data.model.UserProfile object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
