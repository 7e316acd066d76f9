// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Album.
package io.realm;


public interface v5_AlbumRealmProxyInterface {
    void setTrackCount(long trackCount);
    long getTrackCount();
    void setDurationSeconds(long durationSeconds);
    RealmList getTracks();
    void setCoverUrl(String coverUrl);
    long getVersion();
    String getCoverUrl();
    String getId();
    void setId(String id);
    String getExternalId();
    void setShared(boolean shared);
    void setExternalId(String externalId);
    void setTracks(RealmList tracks);
    void setActive(boolean active);
    boolean isDeleted();
    boolean isActive();
    double getRating();
    void setDeleted(boolean deleted);
    void setVersion(long version);
    void setDescription(String description);
    long getCreatedAt();
    boolean isShared();
    void setCreatedAt(long createdAt);
    void setUpdatedAt(long updatedAt);
    long getUpdatedAt();
    String getDescription();
    long getDurationSeconds();
    void setLastOpened(long lastOpened);
    void setRating(double rating);
    void setSyncedAt(long syncedAt);
    long getSyncedAt();
    long getLastOpened();
}
