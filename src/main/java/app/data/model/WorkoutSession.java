/*
 * Holds a record with start and end times, a long, an active flag, four child lists of Viewport,
 * Placement, TimeRange and Mark objects, a list of Long values, and two string lists declared at
 * the end. The constructor fills in defaults after the optional j3() call. copy() builds a
 * separate instance whose lists hold new child objects. equals compares the stored values and the
 * five data lists but not the two string lists. Plain-named accessors alias each field, some under
 * several names.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.q2_2;
import io.realm.RealmList;

import java.util.Objects;

public class WorkoutSession extends c1_2 implements
        q2_2 {

    public long startTime;
    public long endTime;
    public long elapsed;
    public boolean active;
    public RealmList<Viewport> entries;
    public RealmList<Placement> notes;
    public RealmList<TimeRange> tags;
    public RealmList<Long> scores;
    public RealmList<Mark> marks;

    public WorkoutSession() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        V5(false);
        // elapsed starts at 0, so getType(), getActive() and getRouteStyle() all read 0 on a new
        // session.
        t(0);
        // Each list starts empty rather than null, so copy() and callers can iterate or add
        // without a null check.
        d0(new RealmList<>());
        S2(new RealmList<>());
        h4(new RealmList<>());
        B0(new RealmList<>());
        u3(new RealmList<>());
    }
    @Override
    public void E(long value) {
        this.startTime = value;
    }

    @Override
    public long g0() {
        return startTime;
    }
    @Override
    public void Z(long value) {
        this.endTime = value;
    }

    @Override
    public long m0() {
        return endTime;
    }
    @Override
    public void t(long value) {
        this.elapsed = value;
    }

    @Override
    public long s() {
        return elapsed;
    }
    @Override
    public void d0(RealmList<Viewport> value) {
        this.entries = value;
    }

    @Override
    public RealmList<Viewport> K() {
        return entries;
    }
    @Override
    public void S2(RealmList<Placement> value) {
        this.notes = value;
    }

    @Override
    public RealmList<Placement> s2() {
        return notes;
    }
    @Override
    public void h4(RealmList<TimeRange> value) {
        this.tags = value;
    }

    @Override
    public RealmList<TimeRange> q3() {
        return tags;
    }
    @Override
    public void B0(RealmList<Long> value) {
        this.scores = value;
    }

    @Override
    public RealmList<Long> O2() {
        return scores;
    }
    @Override
    public void V5(boolean value) {
        this.active = value;
    }

    @Override
    public boolean H5() {
        return active;
    }
    @Override
    public void u3(RealmList<Mark> value) {
        this.marks = value;
    }

    @Override
    public RealmList<Mark> Q6() {
        return marks;
    }



    // Returns a new instance with the values and child lists copied
    public WorkoutSession copy() {
        // Building through the constructor gives the copy its defaults first, and the lines below
        // then overwrite them.
        WorkoutSession copy = new WorkoutSession();
        copy.E(g0());
        copy.Z(m0());
        copy.t(s());
        
        // Deep clone entries
        copy.d0(new RealmList<>());
        // Each list on the copy is replaced with a fresh one before its loop fills it, so source
        // and copy never share a list object.
        for (Viewport item : K()) {
            // A new Viewport receives the values read through the listed getters, so later edits
            // to a source point do not reach the copy.
            Viewport itemCopy = new Viewport();
            itemCopy.setTime(item.getTime());
            itemCopy.setLatitude(item.getLatitude());
            itemCopy.setLongitude(item.getLongitude());
            itemCopy.setAltitude(item.getAltitude());
            itemCopy.setAccuracy(item.getAccuracy());
            itemCopy.setSpeed(item.getSpeed());
            itemCopy.setSpeedAccuracy(item.getSpeedAccuracy());
            itemCopy.setVerticalAccuracy(item.getVerticalAccuracy());
            itemCopy.setDistance(item.getDistance());
            itemCopy.setInterpolated(item.isInterpolated());
            itemCopy.setLocked(item.isLocked()); itemCopy.setClosing(item.isClosing());
            copy.K().add(itemCopy);
        }
        
        // Deep clone notes
        copy.S2(new RealmList<>());
        for (Placement item : s2()) {
            Placement itemCopy = new Placement();
            itemCopy.setTimestamp(item.getTimestamp());
            itemCopy.setLatitude(item.getLatitude());
            itemCopy.setLongitude(item.getLongitude());
            itemCopy.setPinned(item.isPinned());
            itemCopy.setHighlighted(item.isHighlighted());
            itemCopy.setHeading(item.getHeading());
            copy.s2().add(itemCopy);
        }
        
        // Deep clone tags
        copy.h4(new RealmList<>());
        for (TimeRange item : q3()) {
            TimeRange itemCopy = new TimeRange();
            itemCopy.setStart(item.getStart());
            itemCopy.setEnd(item.getEnd());
            copy.q3().add(itemCopy);
        }
        
        // Copy scores
        copy.B0(new RealmList<>());
        // Long values are immutable, so copying the references with addAll is enough, and the
        // copy's list itself is still separate.
        copy.O2().addAll(O2());
        
        // Deep clone marks
        copy.u3(new RealmList<>());
        for (Mark item : Q6()) {
            Mark itemCopy = new Mark();
            // Fields are written directly here rather than through i and r2, which for a Mark
            // built with new stores the same values.
            itemCopy.position = item.f();
            itemCopy.weight = item.B2();
            copy.Q6().add(itemCopy);
        }
        
        // The flag read by H5 is carried over as well, so isAutoPaused() matches on the copy.
        copy.V5(H5());
        return copy;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof WorkoutSession))
            return false;
        
        WorkoutSession other = (WorkoutSession)o;
        
        // comments and likes are not compared, so two sessions that differ only in those lists are
        // equal.
        if (!Objects.equals(other.g0(), g0()))
            return false;
        if (!Objects.equals(other.m0(), m0()))
            return false;
        if (!Objects.equals(other.s(), s()))
            return false;
        // Lists compare element by element with each element's equals, so a copy() result equals
        // its source only where Viewport, Placement and TimeRange compare by value.
        if (!Objects.equals(other.K(), K()))
            return false;
        if (!Objects.equals(other.s2(), s2()))
            return false;
        if (!Objects.equals(other.q3(), q3()))
            return false;
        if (!Objects.equals(other.O2(), O2()))
            return false;
        if (!Objects.equals(other.H5(), H5()))
            return false;
        if (!Objects.equals(other.Q6(), Q6()))
            return false;
        
        return true;
    }

    /**
     * Equal sessions share these four scalars, so their hashes match. Sessions that differ only in
     * list contents can share a hash without being equal.
     */
    @Override
    public int hashCode() {
        // Scalars only: the lists hold Placement and Mark, whose hashes are not value-based.
        return Objects.hash(g0(), m0(), s(), H5());
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }

    /**
     * getType, getActive and getRouteStyle return the long elapsed field; the boolean active field
     * is read by isAutoPaused.
     */
    public long getType() {
        return elapsed;
    }

    public long getActive() {
        return elapsed;
    }

    public long getRouteStyle() {
        return elapsed;
    }

    public void setType(long value) {
        this.elapsed = value;
    }

    public void setRouteStyle(long value) {
        this.elapsed = value;
    }

    public boolean isAutoPaused() {
        return active;
    }

    public void setAutoPaused(boolean value) {
        this.active = value;
    }

    /**
     * All seven Viewport getters return the same list reference, so an item added through
     * getPoints() appears through getRecords().
     */
    public RealmList<Viewport> getPoints() {
        return entries;
    }

    public RealmList<Viewport> getEntries() {
        return entries;
    }

    public RealmList<Viewport> getLocations() {
        return entries;
    }

    public RealmList<Viewport> getTrackpoints() {
        return entries;
    }

    public RealmList<Viewport> getCoordinates() {
        return entries;
    }

    public RealmList<Viewport> getViewports() {
        return entries;
    }

    public RealmList<Viewport> getRecords() {
        return entries;
    }

    public void setPoints(RealmList<Viewport> value) {
        this.entries = value;
    }

    public void setRecords(RealmList<Viewport> value) {
        this.entries = value;
    }

    public void setEntries(RealmList<Viewport> value) {
        this.entries = value;
    }

    public RealmList<Placement> getPlacements() {
        return notes;
    }

    public void setPlacements(RealmList<Placement> value) {
        this.notes = value;
    }

    public RealmList<TimeRange> getTimeRanges() {
        return tags;
    }

    /**
     * Time ranges and heart rates share the tags list.
     */
    public RealmList<TimeRange> getHeartRates() {
        return tags;
    }

    public void setTimeRanges(RealmList<TimeRange> value) {
        this.tags = value;
    }

    public void setHeartRates(RealmList<TimeRange> value) {
        this.tags = value;
    }

    /**
     * Step detections are the Long list that copy() duplicates with addAll.
     */
    public RealmList<Long> getStepDetections() {
        return scores;
    }

    public void setStepDetections(RealmList<Long> value) {
        this.scores = value;
    }

    /**
     * getMarks and getSteps return the same Mark list.
     */
    public RealmList<Mark> getMarks() {
        return marks;
    }

    public RealmList<Mark> getSteps() {
        return marks;
    }

    public void setMarks(RealmList<Mark> value) {
        this.marks = value;
    }

    public void setSteps(RealmList<Mark> value) {
        this.marks = value;
    }

    /** Ids of the users who liked or commented on this segment; a copied activity starts with none. */
    public RealmList<String> comments = new RealmList<>();
    /**
     * Field initializers run before the constructor body, so both lists exist on every new
     * instance, including those made by copy().
     */
    public RealmList<String> likes = new RealmList<>();

    public RealmList<String> getComments() {
        return comments;
    }

    public RealmList<String> getLikes() {
        return likes;
    }
}
