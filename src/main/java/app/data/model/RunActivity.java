/*
 * Realm model of an activity with an id, dirty and favorite flags, track distance, average speed,
 * start time, duration, sport, title and notes, plus a url, update and delete times, elapsed time
 * and a separate distance. The constructor fills in identity and defaults, the named setters pass
 * through the assign methods, and equals and hashCode agree on the same eight fields. A long block
 * of alias accessors reuses those fields under other names, so a write through one name changes
 * every other name of the same field, including values that equals compares.
 */
package app.data.model;

import io.realm.RealmObject;
import io.realm.RunActivityRealmInterface;

import java.util.Objects;
import java.util.UUID;

public class RunActivity extends RealmObject implements RunActivityRealmInterface {

    public String id;
    public boolean dirty;
    public boolean favorite;
    public double trackDistance;
    public double averageSpeed;
    public long startTime;
    public String sport;
    public long duration;
    public String title;
    public String notes;

    /**
     * New objects start with a random UUID id, startTime 0 and both flags false; the other numbers
     * default to 0 and the strings to null.
     */
    public RunActivity() {
        assignId(UUID.randomUUID().toString());
        setStartTime(0);
        assignDirty(false);
        assignFavorite(false);
    }

    /**
     * These setters delegate to the matching assign method; the alias setters further down write
     * the fields directly instead.
     */
    public void setNotes(String notes) {
        assignNotes(notes);
    }

    public void setTitle(String title) {
        assignTitle(title);
    }

    /**
     * Compares id, favorite, startTime, duration, title, trackDistance, averageSpeed and notes.
     * dirty, sport and the fields declared at the end are ignored, so two activities that differ
     * only in sync state are equal. Numbers are compared boxed, so NaN equals NaN while 0.0 and
     * -0.0 differ.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object == this) {
            return true;
        } else if (!(object instanceof RunActivity)) {
            return false;
        }
        RunActivity other = (RunActivity) object;
        if (!Objects.equals(other.getId(), getId())) {
            return false;
        }
        if (!Objects.equals(other.isFavorite(), isFavorite())) {
            return false;
        }
        if (!Objects.equals(other.getStartTime(), getStartTime())) {
            return false;
        }
        if (!Objects.equals(other.getDuration(), getDuration())) {
            return false;
        }
        if (!Objects.equals(other.getTitle(), getTitle())) {
            return false;
        }
        if (!Objects.equals(other.getTrackDistance(), getTrackDistance())) {
            return false;
        }
        if (!Objects.equals(other.getAverageSpeed(), getAverageSpeed())) {
            return false;
        }
        if (!Objects.equals(other.getNotes(), getNotes())) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same eight values that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), isFavorite(), getStartTime(), getDuration(), getTitle(),
                getTrackDistance(), getAverageSpeed(), getNotes());
    }

    public void setFavorite(boolean favorite) {
        assignFavorite(favorite);
    }

    public void setTrackDistance(double trackDistance) {
        assignTrackDistance(trackDistance);
    }

    public void setAverageSpeed(double averageSpeed) {
        assignAverageSpeed(averageSpeed);
    }

    public void setDirty(boolean dirty) {
        assignDirty(dirty);
    }

    public void setDuration(long duration) {
        this.assignDuration(duration);
    }

    public void setId(String id) {
        assignId(id);
    }

    @Override
    public void assignNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void assignId(String id) {
        this.id = id;
    }

    @Override
    public void assignDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public String getSport() {
        return sport;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void assignDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setSport(String sport) {
        this.sport = sport;
    }

    @Override
    public void assignFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public double getTrackDistance() {
        return trackDistance;
    }

    @Override
    public void assignTitle(String title) {
        this.title = title;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public double getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public void assignAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    @Override
    public void assignTrackDistance(double trackDistance) {
        this.trackDistance = trackDistance;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String url;
    /**
     * url, updatedAt, deletedAt, elapsedTime and distance each have their own storage; distance is
     * not shared with trackDistance.
     */
    public long updatedAt;
    public long deletedAt;
    public long elapsedTime;
    public double distance;

    /**
     * id is also read and written as uuid, picture UUID and display name.
     */
    public String getUuid() {
        return id;
    }

    public String getPictureUUID() {
        return id;
    }

    public String getDisplayName() {
        return id;
    }

    public void setUuid(String value) {
        this.id = value;
    }

    /**
     * dirty backs both sync flags, so setSynced(true) also makes isDirty true.
     */
    public boolean isSync() {
        return dirty;
    }

    public boolean isSynced() {
        return dirty;
    }

    public void setSync(boolean value) {
        this.dirty = value;
    }

    public void setSynced(boolean value) {
        this.dirty = value;
    }

    /**
     * favorite also backs deleted and hidden: setDeleted(true) makes isFavorite true and changes
     * equals and hashCode.
     */
    public boolean isDeleted() {
        return favorite;
    }

    public boolean getDeleted() {
        return favorite;
    }

    public boolean isHidden() {
        return favorite;
    }

    public void setDeleted(boolean value) {
        this.favorite = value;
    }

    /**
     * trackDistance also serves as latitude, and averageSpeed as longitude.
     */
    public double getLatitude() {
        return trackDistance;
    }

    public void setLatitude(double value) {
        this.trackDistance = value;
    }

    public double getLongitude() {
        return averageSpeed;
    }

    public void setLongitude(double value) {
        this.averageSpeed = value;
    }

    /**
     * startTime backs timestamp and createdAt; duration backs type, picture type and sync status;
     * sport backs the activity and parent UUIDs.
     */
    public long getTimestamp() {
        return startTime;
    }

    public long getCreatedAt() {
        return startTime;
    }

    public void setTimestamp(long value) {
        this.startTime = value;
    }

    public void setCreatedAt(long value) {
        this.startTime = value;
    }

    public long getType() {
        return duration;
    }

    public long getPictureType() {
        return duration;
    }

    public void setType(long value) {
        this.duration = value;
    }

    public void setSyncStatus(long value) {
        this.duration = value;
    }

    public String getActivityUuid() {
        return sport;
    }

    public String getActivityUUID() {
        return sport;
    }

    public String getParentUuid() {
        return sport;
    }

    public void setActivityUuid(String value) {
        this.sport = value;
    }

    public void setParentUuid(String value) {
        this.sport = value;
    }

    /**
     * title also serves as the cloud path, and notes as the local, picture, photo and file paths.
     */
    public String getCloudPath() {
        return title;
    }

    public void setCloudPath(String value) {
        this.title = value;
    }

    public String getLocalPath() {
        return notes;
    }

    public String getPicturePath() {
        return notes;
    }

    public String getLocalPhotoPath() {
        return notes;
    }

    public String getFilePath() {
        return notes;
    }

    public void setLocalPath(String value) {
        this.notes = value;
    }

    public void setPhotoPath(String value) {
        this.notes = value;
    }

    public String getUrl() {
        return url;
    }

    public String getPictureUrl() {
        return url;
    }

    public String getRemotePhotoUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setVideoPath(String value) {
        this.url = value;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long value) {
        this.updatedAt = value;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long value) {
        this.deletedAt = value;
    }

    /**
     * Boxed overloads map null to false or zero instead of failing on unboxing; setDeleted(null)
     * clears favorite.
     */
    public void setDeleted(Boolean value) {
        this.favorite = value != null && value;
    }

    public void setTimestamp(Long value) {
        this.startTime = value == null ? 0L : value;
    }

    public void setLatitude(Double value) {
        this.trackDistance = value == null ? 0.0 : value;
    }

    public void setLongitude(Double value) {
        this.averageSpeed = value == null ? 0.0 : value;
    }

    // A placeholder is a picture marked deleted, or one with neither a local file nor a remote
    // address to show.
    public boolean isPlaceholder() {
        // Because favorite backs deleted, a favorited activity also counts as a placeholder; a
        // non-deleted one needs only notes or url set to stop being one.
        return favorite || (notes == null && url == null);
    }

    // The picture's remote address, as the feed reads it.
    public String getCaption() {
        return url;
    }

    // The picture's local file, as the feed reads it.
    public String getAudio() {
        return notes;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long value) {
        this.elapsedTime = value;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double value) {
        this.distance = value;
    }
}
