// Stand-in for Realm's generated proxy of app.data.model.SyncRecord (stored as "RORunActivity"): a stored copy of the model,
// with the stored property names that differ from the Java field names (as app.sync.SyncTask reads them).
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;
import java.util.Set;

/**
 * In this stub, h8, i8 and j8 hand each call to ProxySupport and drop the columnInfo, cache and
 * flags arguments. Realm's generated proxies check and fill the cache, so an object met twice,
 * even through a cycle of links, is copied, detached or inserted only once.
 */
public class l2_2 extends app.data.model.SyncRecord implements RealmObjectProxy {
    public static final OsObjectSchemaInfo n0 = new OsObjectSchemaInfo("RORunActivity", "uuid",
            "uuid", "identifier",
            "syncId", "token",
            "isSync", "enabled",
            "isCloudStorageSync", "visible",
            "isDeleted", "archived",
            "createdTimestamp", "createdAt",
            "createdAppVersionCode", "endTime",
            "createdDeviceBrand", "path",
            "createdDeviceModel", "label",
            "editedTimestamp", "modifiedAt",
            "deletedTimestamp", "expiresAt",
            "startTimestamp", "sequence",
            "endTimestamp", "rank",
            "finalChronoTime", "duration",
            "pauseTime", "size",
            "finalDistance", "weight",
            "finalAvgSpeed", "ratio",
            "avgHR", "parentRef",
            "stepsCount", "groupId",
            "finalCumulativeElevationGain", "minValue",
            "cumulativeElevationLoss", "maxValue",
            "netElevationGain", "average",
            "avgElevation", "total",
            "kCalories", "offset",
            "kCaloriesInputType", "limit",
            "isIndoor", "pinned",
            "isManual", "deleted",
            "privacy", "version",
            "privacyMap", "order",
            "importId", "title",
            "fbData", "children",
            "fbDataBackup", "sections",
            "importFromActivityUUID", "location",
            "importFromUserID", "summary",
            "runWithUserIdList", "tags",
            "name", "ownerKey",
            "activityType", "startTime",
            "sentiment", "revision",
            "subSentiment", "baseCount",
            "temperatureC", "lat",
            "feelsLikeTemperatureC", "lng",
            "humidity", "parentId",
            "weather", "retryCount",
            "windSpeed", "score",
            "windBearing", "lastSyncId",
            "importType", "updatedAt",
            "ghostActivityUUID", "description",
            "trainingUUID", "notes",
            "routeUUID", "category",
            "shoesUUID", "status",
            "isMapEdited", "locked",
            "elevationAPIType", "count",
            "notes", "comment",
            "picturesMap", "items",
            "estimatedDocSize", "lastAccess",
            "isTemporarySave", "hidden");

    /** The columns of "RORunActivity". */
    public static final class a_2 extends ColumnInfo {
        public a_2(OsSchemaInfo schemaInfo) {
            super(schemaInfo, "RORunActivity");
        }
    }

    @Override
    public void realm$injectObjectContext() {
        ProxySupport.injectObjectContext(this);
    }

    public static app.data.model.SyncRecord h8(Realm realm, a_2 columnInfo, app.data.model.SyncRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxySupport.copyOrUpdate(realm, object, update);
    }

    public static app.data.model.SyncRecord i8(app.data.model.SyncRecord realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return ProxySupport.createDetachedCopy(realmObject, currentDepth, maxDepth);
    }

    public static long j8(Realm realm, app.data.model.SyncRecord object, Map<RealmModel, Long> cache) {
        return ProxySupport.insert(realm, object);
    }
}
