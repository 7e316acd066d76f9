package app.model3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contiguous segment of an exercise, holding an unmodifiable copy of
 * its rate measurements.
 */
public class Segment {
    public final List<RateMeasurement> points;

    public Segment(SegmentBuilder builder) {
        // Copies points, so later builder changes do not reach the segment. A null points list
        // throws NullPointerException.
        this.points = Collections.unmodifiableList(new ArrayList<>(builder.points));
    }

    public static class SegmentBuilder {
        public List<RateMeasurement> points;
    }
}
