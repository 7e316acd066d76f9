/*
 * Holds one record of two strings, four booleans and a long behind the short methods y2_2
 * declares, with plain-named accessors over every field. Besides the primitive setters, five
 * overloads take boxed Boolean or Long values and turn null into false or 0, so possibly-null
 * wrapper values can be stored without unboxing first. Java picks the overload from the argument's
 * static type. setAutoRenewing(true) uses the primitive version and setAutoRenewing(Boolean.TRUE)
 * the boxed one, and both store true.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.y2_2;

public class Folder extends c1_2 implements
        y2_2 {

    public String title;
    public String summary;
    public boolean starred;
    public boolean visible;
    public boolean locked;
    public boolean archived;
    public long sortOrder;

    /**
     * No defaults are written, so a new unmanaged Folder starts with null strings, false flags and
     * sortOrder 0.
     */
    public Folder() {
        // Proxy instances set up their context
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
    }
    @Override
    public void D(String value) {
        this.title = value;
    }

    @Override
    public String F() {
        return title;
    }
    @Override
    public void Q(String value) {
        this.summary = value;
    }

    @Override
    public String I() {
        return summary;
    }
    @Override
    public void n5(boolean value) {
        this.starred = value;
    }

    @Override
    public boolean m5() {
        return starred;
    }
    @Override
    public void y4(boolean value) {
        this.visible = value;
    }

    @Override
    public boolean E4() {
        return visible;
    }
    @Override
    public void r0(boolean value) {
        this.locked = value;
    }

    @Override
    public boolean e0() {
        return locked;
    }
    @Override
    public void Z0(boolean value) {
        this.archived = value;
    }

    @Override
    public boolean R0() {
        return archived;
    }
    @Override
    public void n0(long value) {
        this.sortOrder = value;
    }

    @Override
    public long R() {
        return sortOrder;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getPurchaseToken() {
        return title;
    }

    public void setPurchaseToken(String value) {
        this.title = value;
    }

    public String getProductId() {
        return summary;
    }

    public void setProductId(String value) {
        this.summary = value;
    }

    public boolean isEntitlementActive() {
        return starred;
    }

    public void setEntitlementActive(boolean value) {
        this.starred = value;
    }

    public boolean isAutoRenewing() {
        return visible;
    }

    public void setAutoRenewing(boolean value) {
        this.visible = value;
    }

    public boolean isGracePeriod() {
        return locked;
    }

    public void setGracePeriod(boolean value) {
        this.locked = value;
    }

    public boolean isAccountHold() {
        return archived;
    }

    public void setAccountHold(boolean value) {
        this.archived = value;
    }

    /**
     * The expiry time lives in sortOrder, the same long R() returns, so writing under either name
     * changes what the other reads.
     */
    public long getExpiryTimeMillis() {
        return sortOrder;
    }

    public void setExpiryTimeMillis(long value) {
        this.sortOrder = value;
    }

    /**
     * A null argument stores false instead of failing on unboxing, so
     * setEntitlementActive((Boolean) null) leaves m5() false.
     */
    public void setEntitlementActive(Boolean value) {
        this.starred = value != null && value;
    }

    public void setAutoRenewing(Boolean value) {
        this.visible = value != null && value;
    }

    public void setGracePeriod(Boolean value) {
        this.locked = value != null && value;
    }

    public void setAccountHold(Boolean value) {
        this.archived = value != null && value;
    }

    /**
     * Null maps to 0L, so setExpiryTimeMillis((Long) null) followed by getExpiryTimeMillis()
     * returns 0.
     */
    public void setExpiryTimeMillis(Long value) {
        this.sortOrder = value == null ? 0L : value;
    }
}
