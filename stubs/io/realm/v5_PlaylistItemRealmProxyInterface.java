// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.PlaylistItem.
package io.realm;

import app.data.model.Post;
import app.data.model.SyncRecord;

public interface v5_PlaylistItemRealmProxyInterface {
    void setOrder(long order);
    long getOrder();
    SyncRecord getFolder();
    Post getTrack();
    void setTrack(Post track);
    void setFolder(SyncRecord folder);
}
