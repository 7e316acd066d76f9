package track;

import app.data.model.Viewport;
import app.data.model.WorkoutSession;

/**
 * One recorded point handed to a RouteMatcher: the point, the lap it belongs to and its time
 * with the earlier pauses left out (ms).
 */
public class TrackPoint {
    public Viewport point;
    public WorkoutSession lap;
    public long time;
}
