package model;

/**
 * A route milestone reached: type 1 for a plain one, type 2 for one that also carries the track
 * index and the album duration (seconds).
 */
public class MilestoneEvent {
    public int type;
    public int trackIndex;
    public int duration;
}
