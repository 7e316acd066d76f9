package tracking;

/**
 * One step of progress along a followed route, as RunService hands it to its listeners'
 * onLocationUpdate: distance covered, pace, progress within the current segment, and the index of
 * the route point reached.
 */
public final class RouteUpdate {
    public final double totalDistance;
    public final double elapsed;
    public final double speed;
    public final int location;

    public RouteUpdate(double totalDistance, double elapsed, double speed, int location) {
        this.totalDistance = totalDistance;
        this.elapsed = elapsed;
        this.speed = speed;
        this.location = location;
    }
}
