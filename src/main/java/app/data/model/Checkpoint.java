/*
 * Realm model of a timestamped distance reading, stored as two plain fields behind the
 * CheckpointRealmInterface accessors.
 */
package app.data.model;

import io.realm.CheckpointRealmInterface;
import io.realm.RealmObject;

public class Checkpoint extends RealmObject implements CheckpointRealmInterface {

    public long timestamp;
    public double distance;

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public double getMass() {
        return distance;
    }

    public double getValue() {
        return distance;
    }

    /**
     * setMass and setValue write the same distance field that getDistance, getMass and getValue
     * read, so all these names share one value.
     */
    public void setMass(double value) {
        this.distance = value;
    }

    public void setValue(double value) {
        this.distance = value;
    }
}
