// Stand-in for Google Fit (play-services-fitness, not served): one reading with its time.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one reading's values as plain floats by field, with its start and end time held in
 * nanoseconds, and is made once by its builder.
 */
public final class DataPoint {

    private final DataSource dataSource;
    private final Map<Field, Float> values;
    private final long startTimeNanos;
    private final long endTimeNanos;

    private DataPoint(Builder builder) {
        this.dataSource = builder.dataSource;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(builder.values));
        this.startTimeNanos = builder.startTimeNanos;
        this.endTimeNanos = builder.endTimeNanos;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gives the stored float, or 0 for a field never set, where Play services returns a Value
     * object for the field.
     */
    public float getValue(Field field) {
        Float value = values.get(field);
        return value == null ? 0f : value;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final Map<Field, Float> values = new LinkedHashMap<>();
        private long startTimeNanos;
        private long endTimeNanos;
        private boolean built;

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        private void checkNotBuilt() {
            if (built) {
                throw new IllegalStateException("Builder should not be mutated after calling #build.");
            }
        }

        public Builder setField(Field field, float value) {
            checkNotBuilt();
            values.put(field, value);
            return this;
        }

        public Builder setField(Field field, int value) {
            return setField(field, (float) value);
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            checkNotBuilt();
            startTimeNanos = unit.toNanos(timestamp);
            endTimeNanos = startTimeNanos;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            checkNotBuilt();
            startTimeNanos = unit.toNanos(startTime);
            endTimeNanos = unit.toNanos(endTime);
            return this;
        }

        public DataPoint build() {
            checkNotBuilt();
            built = true;
            return new DataPoint(this);
        }

        // Short names under which the app's code calls the same members.
        public Builder b(Field field, float value) {
            return setField(field, value);
        }

        public Builder b(Field field, int value) {
            return setField(field, value);
        }

        public Builder c(long startTime, long endTime, TimeUnit unit) {
            return setTimeInterval(startTime, endTime, unit);
        }

        public DataPoint a() {
            return build();
        }
    }

    // Short names under which the app's code calls the same members.
    public static Builder J(DataSource dataSource) {
        return builder(dataSource);
    }
}
