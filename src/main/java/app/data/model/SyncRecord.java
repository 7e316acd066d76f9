/*
 * Realm-persisted record whose generically named fields are reached through many accessors with
 * other names, so one stored field often answers several getters and setters: weight is read by
 * getDistance and getTotal, for instance, and setDeleted and setArchived both write archived.
 * Writing through any one alias changes what every other alias on that field reads. The
 * constructor gives each new record two fresh random UUIDs and empty lists, and sets the activity
 * type read by getActivityType to 1. equals compares most of the earlier-declared stored fields
 * one by one, and hashCode uses identifier alone, which keeps the two consistent.
 */
package app.data.model;

import io.realm.RealmObject;
import io.realm.RealmList;
import io.realm.annotations.Ignore;

import java.util.Objects;
import java.util.UUID;

/**
 * What each generic field holds is fixed by the accessors below, so check them before giving a
 * field a new use. The fields from maxHeartRate onward have accessors named after the field.
 */
public class SyncRecord extends RealmObject {
    /**
     * Identity key. The constructor fills it with a random UUID, getUuid, getId and getIdentifier
     * read it, equals compares it first, and hashCode uses nothing else.
     */
    public String identifier;
    public String ownerKey;
    public long startTime;
    public long endTime;
    public long sequence;
    public String label;
    public long rank;
    public String path;
    public long duration;
    public long size;
    public double weight;
    public double ratio;
    public long revision;
    public long baseCount;
    public boolean deleted;
    public boolean pinned;
    public boolean hidden;
    public boolean locked;
    public Long parentRef;
    public long count;
    public Double minValue;
    public Double maxValue;
    public Double average;
    public Double total;
    public Long groupId;
    public long offset;
    public long limit;
    public Double lat;
    public Double lng;
    public Long parentId;
    public long retryCount;
    public Double score;
    public Long lastSyncId;
    public String title;
    public long updatedAt;
    public String summary;
    public String location;
    public String description;
    public String category;
    public String notes;
    public String status;
    /**
     * children and sections hold the same element type. The accessors treat children as the live
     * sessions list and sections as the copy read by getFbDataBackup and getOriginalSessions.
     */
    public RealmList<WorkoutSession> children;
    public RealmList<WorkoutSession> sections;
    public RealmList<RunActivity> items;
    public RealmList<String> tags;
    /**
     * Second random UUID from the constructor, read by getSyncId, getRemoteId and getToken. equals
     * does not compare it, so records that differ only here are equal.
     */
    public String token;
    public boolean enabled;
    public boolean visible;
    public boolean archived;
    public long createdAt;
    public long modifiedAt;
    public long expiresAt;
    public long priority;
    public long version;
    public long order;
    public String comment;
    @Ignore
    public String remark;
    @Ignore
    public String extra;
    public long lastAccess;

    public SyncRecord() {
        // Each construction draws a new random identifier and token, so two freshly built records
        // differ in identifier and therefore are not equal to each other.
        identifier = UUID.randomUUID().toString();
        token = UUID.randomUUID().toString();
        // startTime is the field getActivityType reads, so a new record reports activity type 1
        // instead of the zero default.
        startTime = 1;
        revision = 0;
        // Empty lists instead of null, so getSessions, getPhotos, getTaggedFriends and
        // getFbDataBackup can be iterated on a new record without a null check. splits gets an
        // empty list the same way at its declaration.
        children = new RealmList<>();
        items = new RealmList<>();
        tags = new RealmList<>();
        sections = new RealmList<>();
        // offset and limit back getCalories and getCaloriesSource, so both start at 0.
        offset = 0;
        limit = 0;
        // A new record is neither written to Firestore nor stored as a blob yet: the next sync uploads both.
        enabled = false;
        visible = false;
        // With these defaults a new record reads isDeleted false (archived), isTemporarySave false
        // (hidden), privacy and map privacy 0 (version, order), isManual false (deleted) and
        // isIndoor false (pinned).
        archived = false;
        hidden = false;
        version = 0;
        order = 0;
        deleted = false;
        pinned = false;
    }

    /**
     * groupId is read back by getStepsCount and getSteps, so this overwrites the step count.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * description is read by getGhostActivityUuid, so this replaces that uuid.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * parentId is read by getHumidity; setInitialTrainingValueC writes it too.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * location is read by getImportFromActivityUuid and getImportedFromActivityUUID.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * summary is read by getImportFromUserId and getImportedFromUserID.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * title is read back only by getImportId.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    // The edited timestamp; the import type is kept in updatedAt (setImportType).
    public void setUpdatedAt(long updatedAt) {
        this.modifiedAt = updatedAt;
    }

    /**
     * pinned is read by isIndoor; setIndoor writes the same field.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    // isDeleted is kept in archived; the deleted field holds isManual (setManual).
    public void setDeleted(boolean deleted) {
        this.archived = deleted;
    }

    /**
     * locked is read by isMapEdited.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * ownerKey is read by getName.
     */
    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    /**
     * comment is the field getNotes returns, the same one setNotes writes.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * items is read by getPictures, getPhotos and getActivities; setPhotos, setPictures and
     * setExtraMetrics replace it as well.
     */
    public void setItems(RealmList<RunActivity> items) {
        this.items = items;
    }

    /**
     * version is read by getPrivacy.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * order is read by getPrivacyMap and getMapPrivacy.
     */
    public void setOrder(long order) {
        this.order = order;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * category is read by getRouteUuid and getRouteUUID.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * tags is read by getTaggedFriends, getUserUuids and the three run-with getters.
     */
    public void setTags(RealmList<String> tags) {
        this.tags = tags;
    }

    /**
     * revision is read by getSentiment and getFeeling; the constructor starts it at 0.
     */
    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The String status field is read by getShoesUuid; getStatus returns routeProcessingStatus
     * instead.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * sequence is read by getStartTimestamp and getStartTime.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * baseCount is read by getSubSentiment, getSensations and getFeelingComment.
     */
    public void setBaseCount(long baseCount) {
        this.baseCount = baseCount;
    }

    /**
     * enabled is read by isSync and isSynced.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Overwrites the constructor's random token, which getSyncId and getRemoteId return.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * lat is read by getTemperatureC and getTemperature; setTemperature and
     * setInitialTrainingValueA write it too.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    // The notes text is kept in comment; the notes field holds the training uuid (setTrainingUuid).
    public void setNotes(String notes) {
        this.comment = notes;
    }

    /**
     * Changing identifier changes hashCode, so do not call this while the record sits in a
     * hash-based collection.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * retryCount is read by getWeather; setSavedDuration writes it too.
     */
    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * children backs getSessions, getLaps and the other session getters.
     */
    public void setChildren(RealmList<WorkoutSession> children) {
        this.children = children;
    }

    /**
     * lastSyncId is read by getWindBearing.
     */
    public void setLastSyncId(Long lastSyncId) {
        this.lastSyncId = lastSyncId;
    }

    // The start timestamp is kept in sequence; the startTime field holds the activity type.
    public void setStartTime(long startTime) {
        this.sequence = startTime;
    }

    /**
     * score is read by getWindSpeed.
     */
    public void setScore(Double score) {
        this.score = score;
    }

    /**
     * sections is read by getFbDataBackup and getOriginalSessions; restoreSessions does not change
     * it.
     */
    public void setSections(RealmList<WorkoutSession> sections) {
        this.sections = sections;
    }

    /**
     * offset is read by getKCalories, getCalories and calories().
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * visible is read by isCloudStorageSync.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * limit is read by getKCaloriesInputType and getCaloriesSource.
     */
    public void setLimit(long limit) {
        this.limit = limit;
    }

    // The end timestamp is kept in rank; the endTime field holds the creating app version code.
    public void setEndTime(long endTime) {
        this.rank = endTime;
    }

    /**
     * path is read by getCreatedDeviceBrand and getDeviceBrand.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * createdAt is read by getCreatedAt, getCreatedTimestamp and getTimestamp.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * expiresAt is read by getDeletedTimestamp and getDeletedAt.
     */
    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Writes the same field as setDeleted; isDeleted and isArchived both read it.
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * modifiedAt is read by getEditedTimestamp and getUpdatedAt.
     */
    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * count is read by getElevationApiType.
     */
    public void setCount(long count) {
        this.count = count;
    }

    /**
     * rank is read by getEndTimestamp and getEndTime.
     */
    public void setRank(long rank) {
        this.rank = rank;
    }

    /**
     * lastAccess is read by getEstimatedDocSize.
     */
    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    /**
     * lng is read by getFeelsLikeTemperatureC; setInitialTrainingValueB writes it too.
     */
    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * total is read by getAvgElevation, not by getTotal, which returns weight.
     */
    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * parentRef is read by getAvgHR and its two longer-named variants.
     */
    public void setParentRef(Long parentRef) {
        this.parentRef = parentRef;
    }

    /**
     * ratio is read by getAvgSpeed, getSpeed and getAverageSpeed.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * duration backs every elapsed-time getter, from getTime to getActiveTime.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * minValue is read by getCumulativeElevationGain, getElevationGain and getClimb.
     */
    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    /**
     * maxValue is read by getCumulativeElevationLoss and getElevationLoss.
     */
    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * weight is read by getDistance and getTotal.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * average is read by getNetElevationGain and getNetElevation.
     */
    public void setAverage(Double average) {
        this.average = average;
    }

    /**
     * size is read by getPauseTime and getPausedDuration.
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Compares field by field and returns false at the first mismatch. It leaves out token,
     * enabled, visible, priority, remark, extra, lastAccess and every field declared after
     * hashCode, so records that differ only in sync flags, stream data or zone durations compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyncRecord)) {
            return false;
        }
        SyncRecord other = (SyncRecord) obj;
        // Two separately constructed records differ here unless setIdentifier or setUuid made
        // their identifiers match.
        if (!Objects.equals(other.identifier, identifier)) {
            return false;
        }
        else if(!Objects.equals(other.ownerKey, ownerKey)) {
            return false;
        }
        else if(!Objects.equals(other.startTime, startTime)) {
            return false;
        }
        else if(!Objects.equals(other.sequence, sequence)) {
            return false;
        }
        else if(!Objects.equals(other.rank, rank)) {
            return false;
        }
        else if(!Objects.equals(other.duration, duration)) {
            return false;
        }
        else if(!Objects.equals(other.size, size)) {
            return false;
        }
        else if(!Objects.equals(other.weight, weight)) {
            return false;
        }
        else if(!Objects.equals(other.ratio, ratio)) {
            return false;
        }
        else if(!Objects.equals(other.revision, revision)) {
            return false;
        }
        else if(!Objects.equals(other.baseCount, baseCount)) {
            return false;
        }
        else if(!Objects.equals(other.deleted, deleted)) {
            return false;
        }
        else if(!Objects.equals(other.pinned, pinned)) {
            return false;
        }
        else if(!Objects.equals(other.hidden, hidden)) {
            return false;
        }
        else if(!Objects.equals(other.locked, locked)) {
            return false;
        }
        else if(!Objects.equals(other.parentRef, parentRef)) {
            return false;
        }
        else if(!Objects.equals(other.count, count)) {
            return false;
        }
        else if(!Objects.equals(other.minValue, minValue)) {
            return false;
        }
        else if(!Objects.equals(other.maxValue, maxValue)) {
            return false;
        }
        else if(!Objects.equals(other.average, average)) {
            return false;
        }
        else if(!Objects.equals(other.total, total)) {
            return false;
        }
        else if(!Objects.equals(other.groupId, groupId)) {
            return false;
        }
        else if(!Objects.equals(other.offset, offset)) {
            return false;
        }
        else if(!Objects.equals(other.limit, limit)) {
            return false;
        }
        else if(!Objects.equals(other.lat, lat)) {
            return false;
        }
        else if(!Objects.equals(other.lng, lng)) {
            return false;
        }
        else if(!Objects.equals(other.parentId, parentId)) {
            return false;
        }
        else if(!Objects.equals(other.retryCount, retryCount)) {
            return false;
        }
        else if(!Objects.equals(other.score, score)) {
            return false;
        }
        else if(!Objects.equals(other.lastSyncId, lastSyncId)) {
            return false;
        }
        else if(!Objects.equals(other.title, title)) {
            return false;
        }
        else if(!Objects.equals(other.updatedAt, updatedAt)) {
            return false;
        }
        else if(!Objects.equals(other.summary, summary)) {
            return false;
        }
        else if(!Objects.equals(other.category, category)) {
            return false;
        }
        else if(!Objects.equals(other.notes, notes)) {
            return false;
        }
        else if(!Objects.equals(other.status, status)) {
            return false;
        }
        else if(!Objects.equals(other.children, children)) {
            return false;
        }
        else if(!Objects.equals(other.sections, sections)) {
            return false;
        }
        else if(!Objects.equals(other.items, items)) {
            return false;
        }
        else if(!Objects.equals(other.tags, tags)) {
            return false;
        }
        else if(!Objects.equals(other.location, location)) {
            return false;
        }
        else if(!Objects.equals(other.description, description)) {
            return false;
        }
        else if(!Objects.equals(other.comment, comment)) {
            return false;
        }
        else if(!Objects.equals(other.expiresAt, expiresAt)) {
            return false;
        }
        else if(!Objects.equals(other.version, version)) {
            return false;
        }
        else if(!Objects.equals(other.modifiedAt, modifiedAt)) {
            return false;
        }
        else if(!Objects.equals(other.createdAt, createdAt)) {
            return false;
        }
        else if(!Objects.equals(other.order, order)) {
            return false;
        }
        else if(!Objects.equals(other.endTime, endTime)) {
            return false;
        }
        else if(!Objects.equals(other.label, label)) {
             return false;
        }
        else if(!Objects.equals(other.path, path)) {
            return false;
        }
        else if(!Objects.equals(other.archived, archived)) {
            return false;
        }

        return true;
    }

    /**
     * Uses identifier only. Because equals requires matching identifiers, equal records get equal
     * hashes. A null identifier hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(identifier);
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public Long maxHeartRate;
    public Double minElevation;
    public Double maxElevation;
    public double maxSpeed;
    /**
     * Initialized at its declaration instead of in the constructor, so on a new object it starts
     * as an empty list, like the lists the constructor fills.
     */
    public RealmList<WorkoutSession> splits = new RealmList<>();
    public boolean published;
    public boolean processed;
    public Long avgCadence;
    public long source;
    public String planUuid;
    public String bikeUuid;
    /**
     * Six separate zone durations; nothing here sums them or checks them against duration.
     */
    public long zone0Duration;
    public long zone1Duration;
    public long zone2Duration;
    public long zone3Duration;
    public long zone4Duration;
    public long zone5Duration;
    public long points;
    public long pointsType;
    public boolean finished;
    public long fileId;
    public long fileType;
    public boolean live;
    public boolean shared;
    public String streamId;
    public String streamUrl;
    public String streamKey;
    public String streamStatus;
    public String streamTitle;
    /**
     * The stream fields are plain values with same-named accessors. The constructor sets none of
     * them and equals compares none of them.
     */
    public long streamStartTime;
    public long streamEndTime;
    public long viewerCount;
    /**
     * Written only by setFetching and setFetched, read by isElevationFetching and
     * isElevationFetched.
     */
    public boolean elevationFetching;
    public boolean elevationFetched;
    public long mapSnapshotStatus;
    /**
     * Written only by setSyncState and read only by getStatus.
     */
    public long routeProcessingStatus;

    /**
     * getUuid, getIdentifier and getId all return identifier; setUuid and setIdentifier both
     * replace it.
     */
    public String getUuid() {
        return identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getId() {
        return identifier;
    }

    public void setUuid(String value) {
        this.identifier = value;
    }

    /**
     * Three getters and two setters share token, so setRemoteId and setSyncId are interchangeable.
     */
    public String getSyncId() {
        return token;
    }

    public String getRemoteId() {
        return token;
    }

    public String getToken() {
        return token;
    }

    public void setSyncId(String value) {
        this.token = value;
    }

    public void setRemoteId(String value) {
        this.token = value;
    }

    /**
     * isSync and isSynced read enabled, and setSync, setSynced and setUploaded all write it, so
     * marking a record uploaded also makes isSynced true.
     */
    public boolean isSync() {
        return enabled;
    }

    public boolean isSynced() {
        return enabled;
    }

    public void setSync(boolean value) {
        this.enabled = value;
    }

    public void setSynced(boolean value) {
        this.enabled = value;
    }

    public void setUploaded(boolean value) {
        this.enabled = value;
    }

    /**
     * visible is separate from the enabled flag, so a record can be synced while
     * isCloudStorageSync is still false.
     */
    public boolean isCloudStorageSync() {
        return visible;
    }

    public void setCloudStorageSync(boolean value) {
        this.visible = value;
    }

    /**
     * Both read archived, which setDeleted and setArchived write. isManual reads the field named
     * deleted instead, so setManual(true) leaves isDeleted false.
     */
    public boolean isDeleted() {
        return archived;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * getCreatedAt, getCreatedTimestamp and getTimestamp all return createdAt; setCreatedAt and
     * setCreatedTimestamp write it.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public long getCreatedTimestamp() {
        return createdAt;
    }

    public long getTimestamp() {
        return createdAt;
    }

    public void setCreatedTimestamp(long value) {
        this.createdAt = value;
    }

    /**
     * Reads endTime. equals compares it, so two records whose app version codes differ are
     * unequal.
     */
    public long getCreatedAppVersionCode() {
        return endTime;
    }

    public long getAppVersion() {
        return endTime;
    }

    public void setCreatedAppVersionCode(long value) {
        this.endTime = value;
    }

    public void setAppVersion(long value) {
        this.endTime = value;
    }

    /**
     * path is shared by the device brand getters and setters and by the plain setPath.
     */
    public String getCreatedDeviceBrand() {
        return path;
    }

    public String getDeviceBrand() {
        return path;
    }

    public void setCreatedDeviceBrand(String value) {
        this.path = value;
    }

    public void setDeviceBrand(String value) {
        this.path = value;
    }

    /**
     * label backs the device model accessors; setLabel writes it as well.
     */
    public String getCreatedDeviceModel() {
        return label;
    }

    public String getDeviceModel() {
        return label;
    }

    public void setCreatedDeviceModel(String value) {
        this.label = value;
    }

    public void setDeviceModel(String value) {
        this.label = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * getUpdatedAt returns modifiedAt, not the updatedAt field. Example: after setImportType(2),
     * getUpdatedAt() still returns the edited timestamp, while getImportType() returns 2.
     */
    public long getEditedTimestamp() {
        return modifiedAt;
    }

    public long getUpdatedAt() {
        return modifiedAt;
    }

    public void setEditedTimestamp(long value) {
        this.modifiedAt = value;
    }

    /**
     * expiresAt backs the deleted timestamp; setting it does not change isDeleted, which reads
     * archived.
     */
    public long getDeletedTimestamp() {
        return expiresAt;
    }

    public long getDeletedAt() {
        return expiresAt;
    }

    public void setDeletedTimestamp(long value) {
        this.expiresAt = value;
    }

    public void setDeletedAt(long value) {
        this.expiresAt = value;
    }

    /**
     * sequence backs the start timestamp; setStartTime, setSequence and setStartTimestamp all
     * write it.
     */
    public long getStartTimestamp() {
        return sequence;
    }

    public long getStartTime() {
        return sequence;
    }

    public void setStartTimestamp(long value) {
        this.sequence = value;
    }

    /**
     * rank backs the end timestamp; setEndTime, setRank and setEndTimestamp all write it.
     */
    public long getEndTimestamp() {
        return rank;
    }

    public long getEndTime() {
        return rank;
    }

    public void setEndTimestamp(long value) {
        this.rank = value;
    }

    /**
     * Every elapsed-time name reads duration. Example: setActiveTime(300) followed by
     * getTotalDuration() returns 300, because total and active time are one stored value.
     */
    public long getTime() {
        return duration;
    }

    public long getDuration() {
        return duration;
    }

    public long getChronoTime() {
        return duration;
    }

    public long getTotalDuration() {
        return duration;
    }

    public long getActiveDuration() {
        return duration;
    }

    public void setTime(long value) {
        this.duration = value;
    }

    public void setChronoTime(long value) {
        this.duration = value;
    }

    public void setActiveDuration(long value) {
        this.duration = value;
    }

    public void setTotalTime(long value) {
        this.duration = value;
    }

    public void setActiveTime(long value) {
        this.duration = value;
    }

    /**
     * size backs pause time, and three setters write it.
     */
    public long getPauseTime() {
        return size;
    }

    public long getPausedDuration() {
        return size;
    }

    public void setPauseTime(long value) {
        this.size = value;
    }

    public void setPausedDuration(long value) {
        this.size = value;
    }

    public void setPauseDuration(long value) {
        this.size = value;
    }

    /**
     * getTotal reads weight, the distance, and not the total field that getAvgElevation reads.
     */
    public double getDistance() {
        return weight;
    }

    public double getTotal() {
        return weight;
    }

    public void setDistance(double value) {
        this.weight = value;
    }

    /**
     * ratio backs all three average-speed names; maxSpeed is a separate field.
     */
    public double getAvgSpeed() {
        return ratio;
    }

    public double getSpeed() {
        return ratio;
    }

    public double getAverageSpeed() {
        return ratio;
    }

    public void setAvgSpeed(double value) {
        this.ratio = value;
    }

    public void setSpeed(double value) {
        this.ratio = value;
    }

    public void setAverageSpeed(double value) {
        this.ratio = value;
    }

    /**
     * parentRef backs average heart rate and may be null; maxHeartRate is a separate field.
     */
    public Long getAvgHR() {
        return parentRef;
    }

    public Long getAvgHeartRate() {
        return parentRef;
    }

    public Long getAverageHeartRate() {
        return parentRef;
    }

    public void setAvgHR(Long value) {
        this.parentRef = value;
    }

    public void setAvgHeartRate(Long value) {
        this.parentRef = value;
    }

    public void setAverageHeartRate(Long value) {
        this.parentRef = value;
    }

    /**
     * groupId backs step count; setStepsCount, setSteps, setStepCount and setGroupId all write it.
     */
    public Long getStepsCount() {
        return groupId;
    }

    public Long getSteps() {
        return groupId;
    }

    public void setStepsCount(Long value) {
        this.groupId = value;
    }

    /**
     * minValue backs elevation gain. getClimb returns the same value, and setElevationGain and
     * setCumulativeGain write it.
     */
    public Double getCumulativeElevationGain() {
        return minValue;
    }

    public Double getElevationGain() {
        return minValue;
    }

    public Double getClimb() {
        return minValue;
    }

    public void setCumulativeElevationGain(Double value) {
        this.minValue = value;
    }

    public void setCumulativeGain(Double value) {
        this.minValue = value;
    }

    /**
     * maxValue backs elevation loss; minElevation and maxElevation are separate fields.
     */
    public Double getCumulativeElevationLoss() {
        return maxValue;
    }

    public Double getElevationLoss() {
        return maxValue;
    }

    public void setCumulativeElevationLoss(Double value) {
        this.maxValue = value;
    }

    public void setCumulativeLoss(Double value) {
        this.maxValue = value;
    }

    /**
     * average backs net elevation gain. Nothing here derives it from gain and loss, so it holds
     * whatever was last set.
     */
    public Double getNetElevationGain() {
        return average;
    }

    public Double getNetElevation() {
        return average;
    }

    public void setNetElevationGain(Double value) {
        this.average = value;
    }

    public void setNetGain(Double value) {
        this.average = value;
    }

    /**
     * total backs average elevation.
     */
    public Double getAvgElevation() {
        return total;
    }

    public Double getAverageElevation() {
        return total;
    }

    public void setAvgElevation(Double value) {
        this.total = value;
    }

    public void setAverageElevation(Double value) {
        this.total = value;
    }

    /**
     * offset backs kilocalories; calories() is a third getter on it.
     */
    public long getKCalories() {
        return offset;
    }

    public long getCalories() {
        return offset;
    }

    public long calories() {
        return offset;
    }

    public void setKCalories(long value) {
        this.offset = value;
    }

    public void setCalories(long value) {
        this.offset = value;
    }

    /**
     * limit backs the calories input type.
     */
    public long getKCaloriesInputType() {
        return limit;
    }

    public long getCaloriesSource() {
        return limit;
    }

    public void setKCaloriesInputType(long value) {
        this.limit = value;
    }

    public void setCaloriesSource(long value) {
        this.limit = value;
    }

    /**
     * pinned backs isIndoor; setPinned writes the same field.
     */
    public boolean isIndoor() {
        return pinned;
    }

    public void setIndoor(boolean value) {
        this.pinned = value;
    }

    /**
     * The field named deleted backs isManual, and the constructor starts it false.
     */
    public boolean isManual() {
        return deleted;
    }

    public void setManual(boolean value) {
        this.deleted = value;
    }

    /**
     * version backs privacy; setVersion writes it too.
     */
    public long getPrivacy() {
        return version;
    }

    public void setPrivacy(long value) {
        this.version = value;
    }

    /**
     * order backs map privacy; setOrder writes it too.
     */
    public long getPrivacyMap() {
        return order;
    }

    public long getMapPrivacy() {
        return order;
    }

    public void setPrivacyMap(long value) {
        this.order = value;
    }

    public void setMapPrivacy(long value) {
        this.order = value;
    }

    /**
     * title backs the import id; setTitle writes it too.
     */
    public String getImportId() {
        return title;
    }

    public void setImportId(String value) {
        this.title = value;
    }

    /**
     * Six getters return the same children field, so an element added through getLaps shows up
     * through getSessions. Replacing the list through setSessions, setSegments, setFbData,
     * setLaps, setChildren or restoreSessions changes what all six return.
     */
    public RealmList<WorkoutSession> getFbData() {
        return children;
    }

    public RealmList<WorkoutSession> getSessions() {
        return children;
    }

    public RealmList<WorkoutSession> getSegments() {
        return children;
    }

    public RealmList<WorkoutSession> getLaps() {
        return children;
    }

    public RealmList<WorkoutSession> getWorkouts() {
        return children;
    }

    public RealmList<WorkoutSession> getWorkoutSessions() {
        return children;
    }

    public void setFbData(RealmList<WorkoutSession> value) {
        this.children = value;
    }

    public void setSessions(RealmList<WorkoutSession> value) {
        this.children = value;
    }

    public void setSegments(RealmList<WorkoutSession> value) {
        this.children = value;
    }

    /**
     * sections backs the backup copy and is kept apart from children.
     */
    public RealmList<WorkoutSession> getFbDataBackup() {
        return sections;
    }

    public RealmList<WorkoutSession> getOriginalSessions() {
        return sections;
    }

    public void setFbDataBackup(RealmList<WorkoutSession> value) {
        this.sections = value;
    }

    public void setOriginalSessions(RealmList<WorkoutSession> value) {
        this.sections = value;
    }

    // Puts back a saved list of sessions as the activity's sessions.
    public void restoreSessions(RealmList<WorkoutSession> value) {
        // Replaces only children and leaves sections as is, so getFbDataBackup still returns the
        // saved list afterwards.
        this.children = value;
    }

    /**
     * location backs the source activity uuid; setOriginalActivityUuid and setLocation write it
     * too.
     */
    public String getImportFromActivityUuid() {
        return location;
    }

    public String getImportedFromActivityUUID() {
        return location;
    }

    public void setImportFromActivityUuid(String value) {
        this.location = value;
    }

    public void setOriginalActivityUuid(String value) {
        this.location = value;
    }

    /**
     * summary backs the source user id; setOriginalUserUuid and setSummary write it too.
     */
    public String getImportFromUserId() {
        return summary;
    }

    public String getImportedFromUserID() {
        return summary;
    }

    public void setImportFromUserId(String value) {
        this.summary = value;
    }

    public void setOriginalUserUuid(String value) {
        this.summary = value;
    }

    /**
     * tags backs five getters and five setters, and all of them read or write the one list.
     */
    public RealmList<String> getRunWithUserIdList() {
        return tags;
    }

    public RealmList<String> getRunWithUserIds() {
        return tags;
    }

    public RealmList<String> getRunWithUserIDList() {
        return tags;
    }

    public RealmList<String> getTaggedFriends() {
        return tags;
    }

    public RealmList<String> getUserUuids() {
        return tags;
    }

    public void setRunWithUserIdList(RealmList<String> value) {
        this.tags = value;
    }

    /**
     * ownerKey backs getName and setName.
     */
    public String getName() {
        return ownerKey;
    }

    public void setName(String value) {
        this.ownerKey = value;
    }

    /**
     * startTime backs the activity type, which the constructor sets to 1.
     */
    public long getActivityType() {
        return startTime;
    }

    public long getActivityTypeId() {
        return startTime;
    }

    public long getType() {
        return startTime;
    }

    public void setActivityType(long value) {
        this.startTime = value;
    }

    /**
     * revision backs both sentiment and feeling.
     */
    public long getSentiment() {
        return revision;
    }

    public long getFeeling() {
        return revision;
    }

    public void setSentiment(long value) {
        this.revision = value;
    }

    public void setFeeling(long value) {
        this.revision = value;
    }

    /**
     * baseCount backs sub-sentiment, sensations and getFeelingComment.
     */
    public long getSubSentiment() {
        return baseCount;
    }

    public long getSensations() {
        return baseCount;
    }

    public void setSubSentiment(long value) {
        this.baseCount = value;
    }

    public void setSensations(long value) {
        this.baseCount = value;
    }

    /**
     * lat backs temperature. setInitialTrainingValueA writes the same field, so calling it changes
     * getTemperatureC.
     */
    public Double getTemperatureC() {
        return lat;
    }

    public Double getTemperature() {
        return lat;
    }

    public void setTemperatureC(Double value) {
        this.lat = value;
    }

    /**
     * lng backs feels-like temperature; setInitialTrainingValueB shares it.
     */
    public Double getFeelsLikeTemperatureC() {
        return lng;
    }

    public Double getFeelsLikeTemperature() {
        return lng;
    }

    public void setFeelsLikeTemperatureC(Double value) {
        this.lng = value;
    }

    /**
     * parentId backs humidity; setInitialTrainingValueC shares it.
     */
    public Long getHumidity() {
        return parentId;
    }

    public void setHumidity(Long value) {
        this.parentId = value;
    }

    /**
     * retryCount backs weather. setSavedDuration shares it, so saving a duration changes
     * getWeather.
     */
    public long getWeather() {
        return retryCount;
    }

    public void setWeather(long value) {
        this.retryCount = value;
    }

    /**
     * score backs wind speed; setInitialTrainingValueD shares it.
     */
    public Double getWindSpeed() {
        return score;
    }

    public void setWindSpeed(Double value) {
        this.score = value;
    }

    /**
     * lastSyncId backs wind bearing; setInitialTrainingValueE shares it.
     */
    public Long getWindBearing() {
        return lastSyncId;
    }

    public void setWindBearing(Long value) {
        this.lastSyncId = value;
    }

    /**
     * The only accessors on updatedAt; setUpdatedAt and getUpdatedAt use modifiedAt.
     */
    public long getImportType() {
        return updatedAt;
    }

    public void setImportType(long value) {
        this.updatedAt = value;
    }

    /**
     * description backs the ghost activity uuid.
     */
    public String getGhostActivityUuid() {
        return description;
    }

    public String getGhostActivityUUID() {
        return description;
    }

    public void setGhostActivityUuid(String value) {
        this.description = value;
    }

    /**
     * The field named notes backs the training uuid; setNotes and getNotes use comment.
     */
    public String getTrainingUuid() {
        return notes;
    }

    public String getTrainingUUID() {
        return notes;
    }

    public void setTrainingUuid(String value) {
        this.notes = value;
    }

    /**
     * category backs the route uuid.
     */
    public String getRouteUuid() {
        return category;
    }

    public String getRouteUUID() {
        return category;
    }

    public void setRouteUuid(String value) {
        this.category = value;
    }

    /**
     * The String status field backs the shoes uuid.
     */
    public String getShoesUuid() {
        return status;
    }

    public void setShoesUuid(String value) {
        this.status = value;
    }

    /**
     * locked backs the map-edited flag.
     */
    public boolean isMapEdited() {
        return locked;
    }

    public void setMapEdited(boolean value) {
        this.locked = value;
    }

    /**
     * count backs the elevation API type; setApiType writes it too.
     */
    public long getElevationApiType() {
        return count;
    }

    public void setElevationApiType(long value) {
        this.count = value;
    }

    public void setApiType(long value) {
        this.count = value;
    }

    public String getNotes() {
        return comment;
    }

    /**
     * Returns baseCount, the same number as getSensations, not the comment text that getNotes
     * returns.
     */
    public long getFeelingComment() {
        return baseCount;
    }

    /**
     * items backs pictures. setExtraMetrics also replaces it, so setting extra metrics swaps out
     * the photo list.
     */
    public RealmList<RunActivity> getPictures() {
        return items;
    }

    public RealmList<RunActivity> getPhotos() {
        return items;
    }

    public RealmList<RunActivity> getActivities() {
        return items;
    }

    public void setPictures(RealmList<RunActivity> value) {
        this.items = value;
    }

    public void setPhotos(RealmList<RunActivity> value) {
        this.items = value;
    }

    public void setExtraMetrics(RealmList<RunActivity> value) {
        this.items = value;
    }

    public String getRouteName() {
        return remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRouteName(String value) {
        this.remark = value;
    }

    public String getShoesName() {
        return extra;
    }

    public String getExtra() {
        return extra;
    }

    public String extra() {
        return extra;
    }

    public void setShoesName(String value) {
        this.extra = value;
    }

    /**
     * lastAccess backs the estimated document size.
     */
    public long getEstimatedDocSize() {
        return lastAccess;
    }

    public void setEstimatedDocSize(long value) {
        this.lastAccess = value;
    }

    /**
     * hidden is also read by isTemporarySave and written by setTemporarySave.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    // The number of recorded sessions.
    public long getWorkoutCount() {
        // Guards against null, which any of the session setters can store. Otherwise it widens the
        // int size to long, so three sessions give 3.
        return children == null ? 0 : children.size();
    }

    public Long getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(Long value) {
        this.maxHeartRate = value;
    }

    public Double getMinElevation() {
        return minElevation;
    }

    public void setMinElevation(Double value) {
        this.minElevation = value;
    }

    public Double getMaxElevation() {
        return maxElevation;
    }

    public void setMaxElevation(Double value) {
        this.maxElevation = value;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double value) {
        this.maxSpeed = value;
    }

    /**
     * splits is its own list, kept apart from children.
     */
    public RealmList<WorkoutSession> getSplits() {
        return splits;
    }

    public void setSplits(RealmList<WorkoutSession> value) {
        this.splits = value;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean value) {
        this.published = value;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean value) {
        this.processed = value;
    }

    public Long getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(Long value) {
        this.avgCadence = value;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long value) {
        this.source = value;
    }

    public String getPlanUuid() {
        return planUuid;
    }

    public void setPlanUuid(String value) {
        this.planUuid = value;
    }

    public String getBikeUuid() {
        return bikeUuid;
    }

    public void setBikeUuid(String value) {
        this.bikeUuid = value;
    }

    /**
     * Each zone has its own getter and setter, and nothing ties the six to duration.
     */
    public long getZone0Duration() {
        return zone0Duration;
    }

    public void setZone0Duration(long value) {
        this.zone0Duration = value;
    }

    public long getZone1Duration() {
        return zone1Duration;
    }

    public void setZone1Duration(long value) {
        this.zone1Duration = value;
    }

    public long getZone2Duration() {
        return zone2Duration;
    }

    public void setZone2Duration(long value) {
        this.zone2Duration = value;
    }

    public long getZone3Duration() {
        return zone3Duration;
    }

    public void setZone3Duration(long value) {
        this.zone3Duration = value;
    }

    public long getZone4Duration() {
        return zone4Duration;
    }

    public void setZone4Duration(long value) {
        this.zone4Duration = value;
    }

    public long getZone5Duration() {
        return zone5Duration;
    }

    public void setZone5Duration(long value) {
        this.zone5Duration = value;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long value) {
        this.points = value;
    }

    public long getPointsType() {
        return pointsType;
    }

    public void setPointsType(long value) {
        this.pointsType = value;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean value) {
        this.finished = value;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public long getFileType() {
        return fileType;
    }

    public void setFileType(long value) {
        this.fileType = value;
    }

    /**
     * The five initial training setters write the weather fields: A to lat, B to lng, C to
     * parentId, D to score, E to lastSyncId. Example: setInitialTrainingValueA(2.5) makes
     * getTemperatureC() return 2.5.
     */
    public void setInitialTrainingValueA(Double value) {
        this.lat = value;
    }

    public void setInitialTrainingValueB(Double value) {
        this.lng = value;
    }

    public void setInitialTrainingValueC(Long value) {
        this.parentId = value;
    }

    public void setInitialTrainingValueD(Double value) {
        this.score = value;
    }

    public void setInitialTrainingValueE(Long value) {
        this.lastSyncId = value;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean value) {
        this.live = value;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean value) {
        this.shared = value;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String value) {
        this.streamId = value;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String value) {
        this.streamUrl = value;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String value) {
        this.streamKey = value;
    }

    public String getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(String value) {
        this.streamStatus = value;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public void setStreamTitle(String value) {
        this.streamTitle = value;
    }

    public long getStreamStartTime() {
        return streamStartTime;
    }

    public void setStreamStartTime(long value) {
        this.streamStartTime = value;
    }

    public long getStreamEndTime() {
        return streamEndTime;
    }

    public void setStreamEndTime(long value) {
        this.streamEndTime = value;
    }

    public long getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(long value) {
        this.viewerCount = value;
    }

    /**
     * These setters add more names on fields that already have accessors above: minValue,
     * maxValue, children, tags, groupId, lat, lng and duration.
     */
    public void setElevationGain(Double value) {
        this.minValue = value;
    }

    public void setElevationLoss(Double value) {
        this.maxValue = value;
    }

    public void setLaps(RealmList<WorkoutSession> value) {
        this.children = value;
    }

    public void setTaggedFriends(RealmList<String> value) {
        this.tags = value;
    }

    public void setRunWithUserIds(RealmList<String> value) {
        this.tags = value;
    }

    public void setUserUuids(RealmList<String> value) {
        this.tags = value;
    }

    public void setSteps(Long value) {
        this.groupId = value;
    }

    public void setStepCount(Long value) {
        this.groupId = value;
    }

    public void setTemperature(Double value) {
        this.lat = value;
    }

    public void setFeelsLikeTemperature(Double value) {
        this.lng = value;
    }

    public void setElapsed(long value) {
        this.duration = value;
    }

    /**
     * Another name on duration, paired with setActiveTime.
     */
    public long getActiveTime() {
        return duration;
    }

    public boolean isElevationFetching() {
        return elevationFetching;
    }

    /**
     * setFetching and setFetched are the only writers of the two elevation flags.
     */
    public void setFetching(boolean value) {
        this.elevationFetching = value;
    }

    public boolean isElevationFetched() {
        return elevationFetched;
    }

    public void setFetched(boolean value) {
        this.elevationFetched = value;
    }

    public long getMapSnapshotStatus() {
        return mapSnapshotStatus;
    }

    public void setMapSnapshotStatus(long value) {
        this.mapSnapshotStatus = value;
    }

    /** Route processing state: 0 until RouteMapUtils.finishRouteProcessing has run, then 3. */
    public long getStatus() {
        // Returns routeProcessingStatus; the String status field is reached through getShoesUuid
        // instead.
        return routeProcessingStatus;
    }

    /**
     * Writes routeProcessingStatus only and leaves the enabled flag read by isSynced untouched.
     */
    public void setSyncState(long value) {
        this.routeProcessingStatus = value;
    }

    /**
     * hidden backs temporary save as well as isHidden.
     */
    public boolean isTemporarySave() {
        return hidden;
    }

    public void setTemporarySave(boolean value) {
        this.hidden = value;
    }

    /**
     * Writes retryCount, the field getWeather returns.
     */
    public void setSavedDuration(long value) {
        this.retryCount = value;
    }
}
