// Stand-in for Realm's generated proxy of app.data.model.UserAccount (stored as "ROFriend"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class n1_2 extends app.data.model.UserAccount implements RealmObjectProxy {
    public static final OsObjectSchemaInfo g = new OsObjectSchemaInfo("ROFriend", "id",
            "id", "username",
            "profilePictureURL", "token",
            "friendStatus", "lastSyncTime");

    /** The columns of "ROFriend". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROFriend");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.UserAccount d7(Realm realm, a_2 columnInfo, app.data.model.UserAccount object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.UserAccount e7(app.data.model.UserAccount realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long f7(Realm realm, app.data.model.UserAccount object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
