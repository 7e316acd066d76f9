package app.data.model;

import io.realm.RealmObject;
import io.realm.ReleaseSession;

/**
 * Holds the username, display name, token and last sync time. Every setter stores its argument
 * unchanged, without validation, and an unset token reads as null.
 */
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
}
