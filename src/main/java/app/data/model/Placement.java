/*
 * Realm-persisted record of a position, a heading and two flags. Its long id is also reached as a
 * time: getTimestamp, getTime and their setters all use id, so setting a time also changes the
 * value equals compares first. equals checks all six stored fields.
 */
package app.data.model;

import io.realm.RealmObject;

import java.util.Objects;

public class Placement extends RealmObject {
    /**
     * A single long that the accessors below use both as id and as time.
     */
    public long id;

    public double latitude;
    public double longitude;
    public double heading;

    public boolean pinned;
    public boolean highlighted;

    public Placement() {
    }

    /**
     * Compares id, latitude, longitude, pinned, heading and highlighted with Objects.equals and
     * stops at the first mismatch. Doubles are boxed, so NaN coordinates on both sides count as
     * equal, while 0.0 and -0.0 do not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Placement)) {
            return false;
        }
        Placement other = (Placement) obj;
        if (!Objects.equals(other.id, id)) {
            return false;
        }
        else if(!Objects.equals(other.latitude, latitude)) {
            return false;
        }
        else if(!Objects.equals(other.longitude, longitude)) {
            return false;
        }
        else if(!Objects.equals(other.pinned, pinned)) {
            return false;
        }
        else if(!Objects.equals(other.heading, heading)) {
            return false;
        }
        else if(!Objects.equals(other.highlighted, highlighted)) {
           return false;
        }
        return true;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long getId() {
        return id;
    }

    /**
     * Same field as getId. Example: setTime(1000) followed by getId() returns 1000.
     */
    public long getTimestamp() {
        return id;
    }

    public long getTime() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setTimestamp(long value) {
        this.id = value;
    }

    public void setTime(long value) {
        this.id = value;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double value) {
        this.heading = value;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean value) {
        this.pinned = value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }
}
