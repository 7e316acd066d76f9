package app.data.model;

import io.realm.RealmObject;
import io.realm.RealmList;
import io.realm.annotations.Ignore;

import java.util.Objects;
import java.util.UUID;

public class SyncRecord extends RealmObject {
    public String identifier;
    public String ownerKey;
    public long startTime;
    public long endTime;
    public long sequence;
    public String label;
    public long rank;
    public String path;
    public long duration;
    public long size;
    public double weight;
    public double ratio;
    public long revision;
    public long baseCount;
    public boolean deleted;
    public boolean pinned;
    public boolean hidden;
    public boolean locked;
    public Long parentRef;
    public long count;
    public Double minValue;
    public Double maxValue;
    public Double average;
    public Double total;
    public Long groupId;
    public long offset;
    public long limit;
    public Double lat;
    public Double lng;
    public Long parentId;
    public long retryCount;
    public Double score;
    public Long lastSyncId;
    public String title;
    public long updatedAt;
    public String summary;
    public String location;
    public String description;
    public String category;
    public String notes;
    public String status;
    public RealmList<WorkoutSession> children;
    public RealmList<WorkoutSession> sections;
    public RealmList<RunActivity> items;
    public RealmList<String> tags;
    public String token;
    public boolean enabled;
    public boolean visible;
    public boolean archived;
    public long createdAt;
    public long modifiedAt;
    public long expiresAt;
    public long priority;
    public long version;
    public long order;
    public String comment;
    @Ignore
    public String remark;
    /**
     * Not persisted, for the same reason as remark, and likewise left out of equals.
     */
    @Ignore
    public String extra;
    public long lastAccess;

    /**
     * Realm needs this public no-argument constructor. Each call gives the record a fresh random
     * identifier and token, so two separately created records compare unequal unless setIdentifier
     * gives them the same identifier.
     */
    public SyncRecord() {
        identifier = UUID.randomUUID().toString();
        token = UUID.randomUUID().toString();
        startTime = 1;
        revision = 0;
        // Lists start empty rather than null, so items can be added to a new unmanaged record
        // without a null check, and two fresh records' lists compare equal.
        children = new RealmList<>();
        items = new RealmList<>();
        tags = new RealmList<>();
        sections = new RealmList<>();
        offset = 0;
        limit = 0;
        enabled = true;
        visible = true;
        archived = false;
        hidden = false;
        version = 0;
        order = 0;
        deleted = false;
        pinned = false;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setItems(RealmList<RunActivity> items) {
        this.items = items;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTags(RealmList<String> tags) {
        this.tags = tags;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setBaseCount(long baseCount) {
        this.baseCount = baseCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
    }

    public void setChildren(RealmList<WorkoutSession> children) {
        this.children = children;
    }

    public void setLastSyncId(Long lastSyncId) {
        this.lastSyncId = lastSyncId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setSections(RealmList<WorkoutSession> sections) {
        this.sections = sections;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setParentRef(Long parentRef) {
        this.parentRef = parentRef;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Field-by-field equality that stops at the first mismatch. token, enabled, visible, priority,
     * lastAccess, remark and extra are not compared, so records differing only in those are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof rather than getClass(), so a managed record, which Realm represents with a
        // generated subclass, can still match an unmanaged one.
        if (!(obj instanceof SyncRecord)) {
            return false;
        }
        SyncRecord other = (SyncRecord) obj;
        if (!Objects.equals(other.identifier, identifier)) {
            return false;
        }
        else if(!Objects.equals(other.ownerKey, ownerKey)) {
            return false;
        }
        else if(!Objects.equals(other.startTime, startTime)) {
            return false;
        }
        else if(!Objects.equals(other.sequence, sequence)) {
            return false;
        }
        else if(!Objects.equals(other.rank, rank)) {
            return false;
        }
        else if(!Objects.equals(other.duration, duration)) {
            return false;
        }
        else if(!Objects.equals(other.size, size)) {
            return false;
        }
        else if(!Objects.equals(other.weight, weight)) {
            return false;
        }
        else if(!Objects.equals(other.ratio, ratio)) {
            return false;
        }
        else if(!Objects.equals(other.revision, revision)) {
            return false;
        }
        else if(!Objects.equals(other.baseCount, baseCount)) {
            return false;
        }
        else if(!Objects.equals(other.deleted, deleted)) {
            return false;
        }
        else if(!Objects.equals(other.pinned, pinned)) {
            return false;
        }
        else if(!Objects.equals(other.hidden, hidden)) {
            return false;
        }
        else if(!Objects.equals(other.locked, locked)) {
            return false;
        }
        else if(!Objects.equals(other.parentRef, parentRef)) {
            return false;
        }
        else if(!Objects.equals(other.count, count)) {
            return false;
        }
        else if(!Objects.equals(other.minValue, minValue)) {
            return false;
        }
        else if(!Objects.equals(other.maxValue, maxValue)) {
            return false;
        }
        else if(!Objects.equals(other.average, average)) {
            return false;
        }
        else if(!Objects.equals(other.total, total)) {
            return false;
        }
        else if(!Objects.equals(other.groupId, groupId)) {
            return false;
        }
        else if(!Objects.equals(other.offset, offset)) {
            return false;
        }
        else if(!Objects.equals(other.limit, limit)) {
            return false;
        }
        else if(!Objects.equals(other.lat, lat)) {
            return false;
        }
        else if(!Objects.equals(other.lng, lng)) {
            return false;
        }
        else if(!Objects.equals(other.parentId, parentId)) {
            return false;
        }
        else if(!Objects.equals(other.retryCount, retryCount)) {
            return false;
        }
        else if(!Objects.equals(other.score, score)) {
            return false;
        }
        else if(!Objects.equals(other.lastSyncId, lastSyncId)) {
            return false;
        }
        else if(!Objects.equals(other.title, title)) {
            return false;
        }
        else if(!Objects.equals(other.updatedAt, updatedAt)) {
            return false;
        }
        else if(!Objects.equals(other.summary, summary)) {
            return false;
        }
        else if(!Objects.equals(other.category, category)) {
            return false;
        }
        else if(!Objects.equals(other.notes, notes)) {
            return false;
        }
        else if(!Objects.equals(other.status, status)) {
            return false;
        }
        else if(!Objects.equals(other.children, children)) {
            return false;
        }
        else if(!Objects.equals(other.sections, sections)) {
            return false;
        }
        else if(!Objects.equals(other.items, items)) {
            return false;
        }
        else if(!Objects.equals(other.tags, tags)) {
            return false;
        }
        else if(!Objects.equals(other.location, location)) {
            return false;
        }
        else if(!Objects.equals(other.description, description)) {
            return false;
        }
        else if(!Objects.equals(other.comment, comment)) {
            return false;
        }
        else if(!Objects.equals(other.expiresAt, expiresAt)) {
            return false;
        }
        else if(!Objects.equals(other.version, version)) {
            return false;
        }
        else if(!Objects.equals(other.modifiedAt, modifiedAt)) {
            return false;
        }
        else if(!Objects.equals(other.createdAt, createdAt)) {
            return false;
        }
        else if(!Objects.equals(other.order, order)) {
            return false;
        }
        else if(!Objects.equals(other.endTime, endTime)) {
            return false;
        }
        else if(!Objects.equals(other.label, label)) {
             return false;
        }
        else if(!Objects.equals(other.path, path)) {
            return false;
        }
        else if(!Objects.equals(other.archived, archived)) {
            return false;
        }

        return true;
    }
}
