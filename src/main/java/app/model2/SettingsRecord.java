/*
 * Numeric settings record. Primitive fields start at zero, while the boxed min, max and bound
 * values start null, so an absent value stays distinct from zero.
 */
package app.model2;

public class SettingsRecord {
    public long recordId;
    public double scale = 0.0;
    public long updatedAt = 0L;
    public int count = 0;
    public double offset = 0.0;
    public double ratio = 0.0;
    public double gain = 0.0;
    public Double maxValue = null;
    public Double minValue = null;
    public int level = 0;
    public int retries = 0;
    public Double upperBound = null;
    public Double lowerBound = null;
}
