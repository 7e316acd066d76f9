/*
 * Holds nine stored values for one record (four strings, four longs and one boolean) behind the
 * short getter and setter pairs w2_2 declares, with plain-named accessors over six of them. Every
 * accessor reads or writes its field directly, so a value stored under one name comes back under
 * the other: setOrderId("A") makes s0() return "A". The icon, pinned and score fields have no
 * plain-named accessor and are reached only through d/c, r0/e0 and U4/i2.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.w2_2;

public class Card extends c1_2 implements
        w2_2 {

    public String title;
    public String summary;
    public String color;
    public String icon;
    public long createdAt;
    public long views;
    public long rank;
    public boolean pinned;
    public long score;

    /**
     * Nothing is defaulted, so a new unmanaged Card starts with null strings, zero in every long
     * and false in pinned.
     */
    public Card() {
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
    public void I3(String value) {
        this.color = value;
    }

    @Override
    public String s0() {
        return color;
    }
    @Override
    public void d(String value) {
        this.icon = value;
    }

    @Override
    public String c() {
        return icon;
    }
    @Override
    public void n0(long value) {
        this.createdAt = value;
    }

    @Override
    public long R() {
        return createdAt;
    }
    @Override
    public void r5(long value) {
        this.views = value;
    }

    @Override
    public long p5() {
        return views;
    }
    @Override
    public void g2(long value) {
        this.rank = value;
    }

    @Override
    public long R4() {
        return rank;
    }
    @Override
    public void r0(boolean value) {
        this.pinned = value;
    }

    @Override
    public boolean e0() {
        return pinned;
    }
    @Override
    public void U4(long value) {
        this.score = value;
    }

    @Override
    public long i2() {
        return score;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getPurchaseToken() {
        return title;
    }

    public void setPurchaseToken(String value) {
        this.title = value;
    }

    /**
     * The purchase token, product id and order id sit in title, summary and color, and neither
     * route applies a format or null check.
     */
    public String getProductId() {
        return summary;
    }

    public void setProductId(String value) {
        this.summary = value;
    }

    public String getOrderId() {
        return color;
    }

    public void setOrderId(String value) {
        this.color = value;
    }

    /**
     * Start and expiry times are stored as given in createdAt and views, so
     * setExpiryTimeMillis(5000L) makes p5() return 5000.
     */
    public long getStartTimeMillis() {
        return createdAt;
    }

    public void setStartTimeMillis(long value) {
        this.createdAt = value;
    }

    public long getExpiryTimeMillis() {
        return views;
    }

    public void setExpiryTimeMillis(long value) {
        this.views = value;
    }

    public long getPaymentState() {
        return rank;
    }

    public void setPaymentState(long value) {
        this.rank = value;
    }
}
