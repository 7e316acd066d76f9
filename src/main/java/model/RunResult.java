package model;

/**
 * Progress along a route after an accepted fix: total distance, the distance into the current
 * segment and that segment's length (metres), and the segment's index.
 */
public class RunResult {
    public double totalDistance;
    public double segmentDistance;
    public double segmentLength;
    public int segmentIndex;
}
