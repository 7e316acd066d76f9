/*
 * Holds one list entry made of a string id, a repeat count and an ordered list of GeoPoint2
 * children. The constructor fills in defaults after the optional j3() call. equals compares all
 * three stored values, so the child list takes part in equality through GeoPoint2.equals. Several
 * plain-named accessors alias each field, and they all share the same underlying value.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.e3_2;
import io.realm.RealmList;

import java.util.Objects;
import java.util.UUID;

public class Comment extends c1_2 implements
        e3_2 {

    public String text;
    public RealmList<GeoPoint2> replies;
    public long votes;

    public Comment() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        b(UUID.randomUUID().toString());
        // The count starts at 1, so a freshly built entry reads 1 from getRepeat() before any
        // edit.
        Y3(1);
        // The child list starts empty rather than null, so getSegments().add(...) works on a new
        // entry straight away.
        t4(new RealmList<>());
    }
    @Override
    public void b(String value) {
        this.text = value;
    }

    @Override
    public String a() {
        return text;
    }
    @Override
    public void t4(RealmList<GeoPoint2> value) {
        this.replies = value;
    }

    @Override
    public RealmList<GeoPoint2> g1() {
        return replies;
    }
    @Override
    public void Y3(long value) {
        this.votes = value;
    }

    @Override
    public long o6() {
        return votes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof Comment))
            return false;
        
        Comment other = (Comment)o;
        
        // text defaults to a random UUID, so two separately built entries compare unequal until
        // one id is copied onto the other.
        if (!Objects.equals(other.a(), a()))
            return false;
        // Objects.equals boxes both longs and compares the Long values, so votes of 3 and 3 match.
        if (!Objects.equals(other.o6(), o6()))
            return false;
        if (!Objects.equals(other.g1(), g1()))
            return false;
        
        return true;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return text;
    }

    public String getId() {
        return text;
    }

    public void setUuid(String value) {
        this.text = value;
    }

    /**
     * getRepeat, getRepetitions, getRepeatCount and getFirstSeen all return votes; setRepeat and
     * setPosition both write it.
     */
    public long getRepeat() {
        return votes;
    }

    public long getRepetitions() {
        return votes;
    }

    public long getRepeatCount() {
        return votes;
    }

    public long getFirstSeen() {
        return votes;
    }

    public void setRepeat(long value) {
        this.votes = value;
    }

    /**
     * Every list getter returns the same reference, so an item added through getSteps() is seen
     * through getSegments() too.
     */
    public RealmList<GeoPoint2> getSegments() {
        return replies;
    }

    public RealmList<GeoPoint2> getSegmentList() {
        return replies;
    }

    public RealmList<GeoPoint2> getSteps() {
        return replies;
    }

    public RealmList<GeoPoint2> getPoints() {
        return replies;
    }

    public RealmList<GeoPoint2> getTargets() {
        return replies;
    }

    public void setSegments(RealmList<GeoPoint2> value) {
        this.replies = value;
    }

    public void setSegmentList(RealmList<GeoPoint2> value) {
        this.replies = value;
    }

    /** The training editor's less/more buttons set the serie's repeat count through this name. */
    public void setPosition(int value) {
        // The int widens to long with no loss, so setPosition(4) stores 4L.
        this.votes = value;
    }
}
