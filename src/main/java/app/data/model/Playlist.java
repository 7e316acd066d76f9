/*
 * Holds one playlist record for Realm storage: identifiers, active and deleted flags, a title,
 * numeric fields and an ordered list of PlaylistItem entries. The constructor gives each new
 * instance two separately generated random UUIDs and an empty item list, and every other field
 * keeps its Java default until a setter runs. The overridden accessors read or write the matching
 * field with no checks or side effects.
 */
package app.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.v5_PlaylistRealmProxyInterface;

import java.util.UUID;

public class Playlist extends RealmObject implements v5_PlaylistRealmProxyInterface {
    public double ratio;
    public String id;
    /**
     * List order is kept apart from each PlaylistItem's own order value; nothing in this class
     * keeps the two in step.
     */
    public RealmList<PlaylistItem> items;
    public String externalId;
    public String title;
    public long duration;
    public boolean active;
    public long position;
    public boolean deleted;
    public double score;
    public long updatedAt;
    public long createdAt;
    public long syncedAt;


    public Playlist() {
        super();
        // A managed proxy sets up its Realm context before any field is touched
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Generated independently, so id and externalId of a new playlist are distinct values,
        // replaced only through setId and setExternalId.
        setId(UUID.randomUUID().toString());
        setExternalId(UUID.randomUUID().toString());
        setActive(false);
        setDeleted(false);
        // A non-null empty list, so items can be added to a new playlist without creating one
        // first.
        setItems(new RealmList<>());
    }

    @Override
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * The raw type here and in getItems means the element type is not checked when compiling;
     * callers get PlaylistItem only if that is what was stored.
     */
    @Override
    public void setItems(RealmList items) {
        this.items = items;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public RealmList getItems() {
        return this.items;
    }

    @Override
    public double getScore() {
        return this.score;
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    @Override
    public double getRatio() {
        return this.ratio;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getExternalId() {
        return this.externalId;
    }

    @Override
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    public long getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public long getUpdatedAt() {
        return this.updatedAt;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setSyncedAt(long syncedAt) {
        this.syncedAt = syncedAt;
    }

    @Override
    public long getSyncedAt() {
        return this.syncedAt;
    }

}
