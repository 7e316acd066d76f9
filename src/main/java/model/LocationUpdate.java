package model;

import android.location.Location;

import app.data.model.WorkoutSession;

/**
 * One location fix handed to the route tracker: the fix, the active time of the activity when it
 * came (ms) and the segment whose placements the tracker adds to.
 */
public class LocationUpdate {
    public Location fix;
    public long elapsed;
    public WorkoutSession session;

    public LocationUpdate(Location fix, long elapsed, WorkoutSession session) {
        this.fix = fix;
        this.elapsed = elapsed;
        this.session = session;
    }
}
