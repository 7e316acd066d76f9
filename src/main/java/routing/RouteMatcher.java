package routing;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.data.model.Album;
import app.data.model.GeoPoint;
import app.tracking.RouteTracker;
import io.reactivex.rxjava3.core.Observable;
import model.LocationUpdate;
import route.RouteProgress;
import track.TrackPoint;

/**
 * Follows a recorded track along a saved route the same way a live run follows it
 * (RouteProgress updated by RouteTracker), and keeps the distance covered along the route.
 */
public class RouteMatcher {

    /** Distance covered along the route so far, in metres. */
    public double distance;

    /**
     * Attaches to the point stream; every point emitted afterwards is matched against the route's
     * path, in order.
     */
    public void match(Album route, Observable<TrackPoint> points) {
        List<LatLng> path = new ArrayList<>();
        for (GeoPoint geoPoint : route.getTracks()) {
            path.add(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }
        RouteProgress progress = new RouteProgress(path);
        progress.distanceEvents.subscribe(total -> distance = total);
        RouteTracker tracker = new RouteTracker(progress, route);
        points.subscribe(trackPoint -> {
            Location fix = new Location("route");
            fix.setLatitude(trackPoint.point.getLatitude());
            fix.setLongitude(trackPoint.point.getLongitude());
            fix.setTime(trackPoint.time);
            tracker.accept(new LocationUpdate(fix, trackPoint.time, trackPoint.lap));
        });
    }
}
