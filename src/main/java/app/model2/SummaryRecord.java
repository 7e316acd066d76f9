/*
 * Aggregate record: a label and name with mean, variance, count, and first-seen and last-seen
 * times.
 */
package app.model2;

public class SummaryRecord {
    public String label;
    public String name;
    public double mean;
    public long lastSeen;
    public double variance;
    public int count;
    public long firstSeen;
}
