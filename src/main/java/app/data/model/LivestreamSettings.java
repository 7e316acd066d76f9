package app.data.model;

import io.realm.LivestreamSettingsRealmInterface;
import io.realm.RealmObject;

/**
 * Holds a stream URL, a key and an enabled flag. The setters store values unchanged.
 */
public class LivestreamSettings extends RealmObject implements LivestreamSettingsRealmInterface {

    public String streamUrl;
    public String streamKey;
    public boolean enabled;
    /** The app-wide settings of this install, kept in the same single row of the admin realm. */
    public String deviceId;
    public String fcmToken;
    public String pushToken;
    public boolean debugMode;
    public boolean configUpdatePending;

    /**
     * New settings start disabled, and the URL and key start null.
     */
    public LivestreamSettings() {
        enabled = false;
        deviceId = java.util.UUID.randomUUID().toString();
    }

    @Override
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String getStreamKey() {
        return streamKey;
    }

    @Override
    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** Set when a push says the remote config changed; cleared after the next successful fetch. */
    public void setConfigUpdatePending(boolean configUpdatePending) {
        this.configUpdatePending = configUpdatePending;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long lastAdImpressionTime;

    public long getLastAdImpressionTime() {
        return lastAdImpressionTime;
    }

    public void setLastAdImpressionTime(long value) {
        this.lastAdImpressionTime = value;
    }
}
