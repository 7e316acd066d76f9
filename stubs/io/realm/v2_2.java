// Stand-in for Realm's generated proxy of app.data.model.Card (stored as "ROSubscriptionPurchase"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class v2_2 extends app.data.model.Card implements RealmObjectProxy {
    public static final OsObjectSchemaInfo l = new OsObjectSchemaInfo("ROSubscriptionPurchase", "uuid");

    /** The columns of "ROSubscriptionPurchase". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROSubscriptionPurchase");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.Card d7(Realm realm, a_2 columnInfo, app.data.model.Card object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.Card e7(app.data.model.Card realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long f7(Realm realm, app.data.model.Card object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
