/*
 * Holds one child item made of an id string, a long and two doubles, and serves as the element
 * type of Comment's list. The constructor gives each new item a random UUID id and a long of 0.
 * equals compares all four values, so list equality in Comment works element by element. Many
 * plain-named accessors alias the three non-id fields: the long sits behind several type and unit
 * names, and each double behind several measurement names.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.g3_2;

import java.util.Objects;
import java.util.UUID;

public class GeoPoint2 extends c1_2 implements
        g3_2 {

    public String author;
    public long timestamp;
    public double latitude;
    public double longitude;

    public GeoPoint2() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        b(UUID.randomUUID().toString());
        // A new item therefore reads 0 from getType(), getTargetUnit() and every other alias of
        // timestamp.
        E6(0);
    }
    @Override
    public void b(String value) {
        this.author = value;
    }

    @Override
    public String a() {
        return author;
    }
    @Override
    public void E6(long value) {
        this.timestamp = value;
    }

    @Override
    public long O4() {
        return timestamp;
    }
    /**
     * b1 writes longitude and U2 writes latitude, so the setter/getter pairs are b1/S4 and U2/q1.
     */
    @Override
    public void b1(double value) {
        this.longitude = value;
    }

    @Override
    public double S4() {
        return longitude;
    }
    @Override
    public void U2(double value) {
        this.latitude = value;
    }

    @Override
    public double q1() {
        return latitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof GeoPoint2))
            return false;
        
        GeoPoint2 other = (GeoPoint2)o;
        
        if (!Objects.equals(other.a(), a()))
            return false;
        if (!Objects.equals(other.O4(), O4()))
            return false;
        // The doubles are compared as boxed Double values, so NaN matches NaN here while 0.0 and
        // -0.0 do not match, unlike with ==.
        if (!Objects.equals(other.q1(), q1()))
            return false;
        if (!Objects.equals(other.S4(), S4()))
            return false;
        
        return true;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return author;
    }

    public String getId() {
        return author;
    }

    public void setUuid(String value) {
        this.author = value;
    }

    public long getTargetUnit() {
        return timestamp;
    }

    public long getTargetType() {
        return timestamp;
    }

    public long getType() {
        return timestamp;
    }

    public long getLastSeen() {
        return timestamp;
    }

    public void setTargetUnit(long value) {
        this.timestamp = value;
    }

    public void setTargetType(long value) {
        this.timestamp = value;
    }

    public void setLastSeen(long value) {
        this.timestamp = value;
    }

    /**
     * Duration, amount, objective, quantity and distance all share longitude, so setDistance(2.5)
     * makes getAmount() return 2.5.
     */
    public double getDuration() {
        return longitude;
    }

    public double getAmount() {
        return longitude;
    }

    public double getObjective() {
        return longitude;
    }

    public double getQuantity() {
        return longitude;
    }

    public void setDuration(double value) {
        this.longitude = value;
    }

    public void setAmount(double value) {
        this.longitude = value;
    }

    public void setQuantity(double value) {
        this.longitude = value;
    }

    /**
     * Target value, speed, value, variance and intensity all share latitude, so setting one
     * overwrites what the others read.
     */
    public double getTargetValue() {
        return latitude;
    }

    public double getSpeed() {
        return latitude;
    }

    public double getValue() {
        return latitude;
    }

    public double getVariance() {
        return latitude;
    }

    public void setTargetValue(double value) {
        this.latitude = value;
    }

    public void setVariance(double value) {
        this.latitude = value;
    }

    public double getDistance() {
        return longitude;
    }

    public void setDistance(double value) {
        this.longitude = value;
    }

    /**
     * getUseHeartRate reads the same long as getType and getTargetUnit, so writing through any of
     * their setters changes all of them.
     */
    public long getUseHeartRate() {
        return timestamp;
    }

    public void setUseHeartRate(long value) {
        this.timestamp = value;
    }

    public double getIntensity() {
        return latitude;
    }

    public void setIntensity(double value) {
        this.latitude = value;
    }
}
