/*
 * Realm-persisted record of eleven stored values plus a closing flag, reached mostly through
 * location-style accessors. left and right back latitude and longitude, top backs altitude and
 * elevation, bottom backs accuracy, and id serves as time, timestamp and time offset. equals and
 * hashCode use the same seven fields, id, left, right, bottom, visible, rotation and locked, so
 * the two stay consistent.
 */
package app.data.model;

import io.realm.RealmObject;

import java.util.Objects;

public class Viewport extends RealmObject {
    public long id;
    public double left;
    public double right;
    public double top;
    public double bottom;
    public double scale;
    public double rotation;
    public double opacity;
    public double margin;
    public boolean visible;
    public boolean locked;

    public Viewport() {
    }

    /**
     * Returns false at the first mismatch. top, scale, opacity, margin and closing are not
     * compared, so two points that differ only in altitude, speed, vertical accuracy, distance or
     * the closing flag are equal. Doubles are boxed, so matching NaN values count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Viewport)) {
            return false;
        }
        Viewport other = (Viewport) obj;
        if (!Objects.equals(other.id, id)) {
            return false;
        }
        else if(!Objects.equals(other.left, left)) {
            return false;
        }
        else if(!Objects.equals(other.right, right)) {
            return false;
        }
        else if(!Objects.equals(other.bottom, bottom)) {
            return false;
        }
        else if(!Objects.equals(other.visible, visible)) {
            return false;
        }
        else if(!Objects.equals(other.rotation, rotation)) {
            return false;
        }
        else if(!Objects.equals(other.locked, locked)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares; adding a field to one of them needs the same
        // change in the other.
        return Objects.hash(id, left, right, bottom, visible, rotation, locked);
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public boolean closing;

    public long getId() {
        return id;
    }

    /**
     * Time, timestamp and time offset are all id. Example: setTimeOffset(250) followed by getId()
     * returns 250.
     */
    public long getTime() {
        return id;
    }

    public long getTimestamp() {
        return id;
    }

    public long getTimeOffset() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setTime(long value) {
        this.id = value;
    }

    public void setTimestamp(long value) {
        this.id = value;
    }

    public void setTimeOffset(long value) {
        this.id = value;
    }

    public double getLatitude() {
        return left;
    }

    public double getLat() {
        return left;
    }

    public void setLatitude(double value) {
        this.left = value;
    }

    public double getLongitude() {
        return right;
    }

    public double getLng() {
        return right;
    }

    public void setLongitude(double value) {
        this.right = value;
    }

    public double getAltitude() {
        return top;
    }

    public double getElevation() {
        return top;
    }

    public void setAltitude(double value) {
        this.top = value;
    }

    public void setElevation(double value) {
        this.top = value;
    }

    public double getAccuracy() {
        return bottom;
    }

    public void setAccuracy(double value) {
        this.bottom = value;
    }

    /**
     * scale backs speed, while rotation backs speed accuracy and is part of equals.
     */
    public double getSpeed() {
        return scale;
    }

    public void setSpeed(double value) {
        this.scale = value;
    }

    public double getSpeedAccuracy() {
        return rotation;
    }

    public void setSpeedAccuracy(double value) {
        this.rotation = value;
    }

    /**
     * opacity backs vertical accuracy and margin backs distance; neither affects equals.
     */
    public double getVerticalAccuracy() {
        return opacity;
    }

    public void setVerticalAccuracy(double value) {
        this.opacity = value;
    }

    public double getDistance() {
        return margin;
    }

    public void setDistance(double value) {
        this.margin = value;
    }

    /**
     * visible backs the interpolated flag, which equals compares.
     */
    public boolean isInterpolated() {
        return visible;
    }

    public void setInterpolated(boolean value) {
        this.visible = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    /**
     * closing is a plain field declared after hashCode and left out of equals.
     */
    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean value) {
        this.closing = value;
    }
}
