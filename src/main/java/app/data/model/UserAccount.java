/*
 * Realm model of an account holding username, display name, token and last sync time, reached
 * through the ReleaseSession accessors and many alias accessors. The aliases share those four
 * fields, so a write through any name shows through every other name of the same field.
 */
package app.data.model;

import io.realm.RealmObject;
import io.realm.ReleaseSession;

public class UserAccount extends RealmObject implements ReleaseSession {

    public String username;
    public long lastSyncTime;
    public String displayName;
    public String token;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getId() {
        // username is also read and written as id, userId and uuid.
        return username;
    }

    public String getUserId() {
        return username;
    }

    public String getUuid() {
        return username;
    }

    public void setId(String value) {
        this.username = value;
    }

    public void setUserId(String value) {
        this.username = value;
    }

    public void setUuid(String value) {
        this.username = value;
    }

    /**
     * token backs every profile picture URL accessor, so setProfilePictureUrl replaces the value
     * getToken returns.
     */
    public String getProfilePictureUrl() {
        return token;
    }

    public String getProfilePictureURL() {
        return token;
    }

    public String getPictureUrl() {
        return token;
    }

    public String getPhotoUrl() {
        return token;
    }

    public String getAvatarUrl() {
        return token;
    }

    public void setProfilePictureUrl(String value) {
        this.token = value;
    }

    public void setProfilePictureURL(String value) {
        this.token = value;
    }

    /**
     * lastSyncTime also holds the friend, friendship and general status values, and setState
     * writes it too.
     */
    public long getFriendStatus() {
        return lastSyncTime;
    }

    public long getFriendshipStatus() {
        return lastSyncTime;
    }

    public long getStatus() {
        return lastSyncTime;
    }

    public void setFriendStatus(long value) {
        this.lastSyncTime = value;
    }

    public void setFriendshipStatus(long value) {
        this.lastSyncTime = value;
    }

    /**
     * displayName is also read as full name and name.
     */
    public String getFullName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    /**
     * A null state stores 0 rather than failing on unboxing.
     */
    public void setState(Long value) {
        this.lastSyncTime = value == null ? 0L : value;
    }
}
