package app.model3;

/**
 * Represents a measurement type that takes the form of
 * a single value for total amount for a particular exercise.
 *
 */
public class TotalMeasurement extends Measurement {

    public TotalMeasurement(TotalMeasurementBuilder builder) {
        super(builder);
    }

    public static class TotalMeasurementBuilder extends MeasurementBuilder {

        @Override
        public Measurement build() {
            // Creates a TotalMeasurement from the builder's values at the moment of the call.
            return new TotalMeasurement(this);
        }
    }
}
