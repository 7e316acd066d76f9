package model;

import com.google.android.gms.maps.model.LatLng;

/**
 * One leg of a route, from path point index to index + 1, as matched against a location fix.
 * Distances are in metres.
 */
public class Segment {
    public int index;
    public LatLng start;
    public LatLng end;
    /** Distance from the fix to this segment. */
    public double distance;
    /** Distance from the fix to the end point. */
    public double endDistance;
    /** Point of the segment closest to the fix. */
    public LatLng closest;
    /** Route distance up to the closest point. */
    public double routeDistance;
    /** How far routeDistance lies ahead of the distance accepted so far. */
    public double delta;
}
