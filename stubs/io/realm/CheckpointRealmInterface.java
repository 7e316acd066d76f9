// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Checkpoint.
package io.realm;


public interface CheckpointRealmInterface {
    double getDistance();
    void setDistance(double distance);
    long getTimestamp();
    void setTimestamp(long timestamp);
}
