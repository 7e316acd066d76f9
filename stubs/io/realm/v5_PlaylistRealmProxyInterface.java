// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Playlist.
package io.realm;


public interface v5_PlaylistRealmProxyInterface {
    void setRatio(double ratio);
    void setItems(RealmList items);
    long getDuration();
    RealmList getItems();
    double getScore();
    long getPosition();
    double getRatio();
    String getId();
    void setId(String id);
    String getExternalId();
    void setExternalId(String externalId);
    void setActive(boolean active);
    boolean isDeleted();
    void setScore(double score);
    boolean isActive();
    void setDeleted(boolean deleted);
    void setPosition(long position);
    void setDuration(long duration);
    void setTitle(String title);
    long getCreatedAt();
    void setCreatedAt(long createdAt);
    void setUpdatedAt(long updatedAt);
    long getUpdatedAt();
    String getTitle();
    void setSyncedAt(long syncedAt);
    long getSyncedAt();
}
