/*
 * Start and end times in milliseconds; nothing enforces that the start comes before the end.
 */
package app.model2;

public class TimeRange {
    public long startMillis;
    public long endMillis;
}
