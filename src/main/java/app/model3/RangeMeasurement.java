package app.model3;

/**
 * A range measurement represents a measurement that changes
 * over time, such as heart rate or cadence.
 *
 */
public class RangeMeasurement extends Measurement {

    public RangeMeasurement(RangeMeasurementBuilder builder) {
        super(builder);
    }

    public static class RangeMeasurementBuilder extends MeasurementBuilder {

        @Override
        public Measurement build() {
            // Creates a RangeMeasurement from the builder's values at the moment of the call.
            return new RangeMeasurement(this);
        }
    }
}
