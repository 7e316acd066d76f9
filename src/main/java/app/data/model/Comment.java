package app.data.model;

import io.realm.c1_2;
import io.realm.e3_2;
import io.realm.w0;

import java.util.Objects;
import java.util.UUID;

/**
 * Defaults give random UUID text, votes of 1 and an empty replies list, so fresh Comments differ
 * from one another in text.
 */
public class Comment extends c1_2 implements
        e3_2 {

    public String text;
    public w0<GeoPoint2> replies;
    public long votes;

    public Comment() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        b(UUID.randomUUID().toString());
        Y3(1);
        t4(new w0<>());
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
    public void t4(w0<GeoPoint2> value) {
        this.replies = value;
    }

    @Override
    public w0<GeoPoint2> g1() {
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
        
        // Text, votes and replies all take part. replies is compared with Objects.equals, so two
        // null lists match.
        if (!Objects.equals(other.a(), a()))
            return false;
        if (!Objects.equals(other.o6(), o6()))
            return false;
        if (!Objects.equals(other.g1(), g1()))
            return false;
        
        return true;
    }
}
