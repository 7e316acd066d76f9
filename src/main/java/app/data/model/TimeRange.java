/*
 * Realm-persisted pair of longs, start and end, with value equality and a matching hash over both.
 * Each field has a second accessor name: getTimeOffset and setTimeOffset use start, and
 * getHeartRate and setHeartRate use end.
 */
package app.data.model;

import io.realm.RealmObject;

import java.util.Objects;

public class TimeRange extends RealmObject {
    public TimeRange() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeRange)) {
            return false;
        }
        TimeRange other = (TimeRange) obj;
        if (!Objects.equals(other.start, start)) {
            return false;
        }
        else if(!Objects.equals(other.end, end)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal ranges get equal hashes.
        return Objects.hash(start, end);
    }

    public long start;
    public long end;

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long getStart() {
        return start;
    }

    public long getTimeOffset() {
        return start;
    }

    public void setStart(long value) {
        this.start = value;
    }

    public void setTimeOffset(long value) {
        this.start = value;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Returns end, so setHeartRate(120) followed by getEnd() returns 120.
     */
    public long getHeartRate() {
        return end;
    }

    public void setEnd(long value) {
        this.end = value;
    }

    public void setHeartRate(long value) {
        this.end = value;
    }
}
