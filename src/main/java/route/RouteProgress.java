package route;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.model2.IntPair;
import io.reactivex.rxjava3.subjects.PublishSubject;
import model.MilestoneEvent;
import model.RunResult;
import model.Segment;

/**
 * The state of following a route (app/tracking/RouteTracker updates it with each fix) and the
 * events it publishes. Distances are in metres, times in ms.
 */
public class RouteProgress {
    /** A fix farther than this from the route is off it. */
    public static final int RADIUS_METERS = 25;

    public final List<LatLng> path;
    /** Length of each segment, segmentLengths.get(i) being path point i to i + 1. */
    public final List<Double> segmentLengths = new ArrayList<>();
    public double milestoneDistance = 400.0;
    public double hypeDistance;
    public final IntPair paceWindow = new IntPair();

    public Segment lastSegment = new Segment();
    public Segment currentSegment = new Segment();
    public long lastTime;
    public long previousTime;
    public double lastLatitude;
    public double lastLongitude;
    public double totalDistance;
    public double completedDistance;
    public double segmentProgress;
    public final List<Integer> milestones = new ArrayList<>();
    public boolean hyped;
    public boolean onTrack = true;
    public boolean positioned;
    public int backtrackCount;
    public int missCount;
    public final List<Double> distanceHistory = new ArrayList<>();
    public final List<Long> timeHistory = new ArrayList<>();

    public final PublishSubject<Segment> segmentEvents = PublishSubject.create();
    public final PublishSubject<MilestoneEvent> milestoneEvents = PublishSubject.create();
    public final PublishSubject<Boolean> hypeEvents = PublishSubject.create();
    public final PublishSubject<Boolean> trackEvents = PublishSubject.create();
    public final PublishSubject<RunResult> resultEvents = PublishSubject.create();
    public final PublishSubject<Double> distanceEvents = PublishSubject.create();
    public final PublishSubject<Double> rateEvents = PublishSubject.create();
    public final PublishSubject<Double> paceEvents = PublishSubject.create();
    public final PublishSubject<Boolean> positionEvents = PublishSubject.create();

    /** The hype event comes when the whole route is done. */
    public RouteProgress(List<LatLng> path) {
        this.path = path;
        double length = 0;
        float[] result = new float[1];
        for (int i = 0; i + 1 < path.size(); i++) {
            LatLng a = path.get(i);
            LatLng b = path.get(i + 1);
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
            segmentLengths.add((double) result[0]);
            length += result[0];
        }
        hypeDistance = length;
    }
}
