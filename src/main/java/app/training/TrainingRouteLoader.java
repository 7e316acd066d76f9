package app.training;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.data.model.Album;
import app.data.model.GeoPoint;
import app.tracking.LocationEvent;
import app.tracking.RouteTracker;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import model.LocationUpdate;
import route.RouteProgress;
import tracking.RouteUpdate;

/**
 * Follows the route that RunService was started with. Each accepted track point goes through
 * RouteTracker, and the route's events are handed out as the streams RunService subscribes to:
 * <ul>
 * <li>dispatcherEvents: the progress along the route (RouteUpdate) after each matched fix,</li>
 * <li>serviceEvents: the smoothed pace along the route,</li>
 * <li>dispatchEvents: true when the runner reaches the route, false when leaving it,</li>
 * <li>taggedEvents: false when the runner goes the wrong way, true when back on course,</li>
 * <li>routeEvents: each route segment matched, with the closest route point,</li>
 * <li>countEvents: the milestones passed (every RouteProgress.milestoneDistance metres),</li>
 * <li>listenerEvents: the average speed along the route (km/h).</li>
 * </ul>
 */
public class TrainingRouteLoader {

    public RouteProgress progress;

    public ObservableSource routeEvents;
    public ObservableSource countEvents;
    public ObservableSource dispatcherEvents;
    public ObservableSource taggedEvents;
    public ObservableSource listenerEvents;
    public ObservableSource serviceEvents;
    public ObservableSource dispatchEvents;

    /**
     * Builds the route path from the album's track points and starts matching the points that
     * locations emits from now on.
     */
    public void load(Album route, Observable<LocationEvent> locations) {
        List<LatLng> path = new ArrayList<>();
        for (GeoPoint geoPoint : route.getTracks()) {
            path.add(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }
        progress = new RouteProgress(path);

        routeEvents = progress.segmentEvents;
        countEvents = progress.milestoneEvents;
        dispatcherEvents = progress.resultEvents.map(result -> new RouteUpdate(result.totalDistance,
                result.segmentDistance, result.segmentLength, result.segmentIndex));
        taggedEvents = progress.trackEvents;
        listenerEvents = progress.rateEvents;
        serviceEvents = progress.paceEvents;
        dispatchEvents = progress.positionEvents;

        RouteTracker tracker = new RouteTracker(progress, route);
        locations.subscribe(event -> {
            Location fix = new Location("route");
            fix.setLatitude(event.point.getLatitude());
            fix.setLongitude(event.point.getLongitude());
            fix.setAltitude(event.point.getAltitude());
            fix.setTime(event.point.getTime());
            tracker.accept(new LocationUpdate(fix, event.time, event.segment));
        });
    }
}
