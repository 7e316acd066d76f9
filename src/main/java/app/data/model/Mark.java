/*
 * Holds a pair of longs, position and weight, and serves as a list element in WorkoutSession.
 * equals treats two marks as equal when both longs match. The plain-named accessors give each long
 * three names: position is also timestamp and time, and weight is also step count and count.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.u2_2;

import java.util.Objects;

public class Mark extends c1_2 implements
        u2_2 {

    public long position;
    public long weight;

    /**
     * No defaults are written, so a new unmanaged Mark has position 0 and weight 0.
     */
    public Mark() {
        // Proxy instances set up their context
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
    }
    @Override
    public void i(long value) {
        this.position = value;
    }

    @Override
    public long f() {
        return position;
    }
    @Override
    public void r2(long value) {
        this.weight = value;
    }

    @Override
    public long B2() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof Mark))
            return false;

        Mark other = (Mark)o;

        // Both longs are boxed and compared as Long values, so a mark with position 10 and weight
        // 3 equals any other mark holding those two values, whatever its identity.
        if (!Objects.equals(other.f(), f()))
            return false;
        if (!Objects.equals(other.B2(), B2()))
            return false;

        return true;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long getPosition() {
        return position;
    }

    public long getTimestamp() {
        return position;
    }

    public long getTime() {
        return position;
    }

    public void setPosition(long value) {
        this.position = value;
    }

    /**
     * setTimestamp and setTime write position, so getPosition() returns whatever either of them
     * last stored.
     */
    public void setTimestamp(long value) {
        this.position = value;
    }

    public void setTime(long value) {
        this.position = value;
    }

    public long getWeight() {
        return weight;
    }

    public long getStepCount() {
        return weight;
    }

    public long getCount() {
        return weight;
    }

    public void setWeight(long value) {
        this.weight = value;
    }

    public void setStepCount(long value) {
        this.weight = value;
    }

    public void setCount(long value) {
        this.weight = value;
    }
}
