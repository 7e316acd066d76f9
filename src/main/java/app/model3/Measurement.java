/*
 * The shared base of total, range and rate measurements. Each subclass builder's build passes
 * itself to its subclass's constructor, which calls this one.
 */
package app.model3;

import org.joda.time.DateTime;

/**
 * Base of all measurements: minimum, maximum and average value with the time
 * they were recorded.
 */
public abstract class Measurement {
    public final Double minValue;
    public final Double maxValue;
    public final Double averageValue;
    public final DateTime recordedAt;

    /**
     * The four values are copied as they are, without checks, so any of them may be null.
     */
    public Measurement(MeasurementBuilder builder) {
        this.minValue = builder.minValue;
        this.maxValue = builder.maxValue;
        this.averageValue = builder.averageValue;
        this.recordedAt = builder.recordedAt;
    }

    public abstract static class MeasurementBuilder {
        public Double minValue;
        public Double maxValue;
        public Double averageValue;
        public DateTime recordedAt;
        public String unit;
        public String label;

        public abstract Measurement build();
    }
}
