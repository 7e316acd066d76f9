package app.serialization;

import com.nortalia.android.services.RunService;

import io.reactivex.rxjava3.functions.Consumer;
import model.Segment;

/**
 * Hands each route segment matched by the route follower to RunService's listeners as the route
 * position: the route point closest to the runner and the segment's index.
 */
public final class RouteCallback implements Consumer<Object> {
    public final RunService runService;

    public RouteCallback(RunService runService) {
        this.runService = runService;
    }

    @Override
    public void accept(Object o) {
        Segment segment = (Segment) o;
        if (segment.closest == null) {
            return;
        }
        synchronized (runService.listeners) {
            for (RunService.RunListener listener : runService.listeners) {
                listener.onRoutePosition(segment.closest.latitude, segment.closest.longitude,
                        runService.lastAltitude, segment.index);
            }
        }
    }
}
