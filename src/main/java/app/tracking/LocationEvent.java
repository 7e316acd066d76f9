package app.tracking;

import app.data.model.Viewport;
import app.data.model.WorkoutSession;

/**
 * One accepted track point of a running activity, as RunService publishes it: the point, the
 * active time at which it was recorded (ms) and the segment it was added to.
 */
public class LocationEvent {
    public Viewport point;
    public long time;
    public WorkoutSession segment;
}
