/*
 * An exercise log holding totals, sessions and laps copied from an ExerciseLogBuilder.
 */
package app.model3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An exercise log holding unmodifiable copies of its total measurements,
 * sessions and laps.
 */
public class ExerciseLog {
    public final List<TotalMeasurement> sets;
    public final List<Session> entries;
    public final List<Lap> markers;

    /**
     * Each list is copied, so later changes to the builder do not reach the log. Each builder list
     * must be non-null, because new ArrayList throws on null.
     */
    public ExerciseLog(ExerciseLogBuilder builder) {
        this.sets = Collections.unmodifiableList(new ArrayList<>(builder.sets));
        this.entries = Collections.unmodifiableList(new ArrayList<>(builder.entries));
        this.markers = Collections.unmodifiableList(new ArrayList<>(builder.markers));
    }

    public static class ExerciseLogBuilder {
        public List<TotalMeasurement> sets;
        public List<Session> entries;
        public List<Lap> markers;
    }
}
