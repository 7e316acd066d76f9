// Stand-in for Realm's generated proxy of app.data.model.Post (stored as "ROTraining"): a stored copy of the model,
// with the stored property names that differ from the Java field names.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

public class b3_2 extends app.data.model.Post implements RealmObjectProxy {
    public static final OsObjectSchemaInfo u = new OsObjectSchemaInfo("ROTraining", "uuid",
            "uuid", "title",
            "syncId", "body",
            "type", "modifiedAt",
            "name", "tagline",
            "isDeleted", "published",
            "createdTimestamp", "viewCount",
            "editedTimestamp", "likeCount",
            "deletedTimestamp", "shareCount",
            "isSync", "pinned",
            "isArchived", "muted",
            "isPlanTraining", "draft",
            "parentUUID", "caption",
            "objective", "sortKey",
            "privacy", "duration",
            "version", "expiresAt",
            "estimatedDocSize", "weight",
            "serieList", "comments");

    /** The columns of "ROTraining". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "ROTraining");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    /**
     * This stub ignores columnInfo, cache and flags; Realm's generated copyOrUpdate first checks
     * the cache, so an object already copied in the same call is returned instead of being copied
     * again.
     */
    public static app.data.model.Post d7(Realm realm, a_2 columnInfo, app.data.model.Post object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.Post e7(app.data.model.Post realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long f7(Realm realm, app.data.model.Post object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
