package app.data.model;

import io.realm.c1_2;
import io.realm.q2_2;
import io.realm.w0;

import java.util.Objects;

/**
 * Stored session with five child lists. equals compares every field, and copy() rebuilds each
 * child, so the copy shares no child object with the source.
 */
public class WorkoutSession extends c1_2 implements
        q2_2 {

    public long startTime;
    public long endTime;
    public long elapsed;
    public boolean active;
    public w0<Viewport> entries;
    public w0<Placement> notes;
    public w0<TimeRange> tags;
    public w0<Long> scores;
    public w0<Mark> marks;

    public WorkoutSession() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        V5(false);
        // startTime and endTime are not set here and stay at the Java default of 0.
        t(0);
        // Every list starts empty rather than null, so copy() can iterate them on a fresh
        // instance.
        d0(new w0<>());
        S2(new w0<>());
        h4(new w0<>());
        B0(new w0<>());
        u3(new w0<>());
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
    public void d0(w0<Viewport> value) {
        this.entries = value;
    }

    @Override
    public w0<Viewport> K() {
        return entries;
    }
    @Override
    public void S2(w0<Placement> value) {
        this.notes = value;
    }

    @Override
    public w0<Placement> s2() {
        return notes;
    }
    @Override
    public void h4(w0<TimeRange> value) {
        this.tags = value;
    }

    @Override
    public w0<TimeRange> q3() {
        return tags;
    }
    @Override
    public void B0(w0<Long> value) {
        this.scores = value;
    }

    @Override
    public w0<Long> O2() {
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
    public void u3(w0<Mark> value) {
        this.marks = value;
    }

    @Override
    public w0<Mark> Q6() {
        return marks;
    }



    // Returns a new instance with the values and child lists copied
    public WorkoutSession copy() {
        WorkoutSession copy = new WorkoutSession();
        copy.E(g0());
        copy.Z(m0());
        copy.t(s());
        
        // Deep clone entries
        copy.d0(new w0<>());
        // Each child is rebuilt into a new object from its getters, so edits to the copy's
        // children leave the source untouched. A null element in the list would throw here.
        for (Viewport item : K()) {
            Viewport itemCopy = new Viewport();
            itemCopy.position = item.f();
            itemCopy.x = item.r();
            itemCopy.y = item.w();
            itemCopy.width = item.c6();
            itemCopy.height = item.F4();
            itemCopy.scale = item.N5();
            itemCopy.count = item.b0();
            itemCopy.layer = item.j2();
            itemCopy.rotation = item.M5();
            itemCopy.alpha = item.b4();
            itemCopy.value = item.W();
            copy.K().add(itemCopy);
        }
        
        // Deep clone notes
        copy.S2(new w0<>());
        for (Placement item : s2()) {
            Placement itemCopy = new Placement();
            itemCopy.position = item.f();
            itemCopy.x = item.r();
            itemCopy.y = item.w();
            itemCopy.count = item.b0();
            itemCopy.value = item.W();
            itemCopy.angle = item.d4();
            copy.s2().add(itemCopy);
        }
        
        // Deep clone tags
        copy.h4(new w0<>());
        for (TimeRange item : q3()) {
            TimeRange itemCopy = new TimeRange();
            itemCopy.position = item.f();
            itemCopy.length = item.c5();
            copy.q3().add(itemCopy);
        }
        
        // Copy scores
        copy.B0(new w0<>());
        // Long elements are immutable values, so copying the references is enough.
        copy.O2().addAll(O2());
        
        // Deep clone marks
        copy.u3(new w0<>());
        for (Mark item : Q6()) {
            Mark itemCopy = new Mark();
            itemCopy.position = item.f();
            itemCopy.weight = item.B2();
            copy.Q6().add(itemCopy);
        }
        
        copy.V5(H5());
        return copy;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        // The instanceof test accepts subclasses, so a subclass instance and a plain instance with
        // the same values compare equal.
        if (!(o instanceof WorkoutSession))
            return false;
        
        WorkoutSession other = (WorkoutSession)o;
        
        // Lists are compared with Objects.equals: two null lists match, but one null and one
        // non-null do not.
        if (!Objects.equals(other.g0(), g0()))
            return false;
        if (!Objects.equals(other.m0(), m0()))
            return false;
        if (!Objects.equals(other.s(), s()))
            return false;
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
}
