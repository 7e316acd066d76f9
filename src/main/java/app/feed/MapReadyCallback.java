/*
 * Draws a record's route on the off-screen map and frames it. Each session with entries becomes a
 * polyline, and its points widen a latitude range and a longitude range that may wrap the
 * antimeridian. With more than one point, it adds distance markers, fits the camera to those
 * bounds and registers CameraIdleListener to go on toward the snapshot.
 */
package app.feed;

import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;


import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.List;


import app.data.model.SyncRecord;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;

import app.util2.FeedAdapter;
import app.util2.RouteMapUtils;

public class MapReadyCallback implements OnMapReadyCallback {
    public final MapLayoutListener layoutListener;

    public MapReadyCallback(MapLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {


            googleMap.d();
            // The record comes from the MapView's tag, so it is the one this MapView was built for
            // even if the item's field changes later.
            final SyncRecord place = (SyncRecord) layoutListener.mapView.getTag();
            if (place == null) {
                return;
            }
            Log.v("b", "p: " + layoutListener.item.position + ", " + "setMapLocation: " + place.getIdentifier() + ", " + "isStyleSet: " + false);

            // n2 counts points across all sessions; the longitude ends start as NaN so that the
            // first point seeds both.
            int n2 = 0;
            double maxLat = Double.NEGATIVE_INFINITY;
            double minLat = Double.POSITIVE_INFINITY;
            double minLon = Double.NaN;
            double maxLon = Double.NaN;
            for (WorkoutSession workout : place.getSessions()) {
                double lon;
                if (workout.getEntries().size() <= 0) {
                    continue;
                }
                LatLng[] locationViewportList = new LatLng[workout.getEntries().size()];
                for (int i = 0; i < workout.getEntries().size(); ++i) {
                    Viewport viewport = workout.getEntries().get(i);
                    locationViewportList[i] = new LatLng(viewport.getLatitude(), viewport.getLongitude());
                    LatLng point = locationViewportList[i];
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(point, "point must not be null");
                    minLat = Math.min(minLat, point.a);
                    maxLat = Math.max(maxLat, point.a);
                    lon = point.b;
                    // Longitude range may wrap the antimeridian; extend it on the nearer side
                    if (Double.isNaN(minLon)) {
                        minLon = lon;
                        maxLon = lon;
                    } else if (minLon <= maxLon ? minLon <= lon && lon <= maxLon : (minLon <= lon || lon <= maxLon)) {
                    } else if (((minLon - lon + 360.0) % 360.0) < ((lon - maxLon + 360.0) % 360.0)) {
                        // Example: a range of 170..175 and lon -178 give (170+178+360)%360 = 348
                        // and (-178-175+360)%360 = 7, so maxLon becomes -178 and the range wraps
                        // with minLon above maxLon.
                        minLon = lon;
                    } else {
                        maxLon = lon;
                    }
                    ++n2;
                }
                // One polyline per session, styled by the session's start time.
                googleMap.b(RouteMapUtils.createPolylineOptions(layoutListener.item.state.activity, locationViewportList,
                        workout.getStartTime()));
            }
            // With one point or none, no markers, camera move or listener are set, so this pass
            // yields no snapshot.
            if (n2 > 1) {
                FeedAdapter state = layoutListener.item.state;
                List<LatLng> routeList = RouteMapUtils.interpolatePoints(place.getSessions(),
                        state.session.getPreferences().getStyle());
                RouteMapUtils.createFilteredDistanceMarkers(state.activity, routeList, googleMap,
                        state.session.getPreferences().getStyle(), false);
                com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(minLon), "no included points");
                LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
                // Padding is 8dp on the left, right and bottom and three times that on top, e.g.
                // 16 px and 48 px at density 2.
                int n4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f,
                        state.activity.getResources().getDisplayMetrics());
                int n5 = n4 * 3;
                googleMap.setPadding(n4, n5, n4, n4);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                googleMap.k(1);
                googleMap.n(new CameraIdleListener(this, googleMap, place));
            }
        } catch (Exception e) {
            // Exceptions are only printed; one thrown before googleMap.n leaves no
            // CameraIdleListener for this render.
            e.printStackTrace();
        }

    }
}
