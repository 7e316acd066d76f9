package app.model3;

/**
 * Represents a measurement that measures an amount per time value
 * for an activity.
 *
 */
public class RateMeasurement extends Measurement {

    public RateMeasurement(RateMeasurementBuilder builder) {
        super(builder);
    }

    public static class RateMeasurementBuilder extends MeasurementBuilder{

        @Override
        public Measurement build() {
            // Creates a RateMeasurement from the builder's values at the moment of the call.
            return new RateMeasurement(this);
        }
    }
}
