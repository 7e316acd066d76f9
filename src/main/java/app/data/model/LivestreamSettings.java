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

    /**
     * New settings start disabled, and the URL and key start null.
     */
    public LivestreamSettings() {
        setEnabled(false);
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
}
