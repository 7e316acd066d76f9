package app.data.model;

import io.realm.RealmObject;
import io.realm.RunActivityRealmInterface;

import java.util.Objects;
import java.util.UUID;

/**
 * The set methods delegate to the assign methods, except setStartTime and setSport, which write
 * directly.
 */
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
     * Each new instance gets a random UUID, so setId is needed to refer to an existing activity.
     * Start time begins at 0, and both flags begin false.
     */
    public RunActivity() {
        assignId(UUID.randomUUID().toString());
        setStartTime(0);
        assignDirty(false);
        assignFavorite(false);
    }

    public void setNotes(String notes) {
        assignNotes(notes);
    }

    public void setTitle(String title) {
        assignTitle(title);
    }

    /**
     * Compares id, favorite, start time, duration, title, distance, speed and notes. dirty and
     * sport are ignored, so two activities differing only in those still count as equal. Doubles
     * compare as boxed values: NaN equals NaN, and 0.0 and -0.0 differ.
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

}
