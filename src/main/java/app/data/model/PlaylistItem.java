/*
 * Links one playlist entry to a Post through track and to a SyncRecord through folder, with a
 * numeric order. The constructor only does the proxy step, so both references start null and order
 * starts at zero until the setters run.
 */
package app.data.model;

import io.realm.RealmObject;
import io.realm.v5_PlaylistItemRealmProxyInterface;

public class PlaylistItem extends RealmObject implements v5_PlaylistItemRealmProxyInterface {
    public SyncRecord folder;
    public Post track;
    /**
     * Stored as given; nothing here stops two items from sharing an order value.
     */
    public long order;


    public PlaylistItem() {
        super();
        // A managed proxy sets up its Realm context before any field is touched
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public void setOrder(long order) {
        this.order = order;
    }

    @Override
    public long getOrder() {
        return this.order;
    }

    @Override
    public SyncRecord getFolder() {
        return this.folder;
    }

    @Override
    public Post getTrack() {
        return this.track;
    }

    @Override
    public void setTrack(Post track) {
        this.track = track;
    }

    @Override
    public void setFolder(SyncRecord folder) {
        this.folder = folder;
    }

}
