// Stand-in for Realm's generated proxy of app.data.model.Album (stored as "RORoute"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class d2 extends app.data.model.Album implements RealmObjectProxy {
    public static final OsObjectSchemaInfo t = new OsObjectSchemaInfo("RORoute", "uuid",
            "uuid", "id",
            "name", "description",
            "syncId", "externalId",
            "isSync", "synced",
            "isDeleted", "deleted",
            "isTemporarySave", "active",
            "isArchived", "shared",
            "createdTimestamp", "createdAt",
            "editedTimestamp", "updatedAt",
            "deletedTimestamp", "syncedAt",
            "distance", "rating",
            "privacy", "trackCount",
            "parentUUID", "coverUrl",
            "roundTripCount", "durationSeconds",
            "locations", "tracks",
            "estimatedDocSize", "lastOpened");

    /** The columns of "RORoute". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "RORoute");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.Album e7(Realm realm, a_2 columnInfo, app.data.model.Album object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    /**
     * This stub ignores the cache; Realm's generated createDetachedCopy uses it so that an object
     * reached twice within the depth limit yields one shared detached copy.
     */
    public static app.data.model.Album f7(app.data.model.Album realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long g7(Realm realm, app.data.model.Album object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
