package route;

import java.util.Comparator;

import model.Segment;

/**
 * Orders candidate segments by their distance from the user, nearest first; equal distances put
 * the smaller jump along the route first.
 */
public class SegmentComparator implements Comparator<Segment> {
    public final RouteProgress context;

    public SegmentComparator(RouteProgress context) {
        this.context = context;
    }

    @Override
    public int compare(Segment a, Segment b) {
        int byDistance = Double.compare(a.distance, b.distance);
        if (byDistance != 0) {
            return byDistance;
        }
        return Double.compare(Math.abs(a.delta), Math.abs(b.delta));
    }
}
