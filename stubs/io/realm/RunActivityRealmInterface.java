// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.RunActivity.
package io.realm;


public interface RunActivityRealmInterface {
    void assignNotes(String notes);
    String getNotes();
    String getTitle();
    String getId();
    void assignId(String id);
    void assignDirty(boolean dirty);
    String getSport();
    long getDuration();
    boolean isFavorite();
    boolean isDirty();
    void assignDuration(long duration);
    void setSport(String sport);
    void assignFavorite(boolean favorite);
    double getTrackDistance();
    void assignTitle(String title);
    long getStartTime();
    void setStartTime(long startTime);
    double getAverageSpeed();
    void assignAverageSpeed(double averageSpeed);
    void assignTrackDistance(double trackDistance);
}
