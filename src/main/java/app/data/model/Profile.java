/*
 * Holds one named record with a UUID key, a label, a deleted flag, four long timestamps and two
 * doubles. The constructor assigns a random key and a false flag after the optional j3() call.
 * equals and hashCode use the same nine values, so equal profiles always hash alike. Plain-named
 * accessors alias each field, several under two or three names.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.s2_2;

import java.util.Objects;
import java.util.UUID;

public class Profile extends c1_2 implements
        s2_2 {

    public String key;
    public String label;
    public double ratio;
    public long createdAt;
    public boolean enabled;
    public long updatedAt;
    public long deletedAt;
    public long syncedAt;
    public double scale;

    public Profile() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        b(UUID.randomUUID().toString());
        // Starting false means isDeleted() reads false on a new Profile.
        j(false);
    }
    @Override
    public void b(String value) {
        this.key = value;
    }

    @Override
    public String a() {
        return key;
    }
    @Override
    public void k(String value) {
        this.label = value;
    }

    @Override
    public String p() {
        return label;
    }
    @Override
    public void W5(double value) {
        this.ratio = value;
    }

    @Override
    public double B4() {
        return ratio;
    }
    @Override
    public void j6(long value) {
        this.createdAt = value;
    }

    @Override
    public long X1() {
        return createdAt;
    }
    @Override
    public void j(boolean value) {
        this.enabled = value;
    }

    @Override
    public boolean g() {
        return enabled;
    }
    @Override
    public void m(long value) {
        this.updatedAt = value;
    }

    @Override
    public long l() {
        return updatedAt;
    }
    @Override
    public void n(long value) {
        this.deletedAt = value;
    }

    @Override
    public long o() {
        return deletedAt;
    }
    @Override
    public void u(long value) {
        this.syncedAt = value;
    }

    @Override
    public long v() {
        return syncedAt;
    }
    @Override
    public void k6(double value) {
        this.scale = value;
    }

    @Override
    public double y6() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof Profile))
            return false;
        
        Profile other = (Profile)o;
        
        // Every stored value takes part, so two profiles built separately stay unequal until one
        // key is copied onto the other, since each gets its own random UUID.
        if (!Objects.equals(other.a(), a()))
            return false;
        if (!Objects.equals(other.p(), p()))
            return false;
        if (!Objects.equals(other.X1(), X1()))
            return false;
        if (!Objects.equals(other.l(), l()))
            return false;
        if (!Objects.equals(other.o(), o()))
            return false;
        if (!Objects.equals(other.v(), v()))
            return false;
        // The doubles compare as boxed Double values, so NaN matches NaN and 0.0 does not match
        // -0.0.
        if (!Objects.equals(other.B4(), B4()))
            return false;
        if (!Objects.equals(other.y6(), y6()))
            return false;
        if (!Objects.equals(other.g(), g()))
            return false;
        
        return true;
    }

    /**
     * Objects.hash boxes the same nine values equals checks, which keeps hashCode consistent with
     * equals. Because these fields are mutable, a Profile changed while held in a hash-based set
     * or map no longer sits in the bucket its new hash points to.
     */
    @Override
    public int hashCode() {
        return Objects.hash(a(), p(), X1(), l(), o(), v(), B4(), y6(), g());
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return key;
    }

    public String getId() {
        return key;
    }

    public void setUuid(String value) {
        this.key = value;
    }

    public String getName() {
        return label;
    }

    public void setName(String value) {
        this.label = value;
    }

    /**
     * The deleted flag is the enabled field behind j/g.
     */
    public boolean isDeleted() {
        return enabled;
    }

    public void setDeleted(boolean value) {
        this.enabled = value;
    }

    /**
     * getCreatedAt and getCreatedTimestamp both read createdAt, the long behind j6/X1.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public long getCreatedTimestamp() {
        return createdAt;
    }

    public void setCreatedAt(long value) {
        this.createdAt = value;
    }

    public void setCreatedTimestamp(long value) {
        this.createdAt = value;
    }

    /**
     * The edited timestamp and updatedAt are one field, written by m and read by l.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getEditedTimestamp() {
        return updatedAt;
    }

    public void setUpdatedAt(long value) {
        this.updatedAt = value;
    }

    public void setEditedTimestamp(long value) {
        this.updatedAt = value;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public long getDeletedTimestamp() {
        return deletedAt;
    }

    public void setDeletedAt(long value) {
        this.deletedAt = value;
    }

    public void setDeletedTimestamp(long value) {
        this.deletedAt = value;
    }

    /**
     * Creation date and user-created timestamp share syncedAt, which is separate from the
     * createdAt field that getCreatedAt and getCreatedTimestamp read.
     */
    public long getCreationDate() {
        return syncedAt;
    }

    public long getUserCreatedTimestamp() {
        return syncedAt;
    }

    public void setCreationDate(long value) {
        this.syncedAt = value;
    }

    public void setUserCreatedTimestamp(long value) {
        this.syncedAt = value;
    }

    /**
     * Lifespan, distance lifespan and max distance all read ratio, so setLifespan(100.0) makes
     * getMaxDistance() return 100.0.
     */
    public double getLifespan() {
        return ratio;
    }

    public double getDistanceLifespan() {
        return ratio;
    }

    public double getMaxDistance() {
        return ratio;
    }

    public void setLifespan(double value) {
        this.ratio = value;
    }

    public void setDistanceLifespan(double value) {
        this.ratio = value;
    }

    /**
     * The initial distance is scale, the double behind k6/y6.
     */
    public double getInitialDistance() {
        return scale;
    }

    public void setInitialDistance(double value) {
        this.scale = value;
    }

    /**
     * Null maps to 0L, so setCreationDate((Long) null) leaves getCreationDate() at 0, while the
     * primitive overload stores the value given.
     */
    public void setCreationDate(Long value) {
        this.syncedAt = value == null ? 0L : value;
    }
}
