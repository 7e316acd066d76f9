package app.model3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session in an exercise log, holding an unmodifiable copy of its
 * range measurements.
 */
public class Session {
    public final List<RangeMeasurement> entries;


    /**
     * Copies entries, so later builder changes do not reach the session. Of the builder's fields,
     * only entries is kept, and a null list throws NullPointerException.
     */
    public Session(SessionBuilder builder) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(builder.entries));
    }

    public static class SessionBuilder {
        public List<RangeMeasurement> entries;
        public String title;
        public String notes;
        public String category;
        public Integer priority;
        public String location;
        public Annotation meta;
        public String tag;
    }
}
