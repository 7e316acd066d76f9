package app.model3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lap (or split) in an exercise, holding an unmodifiable copy of
 * its segments.
 */
public class Lap {
    public final List<Segment> segments;

    public Lap(LapBuilder builder) {
        // Copies segments, so later builder changes do not reach the lap. Of the builder's fields,
        // only segments is kept, and a null list throws NullPointerException.
        this.segments = Collections.unmodifiableList(new ArrayList<>(builder.segments));
    }

    public static class LapBuilder {
        public List<Segment> segments;
        public String name;
        public String label;
        public String tag;
        public String pace;
        public Integer count;
        public String note;
        public Annotation meta;
    }
}
