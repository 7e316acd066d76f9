/*
 * A double value paired with a long timestamp, both public and mutable.
 */
package app.model2;

public class TimedValue {
    public double value;
    public long timestamp;
}
