// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.LivestreamSettings.
package io.realm;


public interface LivestreamSettingsRealmInterface {
    void setStreamUrl(String streamUrl);
    void setEnabled(boolean enabled);
    String getStreamUrl();
    String getStreamKey();
    void setStreamKey(String streamKey);
    boolean isEnabled();
}
