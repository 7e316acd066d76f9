/*
 * Mutable sample: a double value with its error, a timestamp and a validity flag.
 */
package app.model2;

public class MetricSample {
    public double value;
    public long timestamp;
    public double error;
    public boolean valid;
}
