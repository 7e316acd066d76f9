package app.model2;

/**
 * Advanced options of interval sessions, passed between the plan generator screens as JSON.
 * warmUp, effort and recovery are the step amounts; repetitions counts effort/recovery pairs.
 * The percentages are of the maximum heart rate when useHeartRate, else of the VO2max speed.
 */
public class IntervalOptions {
    public boolean useHeartRate;
    public long warmUp;
    public long effort;
    public long recovery;
    public int repetitions;
    public int effortHeartRatePercent;
    public int effortSpeedPercent;
    public int recoveryHeartRatePercent;
    public int recoverySpeedPercent;
}
