/*
 * Holds one record's name, description and size, each reachable two ways: through the short
 * methods a3_2 declares (b/a, d/c, t/s) and through plain-named accessors. Both routes read and
 * write the same field with no checks. So setUuid("x") followed by a() returns "x", and setType(4)
 * is read back by s() as 4.
 */
package app.data.model;

import io.realm.a3_2;
import io.realm.c1_2;

public class Attachment extends c1_2 implements
        a3_2 {

    public String name;
    public String description;
    public long size;

    /**
     * No defaults are written here, so a new unmanaged Attachment holds null strings and size 0.
     */
    public Attachment() {
        // Proxy instances set up their context
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
    }
    @Override
    public void b(String value) {
        this.name = value;
    }

    @Override
    public String a() {
        return name;
    }
    @Override
    public void d(String value) {
        this.description = value;
    }

    @Override
    public String c() {
        return description;
    }
    @Override
    public void t(long value) {
        this.size = value;
    }

    @Override
    public long s() {
        return size;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return name;
    }

    public void setUuid(String value) {
        this.name = value;
    }

    public String getSyncId() {
        return description;
    }

    public void setSyncId(String value) {
        this.description = value;
    }

    public long getType() {
        return size;
    }

    public void setType(long value) {
        this.size = value;
    }
}
