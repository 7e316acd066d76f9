/*
 * Realm-persisted record of three stored fields: name backs both the uuid and name accessors, body
 * backs the user id, and timestamp backs status.
 */
package app.data.model;

import io.realm.RealmObject;

public class Memo extends RealmObject {
    public String name;
    public String body;
    public long timestamp;

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setUuid(String value) {
        this.name = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getUserId() {
        return body;
    }

    public void setUserId(String value) {
        this.body = value;
    }

    /**
     * Returns timestamp, so setStatus(5) followed by reading timestamp gives 5.
     */
    public long getStatus() {
        return timestamp;
    }

    public void setStatus(long value) {
        this.timestamp = value;
    }
}
