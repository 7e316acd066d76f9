package app.tracking;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.model.Album;
import app.data.model.Placement;

import model.LocationUpdate;
import model.MilestoneEvent;
import model.RunResult;
import model.Segment;

import route.RouteProgress;
import route.SegmentComparator;

import io.reactivex.rxjava3.core.FlowableEmitter;

import units.UnitConverter;

import util.AppHolder;
import app.util2.AppUtils;

/**
 * Tracks route progress for location updates; as an action it removes the
 * current emitter from its pending set.
 */
public final class RouteTracker implements io.reactivex.rxjava3.functions.Action, io.reactivex.rxjava3.functions.Consumer {
                    /**
     * Removes the current emitter from the pending set.
     */
                        @Override
                        public void run() {
                            ((SyncUniqueList) pending).remove(((FlowableEmitter[]) holder)[0]);
                        }
                    public final Object pending;
                    public final Object holder;

                    /**
                     * The fields are Object because an instance plays two roles. As the cleanup
                     * action it holds a SyncUniqueList and the one-element emitter array. As the
                     * location consumer, accept() casts them to RouteProgress and Album. Mixing the
                     * roles fails with ClassCastException.
                     */
                    public RouteTracker(Object pending, Object holder) {
                        this.pending = pending;
                        this.holder = holder;
                    }

                    @Override
                    public void accept(Object o) {
                        RouteProgress context = (RouteProgress) this.pending;
                        Album album = (Album) this.holder;
                        LocationUpdate input = (LocationUpdate) o;
                        int RADIUS_METERS = RouteProgress.RADIUS_METERS;

                        LatLng latLng = new LatLng(input.fix.getLatitude(), input.fix.getLongitude());
                        long timestamp = input.fix.getTime();
                        long startTimestamp = input.elapsed;
                        List<LatLng> path = context.path;

                        // Find the index of the path segment the location lies on, within a 25 m tolerance
                        int segmentIndex = -1;
                        // An empty path leaves segmentIndex at -1, so the fix counts as a miss.
                        if (path.size() != 0) {
                            double tolerance = Math.pow(Math.sin((3.924025221122745e-06) * 0.5), 2);
                            double lat3 = Math.toRadians(latLng.latitude);
                            double lng3 = Math.toRadians(latLng.longitude);
                            LatLng first = path.get(0);
                            double lat1 = Math.toRadians(first.latitude);
                            double lng1 = Math.toRadians(first.longitude);
                            int index = 0;
                            // The first pass compares the start point with itself, so a match
                            // there yields segment 0.
                            for (LatLng point : path) {
                                double lat2 = Math.toRadians(point.latitude);
                                double lng2 = Math.toRadians(point.longitude);
                                double havStart = (Math.pow(Math.sin((lat1 - lat3) * 0.5), 2) + Math.pow(Math.sin((lng1 - lng3) * 0.5), 2) * Math.cos(lat1) * Math.cos(lat3));
                                boolean onSegment;
                                // A fix within tolerance of either endpoint lies on the segment
                                // without the cross-track test.
                                if (!(havStart <= tolerance)) {
                                    double havEnd = (Math.pow(Math.sin((lat2 - lat3) * 0.5), 2) + Math.pow(Math.sin((lng2 - lng3) * 0.5), 2) * Math.cos(lat2) * Math.cos(lat3));
                                    if (!(havEnd <= tolerance)) {
                                        double sinLat1 = Math.sin(lat1);
                                        double cosLat2 = Math.cos(lat2);
                                        double cosLat3 = Math.cos(lat3);
                                        double dLng3 = lng3 - lng1;
                                        double dLng2 = lng2 - lng1;
                                        double y3 = Math.sin(dLng3) * cosLat3;
                                        double y2 = Math.sin(dLng2) * cosLat2;
                                        double sinDLat3 = Math.sin(lat3 - lat1);
                                        double twoSinLat1 = sinLat1 * 2.0;
                                        double x3 = Math.pow(Math.sin((dLng3) * 0.5), 2) * (cosLat3 * twoSinLat1) + sinDLat3;
                                        double sinDLat2 = Math.sin(lat2 - lat1);
                                        double x2 = Math.pow(Math.sin((dLng2) * 0.5), 2) * (twoSinLat1 * cosLat2) + sinDLat2;
                                        double denom = (x2 * x2 + y2 * y2) * (x3 * x3 + y3 * y3);
                                        // A non-positive denominator sets sinBearing to 1 instead
                                        // of dividing by zero.
                                        double sinBearing = denom <= 0.0 ? 1.0 : (y3 * x2 - x3 * y2) / Math.sqrt(denom);
                                        double sinCross = Math.sqrt((1.0 - havStart) * havStart) * 2.0 * sinBearing;
                                        double sinCrossSq = sinCross * sinCross;
                                        double havCross = sinCrossSq / (Math.sqrt(1.0 - sinCrossSq) + 1.0) * 0.5;
                                        // Beyond the cross-track tolerance this segment is
                                        // rejected. Within it, the fix must also fall between the
                                        // endpoints.
                                        if (!(havCross > tolerance)) {
                                            double havSegment = (Math.pow(Math.sin((lat1 - lat2) * 0.5), 2) + Math.pow(Math.sin((lng1 - lng2) * 0.5), 2) * Math.cos(lat1) * Math.cos(lat2));
                                            double havLimit = (1.0 - havSegment * 2.0) * havCross + havSegment;
                                            if (!(havStart > havLimit) && !(havEnd > havLimit)) {
                                                // Below 0.74 the endpoint limits alone decide.
                                                // Larger segments need the extra sign test.
                                                if (havSegment < 0.74) {
                                                    onSegment = true;
                                                } else {
                                                    double scale = 1.0 - havCross * 2.0;
                                                    double startRatio = (havStart - havCross) / scale;
                                                    double endRatio = (havEnd - havCross) / scale;
                                                    double rootStart = Math.sqrt((1.0 - startRatio) * startRatio);
                                                    double rootEnd = Math.sqrt((1.0 - endRatio) * endRatio);
                                                    onSegment = (rootStart + rootEnd - (rootEnd * startRatio + rootStart * endRatio) * 2.0) * 2.0 > 0.0;
                                                }
                                            } else {
                                                onSegment = false;
                                            }
                                        } else {
                                            onSegment = false;
                                        }
                                    } else {
                                        onSegment = true;
                                    }
                                } else {
                                    onSegment = true;
                                }
                                if (onSegment) {
                                    // A match at point k means the segment from point k-1 to k,
                                    // floored at 0 for the first point.
                                    segmentIndex = Math.max(0, index - 1);
                                    break;
                                }
                                index++;
                                // The current point becomes the start of the next segment.
                                lng1 = lng2;
                                lat1 = lat2;
                            }
                        }

                        // segmentIndex only gates the update. The search below starts from
                        // currentSegment.index, not from it.
                        if (segmentIndex >= 0) {
                            // Distance from the end point of the last matched segment
                            double distanceFromLastPoint = 0;
                            // Before any accepted progress, lastSegment.end is null and this
                            // distance stays 0.
                            if (context.lastSegment.end != null) {
                                float[] results = new float[3];
                                Location.distanceBetween(latLng.latitude, latLng.longitude,
                                        context.lastSegment.end.latitude, context.lastSegment.end.longitude, results);
                                distanceFromLastPoint = results[0];
                            }
                            Segment segment = null;
                            Segment lastValidSegment = context.currentSegment;
                            List<Segment> validSegments = new ArrayList<>();
                            List<Segment> candSegmentsWithDist = new ArrayList<>();
                            int startIndex = lastValidSegment.index;

                            // Only segments from the current one onward are searched, so the match
                            // never moves backward. A path of n points has n-1 segments.
                            for (int i = startIndex; i < context.path.size() - 1; i++) {
                                Segment seg = new Segment();

                                seg.index = i;
                                seg.start = context.path.get(i);
                                seg.end = context.path.get(i + 1);
                                double distanceToSegment;
                                // A zero-length segment is measured straight to its point, which
                                // avoids dividing by a zero squared length in the projection.
                                if (seg.start.equals(seg.end)) {
                                    distanceToSegment = SphericalUtil.computeDistanceBetween(seg.end, latLng);
                                } else {
                                    double lat3 = Math.toRadians(latLng.latitude);
                                    double lng3 = Math.toRadians(latLng.longitude);
                                    double lat1 = Math.toRadians(seg.start.latitude);
                                    double lng1 = Math.toRadians(seg.start.longitude);
                                    double lat2 = Math.toRadians(seg.end.latitude);
                                    double lng2 = Math.toRadians(seg.end.longitude);
                                    double dLat = lat2 - lat1;
                                    double dLng = lng2 - lng1;
                                    // ratio projects the fix onto the segment in radian lat/lng.
                                    // At 0 or below it clamps to the start, at 1 or above to the
                                    // end. The angle is scaled by the mean Earth radius in meters.
                                    double ratio = ((lng3 - lng1) * dLng + (lat3 - lat1) * dLat)
                                            / (dLng * dLng + dLat * dLat);
                                    double angle;
                                    if (ratio <= 0.0) {
                                        angle = SphericalUtil.computeDistanceBetween(latLng, seg.start) / 6.371009E06;
                                    } else if (ratio >= 1.0) {
                                        angle = SphericalUtil.computeDistanceBetween(latLng, seg.end) / 6.371009E06;
                                    } else {
                                        angle = SphericalUtil.computeDistanceBetween(latLng, new LatLng(
                                                ((seg.end.latitude - seg.start.latitude) * ratio + seg.start.latitude),
                                                ((seg.end.longitude - seg.start.longitude) * ratio + seg.start.longitude))) / 6.371009E06;
                                    }
                                    distanceToSegment = angle * 6.371009E06;
                                }
                                float[] dis0 = new float[3];
                                Location.distanceBetween(latLng.latitude, latLng.longitude,
                                        seg.start.latitude, seg.start.longitude, dis0);
                                double distanceToPoint1 = dis0[0];
                                float[] dis1 = new float[3];
                                Location.distanceBetween(latLng.latitude, latLng.longitude,
                                        seg.end.latitude, seg.end.longitude, dis1);
                                double distanceToPoint2 = dis1[0];
                                // The segment distance never exceeds the direct distance to the
                                // start point.
                                if (distanceToSegment > distanceToPoint1) {
                                    Application application = AppHolder.application;
                                    distanceToSegment = distanceToPoint1;
                                }
                                seg.distance = distanceToSegment;
                                // endDistance is kept for the back-and-forth test on the next fix.
                                seg.endDistance = distanceToPoint2;

                                // Closest point of the segment to the location
                                LatLng closest = seg.start;
                                // Uses the same projection as the distance above, so closest
                                // agrees with seg.distance.
                                if (!seg.start.equals(seg.end)) {
                                    double lat3 = Math.toRadians(latLng.latitude);
                                    double lng3 = Math.toRadians(latLng.longitude);
                                    double lat1 = Math.toRadians(seg.start.latitude);
                                    double lng1 = Math.toRadians(seg.start.longitude);
                                    double lat2 = Math.toRadians(seg.end.latitude);
                                    double lng2 = Math.toRadians(seg.end.longitude);
                                    double dLat = lat2 - lat1;
                                    double dLng = lng2 - lng1;
                                    double ratio = ((lng3 - lng1) * dLng + (lat3 - lat1) * dLat)
                                            / (dLng * dLng + dLat * dLat);
                                    if (!(ratio <= 0.0)) {
                                        if (ratio >= 1.0) {
                                            closest = seg.end;
                                        } else {
                                            closest = new LatLng(
                                                    ((seg.end.latitude - seg.start.latitude) * ratio + seg.start.latitude),
                                                    ((seg.end.longitude - seg.start.longitude) * ratio + seg.start.longitude));
                                        }
                                    }
                                }
                                seg.closest = closest;
                                // The segment at startIndex is the fallback when no candidate
                                // survives the filters below.
                                if (seg.index == startIndex) {
                                    segment = seg;
                                }
                                // Collect segments within 25 m; stop after the first run of them.
                                if (distanceToSegment <= 25.0) {
                                    validSegments.add(seg);
                                }
                                else if (!validSegments.isEmpty()) {
                                    // Only the first contiguous run within 25 m is kept. A later
                                    // stretch of the route passing nearby again is ignored.
                                    break;
                                }
                            }

                            // Now order the segments by distance from user.
                            if (validSegments.isEmpty()) {
                                Application application = AppHolder.application;
                            }
                            else {
                                // Milliseconds since the last accepted fix times 40/3600, compared
                                // below as meters. For example, a 9000 ms gap gives 100 m, which
                                // is 40 km/h.
                                double runSec = (timestamp - context.lastTime) * 40. / 60. / 60.;
                                float[] results = new float[3];
                                Location.distanceBetween(context.lastLatitude, context.lastLongitude,
                                        latLng.latitude, latLng.longitude, results);
                                double distanceSum = results[0];

                                // Initial validation.
                                for(int i = 0; i < validSegments.size(); i++){
                                    Segment seg = validSegments.get(i);
                                    double candTotalDist = 0;
                                    // routeDistance is the length of all earlier segments plus the
                                    // foot along this one. Lengths 100 and 150 with a 30 m foot on
                                    // segment 2 give 280.
                                    for (int j = 0; j < seg.index; j++)
                                        candTotalDist += context.segmentLengths.get(j);
                                    float[] res = new float[3];
                                    Location.distanceBetween(seg.start.latitude, seg.start.longitude, seg.closest.latitude,
                                            seg.closest.longitude, res);
                                    double candDistFoot = res[0];
                                    candTotalDist += candDistFoot;
                                    seg.routeDistance = candTotalDist;
                                    // delta is how far ahead of the accepted total the candidate
                                    // lies. Negative deltas always pass; forward jumps beyond
                                    // runSec are dropped.
                                    double distDelta = candTotalDist - context.totalDistance;
                                    seg.delta = distDelta;

                                    Application application = AppHolder.application;

                                    // Filter out points out of the possible travel distance.
                                    if (distDelta <= runSec)
                                        candSegmentsWithDist.add(seg);
                                }
                                // If every candidate is too far ahead, segment stays the one at
                                // startIndex.
                                if (candSegmentsWithDist.isEmpty()) {
                                    Application application = AppHolder.application;
                                }
                                else {
                                    for (int i = 0; i < candSegmentsWithDist.size(); i++) {
                                        Segment seg = candSegmentsWithDist.get(i);
                                        double dDelta = Math.abs(distanceSum - seg.delta);

                                        Application application = AppHolder.application;
                                    }

                                    // Sort segments.
                                    Collections.sort(candSegmentsWithDist,
                                            new SegmentComparator(context));
                                    // The first segment after sorting with SegmentComparator is
                                    // chosen.
                                    segment = candSegmentsWithDist.get(0);
                                }
                            }

                            // Fire event for this segment.
                            context.segmentEvents.onNext(segment);

                            // Check if run milestones met.
                            int quarterMile = (int) (segment.routeDistance / context.milestoneDistance);
                            // quarterMile is routeDistance divided by milestoneDistance,
                            // truncated, so 850 / 400 gives 2. Each value fires only once, tracked
                            // by milestones. Values skipped when a fix jumps past several are
                            // never fired.
                            if (quarterMile > 0) {
                                if (!context.milestones.contains(quarterMile)) {
                                    context.milestones.add(quarterMile);

                                    // Even milestones carry track and duration data as type 2. Odd
                                    // ones send only type 1.
                                    if (quarterMile % 2 == 0) {
                                        MilestoneEvent run = new MilestoneEvent();
                                        run.type = 2;
                                        // This uses integer division, and the album needs at least
                                        // one track or it divides by zero.
                                        run.trackIndex = segment.index / (album.getTracks().size()*2);
                                        run.duration = (int)album.getDurationSeconds();
                                        context.milestoneEvents.onNext(run);
                                    }
                                    else {
                                        MilestoneEvent run = new MilestoneEvent();
                                        run.type = 1;
                                        context.milestoneEvents.onNext(run);
                                    }
                                }
                            }

                            // Publish once, when the hype distance is reached.
                            if (segment.routeDistance >= context.hypeDistance) {
                                // hyped is set before publishing, so the event fires only once per
                                // RouteProgress.
                                if (!context.hyped) {
                                    context.hyped = true;
                                    context.hypeEvents.onNext(true);
                                    context.hypeEvents.onComplete();
                                }
                            }

                            // Check if back and forth.
                            boolean backandforth = false;
                            // This is checked only while staying on the last accepted segment.
                            // Being more than 25 m farther from its end than last time counts as
                            // backtracking, e.g. 40 m before and 70 m now gives -30.
                            if (context.lastSegment.end != null && context.lastSegment.index == segment.index) {
                                double distFromCurSeg = context.lastSegment.endDistance - distanceFromLastPoint;
                                Application application = AppHolder.application;
                                if (distFromCurSeg < -25.0) {
                                    backandforth = true;
                                    context.backtrackCount++;

                                    // Only the fourth consecutive backtrack and later clears
                                    // onTrack. Any non-backtracking fix resets the count.
                                    if (context.backtrackCount > 3) {
                                        if (context.onTrack) {
                                            context.onTrack = false;
                                            context.trackEvents.onNext( false);
                                        }
                                    }
                                }
                            }
                            // A backtracking fix skips every update below, including
                            // currentSegment and missCount.
                            if (!backandforth) {
                                if (!context.onTrack) {
                                    context.onTrack = true;
                                    Application application = AppHolder.application;

                                    context.trackEvents.onNext( true);
                                }

                                context.backtrackCount = 0;

                                // Add distance to current segment.
                                double possibleDistScore = context.segmentLengths.get(segment.index);
                                float[] dista = new float[3];
                                Location.distanceBetween(segment.start.latitude,
                                        segment.start.longitude,
                                        segment.closest.latitude, segment.closest.longitude, dista);
                                double foothold = dista[0];

                                // The foot along the segment is capped at the segment length.
                                if (foothold > possibleDistScore) {
                                    foothold = possibleDistScore;
                                }

                                // Check if a new segment must be interpolated.
                                if (segment.index > context.currentSegment.index) {
                                    double fsum = context.completedDistance;
                                    int start = context.currentSegment.index;
                                    while (start < segment.index) {
                                        context.completedDistance += context.segmentLengths.get(start);
                                        // Progress restarts at 0 in the new segment, so any
                                        // nonzero foot is accepted below.
                                        context.segmentProgress = 0;
                                        ++start;
                                    }
                                    start = context.currentSegment.index;
                                    while (start < segment.index) {
                                        fsum += context.segmentLengths.get(start);
                                        // With totalDistance 50, one skipped segment of 100 and
                                        // foothold 50, completedDistance becomes 100 and the share
                                        // is (100-50)/(100+50-50) = 0.5. A previousTime of 0 and
                                        // timestamp of 10000 then give 5000.
                                        double percentageOfSegmentCovered = ((double) fsum - context.totalDistance) / ((double) context.completedDistance + foothold - context.totalDistance);
                                        long location = context.previousTime;
                                        Placement midway = new Placement();
                                        midway.id =((long) ((double) location + (double) (timestamp - location) * percentageOfSegmentCovered));
                                        midway.latitude = (context.path.get(start + 1).latitude);
                                        midway.longitude = (context.path.get(start + 1).longitude);
                                        midway.pinned = (true);
                                        midway.highlighted = (true);
                                        // A failed add is only logged, and the update continues.
                                        try {
                                            input.session.getPlacements().add(midway);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        ++start;
                                    }
                                }
                                // Only forward movement within the segment is recorded. A zero or
                                // smaller foot leaves totalDistance and lastTime unchanged.
                                if (foothold != 0 && foothold > context.segmentProgress) {

                                    // Add to correct segment.
                                    // Add distance to distance object.
                                    context.lastSegment = segment;
                                    // These mark the last accepted fix, from which runSec and
                                    // distanceSum are measured.
                                    context.lastTime = timestamp;
                                    context.lastLatitude = input.fix.getLatitude();
                                    context.lastLongitude = input.fix.getLongitude();
                                    context.segmentProgress = foothold;
                                    context.totalDistance = (context.completedDistance + (double) foothold);
                                    Placement measurement = new Placement();
                                    measurement.id = (timestamp);
                                    measurement.latitude =(segment.closest.latitude);
                                    measurement.longitude =(segment.closest.longitude);
                                    try {
                                        input.session.getPlacements().add(measurement);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                     RunResult fileResult = new RunResult();
                                    fileResult.totalDistance =(context.totalDistance);
                                    fileResult.segmentDistance =(foothold);
                                    fileResult.segmentLength =(possibleDistScore);
                                    fileResult.segmentIndex = segment.index;
                                    context.resultEvents.onNext(fileResult);
                                    double totalDistance = context.totalDistance;
                                    Application application = AppHolder.application;
                                    context.distanceEvents.onNext(totalDistance);
                                }

                                // Publish the converted pace value.
                                context.rateEvents.onNext((context.totalDistance > 0 ? UnitConverter.convert((long) ((double) startTimestamp / context.totalDistance)) : 0.0));

                                // Calculate pace.
                                context.distanceHistory.add((context.totalDistance));
                                context.timeHistory.add(startTimestamp);
                                double smoothedPace = AppUtils.computeSmoothedPace(context.paceWindow, context.distanceHistory, context.timeHistory);
                                context.paceEvents.onNext(smoothedPace);

                                // Fire notification about current segment.
                                context.currentSegment = segment;
                                context.missCount = 0;
                                if (!context.positioned) {
                                    context.positioned = true;
                                    Application application = AppHolder.application;
                                    context.positionEvents.onNext(true);
                                }
                            }
                        } else {
                            // More than 3 consecutive misses clear positioned once. Any
                            // non-backtracking match resets the count.
                            context.missCount++;
                            if (context.missCount > 3) {
                                if (context.positioned) {
                                    context.positioned = false;
                                    Application application = AppHolder.application;
                                    context.positionEvents.onNext(false);
                                }
                            }
                        }

                        // previousTime follows every fix, including misses and backtracks, while
                        // lastTime moves only on accepted progress.
                        context.previousTime = input.fix.getTime();
                    }
                }
