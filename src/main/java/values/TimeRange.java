package values;

/** A span used by the cadence chart: a start offset and an end value, both in milliseconds. */
public class TimeRange {
    public long startMillis;
    public long endMillis;
}
