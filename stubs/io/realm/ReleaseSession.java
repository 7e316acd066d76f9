// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.UserAccount.
package io.realm;


public interface ReleaseSession {
    String getToken();
    String getDisplayName();
    void setDisplayName(String displayName);
    void setToken(String token);
    String getUsername();
    void setUsername(String username);
    long getLastSyncTime();
    void setLastSyncTime(long lastSyncTime);
}
