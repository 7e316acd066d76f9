// Stand-in for android-maps-utils (its maps classes are stand-ins here): polyline simplification.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {

    private PolyUtil() {
    }

    /**
     * Douglas-Peucker simplification: keeps the first and last point and every point that lies
     * farther than tolerance metres from the line through the points kept around it.
     */
    public static List<LatLng> simplify(List<LatLng> poly, double tolerance) {
        int n = poly.size();
        if (n < 1) {
            throw new IllegalArgumentException("Polyline must have at least 1 point");
        }
        if (tolerance <= 0) {
            throw new IllegalArgumentException("Tolerance must be greater than zero");
        }
        boolean[] keep = new boolean[n];
        keep[0] = true;
        keep[n - 1] = true;
        simplify(poly, 0, n - 1, tolerance, keep);
        List<LatLng> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (keep[i]) {
                result.add(poly.get(i));
            }
        }
        return result;
    }

    private static void simplify(List<LatLng> poly, int first, int last, double tolerance, boolean[] keep) {
        // An explicit stack keeps long tracks from overflowing the call stack.
        ArrayList<int[]> stack = new ArrayList<>();
        stack.add(new int[] {first, last});
        while (!stack.isEmpty()) {
            int[] range = stack.remove(stack.size() - 1);
            int start = range[0];
            int end = range[1];
            double maxDistance = 0;
            int index = -1;
            for (int i = start + 1; i < end; i++) {
                double d = distanceToLine(poly.get(i), poly.get(start), poly.get(end));
                if (d > maxDistance) {
                    maxDistance = d;
                    index = i;
                }
            }
            if (index != -1 && maxDistance > tolerance) {
                keep[index] = true;
                stack.add(new int[] {start, index});
                stack.add(new int[] {index, end});
            }
        }
    }

    /**
     * Distance in metres from p to the segment start-end. The closest point is found on the
     * segment in plain latitude/longitude terms; the distance to it is a great-circle distance.
     */
    public static double distanceToLine(LatLng p, LatLng start, LatLng end) {
        if (start.equals(end)) {
            return SphericalUtil.computeDistanceBetween(end, p);
        }
        double lat3 = Math.toRadians(p.latitude);
        double lng3 = Math.toRadians(p.longitude);
        double lat1 = Math.toRadians(start.latitude);
        double lng1 = Math.toRadians(start.longitude);
        double dLat = Math.toRadians(end.latitude) - lat1;
        double dLng = Math.toRadians(end.longitude) - lng1;
        double u = ((lat3 - lat1) * dLat + (lng3 - lng1) * dLng) / (dLat * dLat + dLng * dLng);
        if (u <= 0) {
            return SphericalUtil.computeDistanceBetween(p, start);
        }
        if (u >= 1) {
            return SphericalUtil.computeDistanceBetween(p, end);
        }
        LatLng closest = new LatLng(start.latitude + u * (end.latitude - start.latitude),
                start.longitude + u * (end.longitude - start.longitude));
        return SphericalUtil.computeDistanceBetween(p, closest);
    }
}
