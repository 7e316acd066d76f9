/*
 * Holds one album record for Realm storage: identifiers, flags, timestamps, counters, text fields
 * and a list of GeoPoint tracks. A new instance starts with two separately generated random UUIDs
 * and a non-null empty track list. copy builds a new Album whose track points are rebuilt one by
 * one rather than shared, and equals compares the same sixteen fields that copy transfers. A
 * second set of accessors near the end reads and writes those same fields under other names, plus
 * a separate synced flag.
 */
package app.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.v5_AlbumRealmProxyInterface;

import java.util.Objects;
import java.util.UUID;

public class Album extends RealmObject implements v5_AlbumRealmProxyInterface {
    /**
     * Each field below is also reached through a second accessor near the end of the class, for
     * example rating through getDistance and syncedAt through getDeletedTimestamp, so a write
     * under one name shows under the other.
     */
    public double rating;
    public RealmList<GeoPoint> tracks;
    public long syncedAt;
    public long trackCount;
    public boolean active;
    public String description;
    public boolean deleted;
    public String id;
    public String externalId;
    public long durationSeconds;
    public long updatedAt;
    public long createdAt;
    public String coverUrl;
    public long version;
    public boolean shared;
    public long lastOpened;


    /**
     * After the proxy step, defaults go through the setters; fields not set here, such as rating,
     * description, the timestamps and lastOpened, keep Java's zero, false or null.
     */
    public Album() {
        super();
        // A managed proxy sets up its Realm context before any field is touched
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        setExternalId(UUID.randomUUID().toString());
        setActive(false);
        setDeleted(false);
        // A fresh list rather than null, so copy's loop and the track aliases work on a new album
        // without a check.
        setTracks(new RealmList<>());
        setTrackCount(0);
        setVersion(0);
        setDurationSeconds(0);
        setShared(false);
        setCoverUrl(null);
    }

    /**
     * The constructor's fresh UUIDs are replaced at once by this album's id and externalId, so the
     * copy keeps the same identity and the same hashCode.
     */
    public Album copy() {
        Album album = new Album();
        album.setId(getId());
        album.setExternalId(getExternalId());
        album.setActive(isActive());
        album.setDeleted(isDeleted());
        album.setCreatedAt(getCreatedAt());
        album.setUpdatedAt(getUpdatedAt());
        album.setSyncedAt(getSyncedAt());
        album.setTrackCount(getTrackCount());
        album.setDurationSeconds(getDurationSeconds());
        album.setDescription(getDescription());
        album.setRating(getRating());
        // The copy gets its own list, so adding to or removing from either list leaves the other
        // unchanged.
        album.setTracks(new RealmList<>());
        // Each point becomes a new GeoPoint carrying only latitude and longitude; a source with
        // three points yields three new points in the same order. A null track list would make
        // this loop throw.
        for (GeoPoint track : (RealmList<GeoPoint>) getTracks()) {
            GeoPoint trackCopy = new GeoPoint();
            trackCopy.latitude = track.getLatitude();
            trackCopy.longitude = track.getLongitude();
            album.getTracks().add(trackCopy);
        }
        album.setCoverUrl(getCoverUrl());
        album.setVersion(getVersion());
        album.setShared(isShared());
        album.setLastOpened(getLastOpened());
        return album;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // instanceof rather than an exact class match, so a Realm proxy subclass and a plain Album
        // can compare equal field by field.
        if (!(obj instanceof Album)) return false;

        Album other = (Album)obj;

        if(!Objects.equals(other.getId(), getId())) return false;
        if(!Objects.equals(other.getExternalId(), getExternalId())) return false;
        if(!Objects.equals(other.isActive(), isActive())) return false;
        if(!Objects.equals(other.isDeleted(), isDeleted())) return false;

        if(!Objects.equals(other.getCreatedAt(), getCreatedAt())) return false;
        if(!Objects.equals(other.getUpdatedAt(), getUpdatedAt())) return false;
        if(!Objects.equals(other.getSyncedAt(), getSyncedAt())) return false;

        if(!Objects.equals(other.getTrackCount(), getTrackCount())) return false;
        if(!Objects.equals(other.getDurationSeconds(), getDurationSeconds())) return false;

        if(!Objects.equals(other.getDescription(), getDescription())) return false;
        // rating is boxed to Double here, so two NaN ratings count as equal while 0.0 and -0.0 do
        // not.
        if(!Objects.equals(other.getRating(), getRating())) return false;

        if(!Objects.equals(other.getTracks(), getTracks())) return false;

        if(!Objects.equals(other.getCoverUrl(), getCoverUrl())) return false;
        if(!Objects.equals(other.getVersion(), getVersion())) return false;
        if(!Objects.equals(other.isShared(), isShared())) return false;
        if(!Objects.equals(other.getLastOpened(), getLastOpened())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from fields that equals compares, so equal albums share a hash code.
        return Objects.hash(getId(), getExternalId());
    }


    @Override
    public void setTrackCount(long trackCount) {
        this.trackCount = trackCount;
    }

    @Override
    public long getTrackCount() {
        return this.trackCount;
    }

    @Override
    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    @Override
    public RealmList<GeoPoint> getTracks() {
        return this.tracks;
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public long getVersion() {
        return this.version;
    }

    @Override
    public String getCoverUrl() {
        return this.coverUrl;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getExternalId() {
        return this.externalId;
    }

    @Override
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * The raw parameter type lets any RealmList in; copy and getTracks later treat its elements as
     * GeoPoint.
     */
    @Override
    public void setTracks(RealmList tracks) {
        this.tracks = tracks;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public double getRating() {
        return this.rating;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public boolean isShared() {
        return this.shared;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public long getUpdatedAt() {
        return this.updatedAt;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public long getDurationSeconds() {
        return this.durationSeconds;
    }

    @Override
    public void setLastOpened(long lastOpened) {
        this.lastOpened = lastOpened;
    }

    @Override
    public void setRating(double rating) {
        this.rating = rating;
    }

    @Override
    public void setSyncedAt(long syncedAt) {
        this.syncedAt = syncedAt;
    }

    @Override
    public long getSyncedAt() {
        return this.syncedAt;
    }

    @Override
    public long getLastOpened() {
        return this.lastOpened;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public boolean synced;

    public String getUuid() {
        return id;
    }

    /**
     * Writes id directly, which also changes hashCode, so avoid it while the album sits in a
     * hash-based collection.
     */
    public void setUuid(String value) {
        this.id = value;
    }

    public String getName() {
        return description;
    }

    /**
     * Writes description, so equals and copy see the new value.
     */
    public void setName(String value) {
        this.description = value;
    }

    public String getSyncId() {
        return externalId;
    }

    /**
     * Writes externalId, which also feeds hashCode.
     */
    public void setSyncId(String value) {
        this.externalId = value;
    }

    /**
     * isSync and isSynced both read synced, and setSync and setSynced both write it. This flag is
     * separate from syncedAt and is set by neither the constructor nor copy, so it starts false
     * and a copy has it false.
     */
    public boolean isSync() {
        return synced;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSync(boolean value) {
        this.synced = value;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    public boolean getIsDeleted() {
        return deleted;
    }

    /**
     * Aliases active: setTemporarySave(true) is the same write as setActive(true).
     */
    public boolean isTemporarySave() {
        return active;
    }

    public void setTemporarySave(boolean value) {
        this.active = value;
    }

    public boolean isArchived() {
        return shared;
    }

    public void setArchived(boolean value) {
        this.shared = value;
    }

    public long getCreatedTimestamp() {
        return createdAt;
    }

    public void setCreatedTimestamp(long value) {
        this.createdAt = value;
    }

    public long getEditedTimestamp() {
        return updatedAt;
    }

    public void setEditedTimestamp(long value) {
        this.updatedAt = value;
    }

    /**
     * Aliases syncedAt: setDeletedTimestamp(5) makes getSyncedAt() return 5.
     */
    public long getDeletedTimestamp() {
        return syncedAt;
    }

    public void setDeletedTimestamp(long value) {
        this.syncedAt = value;
    }

    /**
     * Aliases rating, so a value set here is what equals compares as rating.
     */
    public double getDistance() {
        return rating;
    }

    public void setDistance(double value) {
        this.rating = value;
    }

    /**
     * Aliases trackCount.
     */
    public long getPrivacy() {
        return trackCount;
    }

    public void setPrivacy(long value) {
        this.trackCount = value;
    }

    /**
     * Aliases coverUrl.
     */
    public String getParentUuid() {
        return coverUrl;
    }

    public void setParentUuid(String value) {
        this.coverUrl = value;
    }

    /**
     * Aliases durationSeconds.
     */
    public long getRoundTripCount() {
        return durationSeconds;
    }

    public void setRoundTripCount(long value) {
        this.durationSeconds = value;
    }

    /**
     * getSteps, getPoints and getLocations all return the one tracks list, so an add through any
     * of them shows through getTracks too.
     */
    public RealmList<GeoPoint> getSteps() {
        return tracks;
    }

    public RealmList<GeoPoint> getPoints() {
        return tracks;
    }

    public RealmList<GeoPoint> getLocations() {
        return tracks;
    }

    /**
     * Replaces the list reference like setTracks; passing null makes a later copy throw in its
     * loop.
     */
    public void setLocations(RealmList<GeoPoint> value) {
        this.tracks = value;
    }

    /**
     * Aliases lastOpened.
     */
    public long getEstimatedDocSize() {
        return lastOpened;
    }

    public void setEstimatedDocSize(long value) {
        this.lastOpened = value;
    }
}
